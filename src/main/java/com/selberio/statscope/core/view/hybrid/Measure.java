package com.selberio.statscope.core.view.hybrid;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Everything layout needs to measure from the font stack. */
public interface Measure {
    int width(FormattedText text);
    /**
     * Splits text into lines fitted to the given pixel width.
     */
    List<FormattedText> wrap(FormattedText text, int width);
    /** Pixel width a tooltip component reserves. */
    int width(TooltipComponent component);
}
