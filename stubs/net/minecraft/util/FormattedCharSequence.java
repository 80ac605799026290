// Stand-in for Minecraft's FormattedCharSequence: styled code points in display order, fed to a sink.
package net.minecraft.util;

import java.util.List;
import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    /** Feeds every code point to {@code sink}; false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    /** The code points of {@code text}, each with {@code style} and its char index in {@code text}. */
    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) return false;
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) if (!p.accept(sink)) return false;
            return true;
        };
    }

    @FunctionalInterface
    interface FormattedCharSink {
        /** One code point at char {@code index} of its run; false stops the walk. */
        boolean accept(int index, Style style, int codepoint);
    }
}
