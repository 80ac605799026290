// Stand-in for Minecraft's Screen: an open GUI screen, and the tooltip lines of an item as screens show them.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.ClientTooltipFlag;

public class Screen {
    protected final Component title;

    public Screen(Component title) {
        this.title = title;
    }

    /** The item's tooltip lines for the client player and level, advanced when F3+H is on. */
    public static List<Component> getTooltipFromItem(Minecraft mc, ItemStack stack) {
        TooltipFlag flag = mc.options.advancedItemTooltips ? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL;
        return stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, ClientTooltipFlag.of(flag));
    }
}
