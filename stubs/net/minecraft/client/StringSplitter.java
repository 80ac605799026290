// Stand-in for Minecraft's StringSplitter: word-wraps styled text to a pixel width with the fixed-width font.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.ToIntBiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final ToIntBiFunction<Integer, Style> advance;

    /** {@code advance}: the width of one code point in a style. */
    public StringSplitter(ToIntBiFunction<Integer, Style> advance) {
        this.advance = advance;
    }

    /**
     * Lines no wider than {@code maxWidth}: breaks after the last space that fits (the space is dropped),
     * inside a word only when it alone is too wide, and at every '\n'. Styles are kept.
     */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style base) {
        List<Integer> cps = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((style, s) -> {
            s.codePoints().forEach(cp -> {
                cps.add(cp);
                styles.add(style);
            });
            return Optional.empty();
        }, base);
        int total = 0;
        for (int i = 0; i < cps.size(); i++) total += advance.applyAsInt(cps.get(i), styles.get(i));
        if (!cps.contains((int) '\n') && total <= maxWidth) return cps.isEmpty() ? List.of() : List.of(text);

        List<FormattedText> out = new ArrayList<>();
        int n = cps.size();
        int start = 0;
        while (start < n) {
            int end = start;
            int width = 0;
            int lastSpace = -1;
            while (end < n && cps.get(end) != '\n') {
                int w = advance.applyAsInt(cps.get(end), styles.get(end));
                if (width + w > maxWidth && end > start) break;
                if (cps.get(end) == ' ') lastSpace = end;
                width += w;
                end++;
            }
            int next = end;
            if (end < n && (cps.get(end) == '\n' || cps.get(end) == ' ')) {
                next = end + 1;
            } else if (end < n && lastSpace > start) {
                end = lastSpace;
                next = lastSpace + 1;
            }
            out.add(line(cps, styles, start, end));
            start = next;
        }
        return out;
    }

    /** The code points [from, to) as one component, a literal part per run of equal style. */
    private static FormattedText line(List<Integer> cps, List<Style> styles, int from, int to) {
        MutableComponent line = Component.empty();
        int i = from;
        while (i < to) {
            Style style = styles.get(i);
            StringBuilder sb = new StringBuilder();
            while (i < to && styles.get(i).equals(style)) sb.appendCodePoint(cps.get(i++));
            line.append(Component.literal(sb.toString()).setStyle(style));
        }
        return line;
    }
}
