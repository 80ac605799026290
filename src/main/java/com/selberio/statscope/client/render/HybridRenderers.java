/*
 * Turns hybrid layout elements into vanilla tooltip components, so a tooltip built from them is
 * measured and drawn by the normal tooltip pass. register maps each of the four element classes to
 * a renderer constructor, and the game calls that factory whenever it meets such an element. Each
 * renderer takes its height from its own element and its width from the element's layout, so every
 * line of one tooltip reports the same width. The renderers draw text in renderText and shapes and
 * items in renderImage. They all share one piece of state, the layout's failed flag: every draw
 * method checks it first and sets it through fail when it throws.
 */
package com.selberio.statscope.client.render;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.view.hybrid.HybridElement;
import com.selberio.statscope.core.view.hybrid.HybridLayout;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

import org.joml.Matrix4f;

/**
 * {@link ClientTooltipComponent} twins for the hybrid elements, so the
 * text/image split passes run through the vanilla tooltip mechanics.
 *
 * <p>Text callbacks draw via {@code drawInBatch}, image callbacks draw via
 * {@code GuiGraphics}. Every draw call is guarded inside the component — a
 * drawing failure fails the owning layout to the text view instead of
 * crashing, and a failed layout draws nothing further.
 */
public final class HybridRenderers {

    /**
     * Packed light value with both the block and sky halves at their maximum, so drawInBatch draws
     * the text fully lit rather than shaded.
     */
    private static final int FULL_BRIGHT = 0x00F000F0;

    private HybridRenderers() {
    }

    /** Hook for {@code RegisterClientTooltipComponentFactoriesEvent}. */
    public static void register(RegisterClientTooltipComponentFactoriesEvent e) {
        // Factories are keyed by exact element class; a HybridElement subtype not listed here gets
        // no renderer from this hook.
        e.register(HybridElement.Row.class, RowRenderer::new);
        e.register(HybridElement.Separator.class, SeparatorRenderer::new);
        e.register(HybridElement.Bar.class, BarRenderer::new);
        e.register(HybridElement.Spacer.class, SpacerRenderer::new);
    }

    /**
     * The location tag and a logging callback go to the layout, which decides what happens to the
     * message; this method never rethrows.
     */
    private static void fail(HybridLayout layout, String where, Throwable t) {
        layout.fail(where, t,
                msg -> Statscope.LOGGER.error(
                        "Statscope: drawing a tooltip component failed, "
                                + "the tooltip falls back to the text view: {}", msg));
    }

    /** Identity carrier: which layout an assembled component renders, so a
     *  failure flags the right one (implemented by all four element twins). */
    public interface Owned {
        HybridLayout layout();
    }

    /**
     * Render methods are left to the ClientTooltipComponent defaults, which draw nothing;
     * SpacerRenderer relies on that.
     */
    private static abstract class Base<T extends HybridElement>
            implements ClientTooltipComponent, Owned {

        final T el;

        Base(T el) {
            this.el = el;
        }

        @Override
        public HybridLayout layout() {
            return el.layout();
        }

        @Override
        public int getHeight() {
            return el.height();
        }

        @Override
        public int getWidth(Font font) {
            return el.layout().width();
        }
    }

    /** Record rows: left cells, optional accent bar, horizontally aligned
     *  content, right-pinned column. */
    static final class RowRenderer extends Base<HybridElement.Row> {

        RowRenderer(HybridElement.Row row) {
            super(row);
        }

        /**
         * Alignment works on the gap between the layout width and the row's natural width, then
         * adds the indent. With width 100, natural width 60 and indent 4, "center" gives x+24 and
         * "right" gives x+44. Any other value, including null, aligns left at x+4. A row wider
         * than the layout is clamped to a zero gap instead of starting left of x.
         */
        private int startX(int x) {
            int w = el.layout().width();
            if ("center".equals(el.align())) {
                return x + Math.max(0, (w - el.naturalWidth()) / 2) + el.indent();
            } else if ("right".equals(el.align())) {
                return x + Math.max(0, w - el.naturalWidth()) + el.indent();
            }
            return x + el.indent();
        }

