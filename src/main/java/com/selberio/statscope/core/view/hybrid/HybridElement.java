package com.selberio.statscope.core.view.hybrid;

import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** A textual/structural element of the hybrid tooltip. A closed sum: the four record permits are the
 *  complete element vocabulary (rows, a thin section break, bars, blank space). */
public sealed interface HybridElement extends TooltipComponent
        permits HybridElement.Row, HybridElement.Separator, HybridElement.Bar, HybridElement.Spacer {

    /** The layout state this element belongs to. */
    HybridLayout layout();

    /**
     * Total vertical pixels the element takes. A Bar keeps this apart from barHeight, which is the
     * thickness of the track itself.
     */
    int height();

    /** Natural (unwrapped) pixel width this element wants. */
    int naturalWidth();

    /** One cell of a row: optional {@link #text} and/or {@link #item} icon drawn at {@link #scale} in a box of
     *  width {@code width}, shifted down by {@code yOffset}. {@link #box} defaults to 0. */
    record Cell(@Nullable FormattedText text, @Nullable ItemStack item, float scale, int width,
                int yOffset, int box) {
        public Cell(@Nullable FormattedText text, @Nullable ItemStack item, float scale, int width, int yOffset) {
            this(text, item, scale, width, yOffset, 0);
        }
        /**
         * Explicit accessors put the nullable marking on the returned value, since text and item
         * may each be absent.
         */
        public @Nullable FormattedText text() { return this.text; }
        public @Nullable ItemStack item() { return this.item; }
    }

    /**
     * A tooltip row made of {@link #cells}, with an alignment mode {@code align}, an {@code indent}, and an
     * optional accent marker at {@code accentX} in {@code accentColor}. {@link #right} holds cells for the
     * row's right side; it is empty unless given.
     */
    record Row(List<Cell> cells, String align,
               int indent, boolean accent, int accentX, int accentColor,
               int height, int naturalWidth, HybridLayout layout,
               List<Cell> right) implements HybridElement {
        public Row(List<Cell> cells, String align,
                   int indent, boolean accent, int accentX, int accentColor,
                   int height, int naturalWidth, HybridLayout layout) {
            // Rows built without right-side cells get an empty immutable list, never null.
            this(cells, align, indent, accent, accentX, accentColor, height, naturalWidth, layout, List.of());
        }
    }

    /** A thin horizontal section break in {@code color}, with an optional {@code glyph} (null = plain). */
    record Separator(@Nullable FormattedText glyph, int glyphWidth, float glyphScale,
                     int color, int height, HybridLayout layout) implements HybridElement {
        /**
         * Reserves 16 px beyond the glyph: a 9 px glyph wants 25 px, and a glyphWidth of 0 still
         * wants 16 px.
         */
        @Override public int naturalWidth() { return glyphWidth + 16; }
        public @Nullable FormattedText glyph() { return this.glyph; }
    }

    /** A thin progress track: {@code fill} of {@code barHeight} px, drawn in {@code color} over a
     *  {@code background} track. */
    record Bar(float fill, int color, int background, int barHeight, int height,
               HybridLayout layout) implements HybridElement {
        /**
         * Fixed width whatever the fill, so a bar's value never makes it ask for more room.
         */
        @Override public int naturalWidth() { return 40; }
    }

    /** Blank space with no content of its own. */
    record Spacer(int height, HybridLayout layout) implements HybridElement {
        /**
         * Contributes height only, never width.
         */
        @Override public int naturalWidth() { return 0; }
    }
}
