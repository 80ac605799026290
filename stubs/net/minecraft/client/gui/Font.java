// Stand-in for Minecraft's Font: a fixed-width font (every glyph 6 px, bold +1, line height 9) that logs what it draws.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter((cp, style) -> advance(style));

    public enum DisplayMode {
        NORMAL, SEE_THROUGH, POLYGON_OFFSET
    }

    private static int advance(Style style) {
        return GLYPH_WIDTH + (style.isBold() ? 1 : 0);
    }

    public int width(String text) {
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        int[] w = {0};
        text.visit((style, s) -> {
            w[0] += s.codePointCount(0, s.length()) * advance(style);
            return Optional.empty();
        }, Style.EMPTY);
        return w[0];
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((i, style, cp) -> {
            w[0] += advance(style);
            return true;
        });
        return w[0];
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** The text wrapped to {@code maxWidth}, one sequence per line (an empty text gives one empty line). */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY)) {
            out.add(Language.getInstance().getVisualOrder(line));
        }
        if (out.isEmpty()) out.add(FormattedCharSequence.forward("", Style.EMPTY));
        return out;
    }

    /**
     * Draws the text at (x, y) under {@code matrix}: a part's own colour wins over {@code color}. The draw is
     * logged into the buffer when it is a {@link MultiBufferSource.BufferSource}. Returns the x after the text.
     */
    public int drawInBatch(FormattedCharSequence text, float x, float y, int color, boolean dropShadow, Matrix4f matrix,
            MultiBufferSource buffer, DisplayMode mode, int backgroundColor, int packedLight) {
        List<MultiBufferSource.BufferSource.Run> runs = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Style[] runStyle = {null};
        text.accept((i, style, cp) -> {
            if (runStyle[0] != null && !runStyle[0].equals(style)) {
                runs.add(run(sb.toString(), runStyle[0], color));
                sb.setLength(0);
            }
            runStyle[0] = style;
            sb.appendCodePoint(cp);
            return true;
        });
        if (runStyle[0] != null) runs.add(run(sb.toString(), runStyle[0], color));
        if (buffer instanceof MultiBufferSource.BufferSource log) {
            Vector3f at = matrix.transformPosition(x, y, 0f, new Vector3f());
            log.add(new MultiBufferSource.BufferSource.Draw("text", Math.round(at.x), Math.round(at.y),
                    matrix.m00(), null, List.copyOf(runs)));
        }
        return Math.round(x) + width(text) + (dropShadow ? 1 : 0);
    }

    private static MultiBufferSource.BufferSource.Run run(String text, Style style, int color) {
        int rgb = style.getColor() != null ? style.getColor().getValue() : color & 0xFFFFFF;
        return new MultiBufferSource.BufferSource.Run(text, rgb, style);
    }
}