        /**
         * The right column ends flush with the layout's right edge and ignores indent and
         * alignment. Right cells of widths 20 and 12 in a width of 100 start at x+68.
         */
        private int rightX(int x) {
            int w = 0;
            for (HybridElement.Cell c : el.right()) w += c.width();
            return x + el.layout().width() - w;
        }

        @Override
        public void renderText(Font font, int x, int y, Matrix4f matrix,
                MultiBufferSource.BufferSource buffer) {
            if (el.layout().failed()) return;
            try {
                texts(font, el.cells(), startX(x), y, matrix, buffer);
                texts(font, el.right(), rightX(x), y, matrix, buffer);
            } catch (Throwable t) {
                fail(el.layout(), "row text", t);
            }
        }

        /**
         * The cursor advances by each cell's width even when the cell has no text, so blank cells
         * still hold their space and items line up with the images pass. Boxed cells shift their
         * text 2 px to sit inside the frame. Scaled text copies the matrix and translates before
         * scaling, so the glyphs grow from the cell's own corner and the caller's matrix stays
         * unchanged.
         */
        private static void texts(Font font, List<HybridElement.Cell> cells, int cx,
                int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
            for (HybridElement.Cell c : cells) {
                if (c.text() != null) {
                    FormattedCharSequence seq = Language.getInstance().getVisualOrder(c.text());
                    int tx = cx + (c.box() != 0 ? 2 : 0);
                    if (c.scale() == 1.0f) {
                        font.drawInBatch(seq, tx, y + c.yOffset(), 0xFFFFFFFF, true,
                                matrix, buffer, Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
                    } else {
                        Matrix4f m = new Matrix4f(matrix)
                                .translate(tx, y + c.yOffset(), 0f)
                                .scale(c.scale(), c.scale(), 1f);
                        font.drawInBatch(seq, 0f, 0f, 0xFFFFFFFF, true, m, buffer,
                                Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
                    }
                }
                cx += c.width();
            }
        }

        @Override
        public void renderImage(Font font, int x, int y, GuiGraphics g) {
            if (el.layout().failed()) return;
            try {
                // The accent stripe is 2 px wide, measured from the tooltip's x and not from the
                // aligned start. It runs from one pixel above the row to one pixel short of its
                // bottom.
                if (el.accent()) {
                    int ax = x + el.accentX();
                    g.fill(ax, y - 1, ax + 2, y + el.height() - 1, el.accentColor());
                }
                images(el.cells(), startX(x), y, g);
                images(el.right(), rightX(x), y, g);
            } catch (Throwable t) {
                fail(el.layout(), "row image", t);
            }
        }

        /**
         * The push and pop around each item keep its translate and scale from leaking into later
         * cells and components.
         */
        private static void images(List<HybridElement.Cell> cells, int cx, int y,
                GuiGraphics g) {
            for (HybridElement.Cell c : cells) {
                if (c.item() != null && !c.item().isEmpty()) {
                    g.pose().pushPose();
                    g.pose().translate(cx, y + c.yOffset(), 0f);
                    g.pose().scale(c.scale(), c.scale(), 1f);
                    g.renderItem(c.item(), 0, 0);
                    g.pose().popPose();
                }
                // The frame is four 1 px fills spanning the cell width minus one. It reaches from
                // one pixel above the text to one pixel below an 8 px line scaled by the cell. At
                // y 10, offset 0 and scale 1.5, top is 9 and bottom is 10+12+1=23.
                if (c.box() != 0 && c.text() != null) {
                    int top = y + c.yOffset() - 1;
                    int bottom = y + c.yOffset()
                            + Math.round(8.0f * c.scale()) + 1;
                    int right = cx + c.width() - 1;
                    g.fill(cx, top, right, top + 1, c.box());
                    g.fill(cx, bottom - 1, right, bottom, c.box());
                    g.fill(cx, top, cx + 1, bottom, c.box());
                    g.fill(right - 1, top, right, bottom, c.box());
                }
                cx += c.width();
            }
        }
    }

    /** Hairline across the tooltip's width with a centred glyph when
     *  present. */
    static final class SeparatorRenderer extends Base<HybridElement.Separator> {

        SeparatorRenderer(HybridElement.Separator s) {
            super(s);
        }

        /**
         * Integer division centres the glyph; width 100 and glyph width 10 give x+45.
         */
        private int glyphX(int x) {
            return x + (el.layout().width() - el.glyphWidth()) / 2;
        }

        @Override
        public void renderText(Font font, int x, int y, Matrix4f matrix,
                MultiBufferSource.BufferSource buffer) {
            if (el.layout().failed() || el.glyph() == null) return;
            try {
                // This centres a glyph of scaled height 9 on the element's midline. A height of 12
                // at scale 2 gives y+6-9, which is y-3, so large glyphs may rise above the row.
                float gy = y + el.height() / 2f
                        - 4.5f * el.glyphScale();
                Matrix4f m = new Matrix4f(matrix)
                        .translate(glyphX(x), gy, 0f)
                        .scale(el.glyphScale(), el.glyphScale(), 1f);
                font.drawInBatch(Language.getInstance().getVisualOrder(el.glyph()),
                        0f, 0f, 0xFFFFFFFF, false, m, buffer,
                        Font.DisplayMode.NORMAL, 0, FULL_BRIGHT);
            } catch (Throwable t) {
                fail(el.layout(), "separator", t);
            }
        }

        @Override
        public void renderImage(Font font, int x, int y, GuiGraphics g) {
            if (el.layout().failed()) return;
            try {
                int w = el.layout().width();
                // The rule sits one pixel above the middle, inset 4 px on each side. A glyph cuts
                // a 3 px gap on either side of itself: at width 100 and glyph width 10, the rule
                // spans x+4 to x+42 and x+58 to x+96.
                int ly = y + el.height() / 2 - 1;
                if (el.glyph() == null) {
                    g.fill(x + 4, ly, x + w - 4, ly + 1, el.color());
                    return;
                }
                int gx = glyphX(x);
                g.fill(x + 4, ly, gx - 3, ly + 1, el.color());
                g.fill(gx + el.glyphWidth() + 3, ly, x + w - 4, ly + 1, el.color());
            } catch (Throwable t) {
                fail(el.layout(), "separator", t);
            }
        }
    }

    /** A pure image component: background track, proportional fill. */
    static final class BarRenderer extends Base<HybridElement.Bar> {

        BarRenderer(HybridElement.Bar b) {
            super(b);
        }

        @Override
        public void renderImage(Font font, int x, int y, GuiGraphics g) {
            if (el.layout().failed()) return;
            try {
                // The track spans the full width from one pixel below y. The fill is a rounded
                // share of that width: width 100 at fill 0.374 draws 37 px. A share that rounds to
                // zero draws no fill.
                int w = el.layout().width();
                int top = y + 1;
                g.fill(x, top, x + w, top + el.barHeight(), el.background());
                int fw = Math.round(w * el.fill());
                if (fw > 0) {
                    g.fill(x, top, x + fw, top + el.barHeight(), el.color());
                }
            } catch (Throwable t) {
                fail(el.layout(), "bar", t);
            }
        }
    }

    /** Pure height: takes up space and draws nothing. */
    static final class SpacerRenderer extends Base<HybridElement.Spacer> {

        /**
         * Only getHeight matters here; the inherited no-op render methods leave the space blank.
         */
        SpacerRenderer(HybridElement.Spacer s) {
            super(s);
        }
    }
}
