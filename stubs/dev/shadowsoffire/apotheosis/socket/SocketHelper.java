// Stand-in for Apotheosis' SocketHelper: an item's socket count and socketed gems, from its data components.
package dev.shadowsoffire.apotheosis.socket;

import java.util.ArrayList;
import java.util.List;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.socket.gem.GemRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class SocketHelper {

    private SocketHelper() {
    }

    /** "apotheosis:sockets", 0 when absent. */
    public static int getSockets(ItemStack stack) {
        return stack.getOrDefault(Apoth.Components.SOCKETS, 0);
    }

    /** One gem instance per socket; a socket without a gem id holds an empty stack (and is not valid). */
    public static SocketedGems getGems(ItemStack stack) {
        int sockets = getSockets(stack);
        List<String> ids = stack.getOrDefault(Apoth.Components.GEMS, List.of());
        LootCategory category = LootCategory.forItem(stack);
        List<GemInstance> gems = new ArrayList<>(sockets);
        for (int i = 0; i < sockets; i++) {
            ResourceLocation id = i < ids.size() ? ResourceLocation.tryParse(ids.get(i)) : null;
            if (id == null || ids.get(i).isEmpty()) {
                gems.add(new GemInstance(DynamicHolder.empty(), category, ItemStack.EMPTY, i));
                continue;
            }
            ItemStack gemStack = new ItemStack(Apoth.Items.GEM);
            gemStack.set(Apoth.Components.GEM, id);
            gems.add(new GemInstance(GemRegistry.INSTANCE.holder(id), category, gemStack, i));
        }
        return new SocketedGems(List.copyOf(gems));
    }
}
