// Stand-in for Tooltip Overhaul's TooltipAnimationState: captures the tooltip being drawn, and starts its animation when another item's tooltip is captured; capture can be suppressed for nested tooltips.
package dev.xylonity.tooltipoverhaul.client.render;

import com.mojang.logging.LogUtils;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

import org.slf4j.Logger;

public final class TooltipAnimationState {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static boolean suppressCapture;
    private static ItemStack captured = ItemStack.EMPTY;

    private TooltipAnimationState() {
    }

    public static void setSuppressCapture(boolean suppress) {
        suppressCapture = suppress;
    }

    /** Each drawn tooltip: unless suppressed, a tooltip of another stack than the captured one restarts the animation. */
    public static void capture(RenderTooltipEvent.Pre e) {
        if (suppressCapture || e.getItemStack() == captured) return;
        captured = e.getItemStack();
        LOGGER.info("Tooltip Overhaul: tooltip animation starts for {}", captured.getHoverName().getString());
    }
}
