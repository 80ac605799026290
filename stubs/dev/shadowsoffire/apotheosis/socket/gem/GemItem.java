// Stand-in for Apotheosis' GemItem: the gem item, named after the gem in its "apotheosis:gem" component.
package dev.shadowsoffire.apotheosis.socket.gem;

import dev.shadowsoffire.apotheosis.Apoth;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GemItem extends Item {

    public GemItem() {
        super(new Item.Properties());
    }

    /** "gem.<namespace>.<path>" of the stack's gem id. */
    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation id = stack.get(Apoth.Components.GEM);
        return id == null ? super.getName(stack) : Component.translatable("gem." + id.getNamespace() + "." + id.getPath());
    }
}
