// Stand-in for Tooltip Overhaul's TextUtils: the tooltip components of an item, as it extracts them (e.g. for a pinned tooltip).
package dev.xylonity.tooltipoverhaul.client.util;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

public final class TextUtils {

    private TextUtils() {
    }

    /** The item's tooltip lines gathered into components, wrapped at {@code width}. */
    public static List<ClientTooltipComponent> getTooltipComponentsFrom(ItemStack stack, Font font, int width, float split) {
        Minecraft mc = Minecraft.getInstance();
        return ClientHooks.gatherTooltipComponents(stack, Screen.getTooltipFromItem(mc, stack), stack.getTooltipImage(),
                0, width, mc.getWindow().getGuiScaledHeight(), font);
    }
}
