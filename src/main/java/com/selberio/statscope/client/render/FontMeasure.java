package com.selberio.statscope.client.render;

import com.selberio.statscope.core.view.hybrid.Measure;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

/** Live {@link Measure} for a concrete {@link Font}: real text widths /
 *  wrapping, and real image widths via the client tooltip factories. */
public record FontMeasure(Font font) implements Measure {

    @Override
    public int width(FormattedText text) {
        // The width comes straight from the font, so it matches what the tooltip actually draws.
        return font.width(text);
    }

    @Override
    public List<FormattedText> wrap(FormattedText text, int width) {
        List<FormattedText> lines = font.getSplitter().splitLines(text, width, Style.EMPTY);
        // If the splitter returns no lines, the unwrapped text is kept as the only line, so
        // callers never get an empty list.
        return lines.isEmpty() ? List.of(text) : lines;
    }

    @Override
    public int width(TooltipComponent component) {
        // image sizes depend on nothing but the component and the font
        return ClientTooltipComponent.create(component).getWidth(font);
    }
}
