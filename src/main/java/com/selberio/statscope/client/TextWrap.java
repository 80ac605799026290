/*
 * Splits over-wide tooltip text lines so a tooltip can fit beside the mouse. atSeparators measures
 * the widest text line, title included, and gets a target width from wrapWidth using the mouse
 * position, the screen width and the event's max width. Each text line wider than that target is
 * then replaced by the lines from Texts.wrapParts. Tooltip components pass through unchanged, and
 * the input list itself is returned when nothing gets wrapped.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.text.Texts;
import com.mojang.datafixers.util.Either;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

final class TextWrap {
    private TextWrap() {
    }

    static java.util.List<Either<FormattedText, TooltipComponent>> atSeparators(
            java.util.List<Either<FormattedText, TooltipComponent>> elements,
            Either<FormattedText, TooltipComponent> title,
            RenderTooltipEvent.GatherComponents e, Minecraft mc) {
        Font font = mc.font;
        int textWidth = title.left().map(font::width).orElse(0);
        for (Either<FormattedText, TooltipComponent> el : elements) {
            if (el.left().isPresent()) {
                textWidth = Math.max(textWidth, font.width(el.left().get()));
            }
        }
        int width = wrapWidth(textWidth, e.getScreenWidth(), e.getMaxWidth(), mc);
        // A non-positive width means the tooltip fits, so the original list is returned without
        // copying.
        if (width <= 0) {
            return elements;
        }
        // The output list is created lazily and seeded with the untouched elements before the
        // first wrapped one, so a tooltip with no wrapped lines allocates nothing.
        java.util.List<Either<FormattedText, TooltipComponent>> out = null;
        for (int i = 0; i < elements.size(); i++) {
            Either<FormattedText, TooltipComponent> el = elements.get(i);
            FormattedText t = el.left().orElse(null);
            // Only text lines wider than the target are split; a line for which splitParts returns
            // null is kept whole.
            Texts.Parts parts = (t != null && font.width(t) > width) ? Texts.splitParts(t) : null;
            if (parts == null) {
                if (out != null) {
                    out.add(el);
                }
                continue;
            }
            if (out == null) {
                out = new java.util.ArrayList<>(elements.subList(0, i));
            }
            for (FormattedText line : Texts.wrapParts(parts, width, font::width, java.util.List::of)) {
                out.add(Either.left(line));
            }
        }
        return out != null ? out : elements;
    }

    /**
     * Wraps when the tooltip would cross the screen edge on both sides of the mouse, and caps the
     * result at the event's max width when the text exceeds it.
     *
     * @return the width to wrap to, or {@code -1} when the tooltip fits without wrapping.
     */
    private static int wrapWidth(int textWidth, int screenWidth, int maxWidth, Minecraft mc) {
        // Converts the raw mouse x from window pixels to GUI-scaled units; for example, 960 on a
        // 1920-pixel window scaled to 480 gives 240. The max guards against a zero-width window.
        int mouseX = (int) (mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth()
                / Math.max(1, mc.getWindow().getScreenWidth()));
        int width = -1;
        // Example: with screen 400, mouse 200 and text 300, the tooltip overflows on the right
        // (516 > 400) and on the left (-116 < 4), so the width becomes 400 - 16 - 200 = 184.
        if (mouseX + 12 + textWidth + 4 > screenWidth && mouseX - 16 - textWidth < 4) {
            width = mouseX > screenWidth / 2 ? mouseX - 12 - 8 : screenWidth - 16 - mouseX;
        }
        if (maxWidth > 0 && textWidth > maxWidth) {
            width = width > 0 ? Math.min(width, maxWidth) : maxWidth;
        }
        return width;
    }
}
