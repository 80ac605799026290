// Stand-in for Minecraft's TranslatableContents: a translation key with arguments, resolved through Language.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() { return key; }

    public String getFallback() { return fallback; }

    public Object[] getArgs() { return args; }

    /**
     * The translation split into literal runs and arguments: "%s" takes the next argument, "%2$s" the
     * second, "%%" is a percent sign. A malformed pattern or a missing argument shows the raw translation.
     */
    private List<FormattedText> decompose() {
        // The parts are recomputed on every visit here, while Minecraft's TranslatableContents
        // caches them until the language changes.
        Language lang = Language.getInstance();
        String format = fallback != null ? lang.getOrDefault(key, fallback) : lang.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        try {
            Matcher m = FORMAT.matcher(format);
            int pos = 0, next = 0;
            while (m.find()) {
                literal(format.substring(pos, m.start()), parts);
                String conv = m.group(2);
                if (conv.equals("%")) {
                    parts.add(FormattedText.of("%"));
                } else if (conv.equals("s")) {
                    int idx = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    if (idx < 0 || idx >= args.length) throw new IllegalArgumentException("no argument " + idx);
                    Object a = args[idx];
                    // Any FormattedText argument is inserted as it is here; Minecraft's inserts
                    // only Component arguments that way and turns other objects into their
                    // toString text.
                    parts.add(a instanceof FormattedText t ? t : FormattedText.of(String.valueOf(a)));
                } else {
                    throw new IllegalArgumentException("unsupported format '" + m.group() + "'");
                }
                pos = m.end();
            }
            literal(format.substring(pos), parts);
        } catch (IllegalArgumentException e) {
            return List.of(FormattedText.of(format));
        }
        return parts;
    }

    private static void literal(String s, List<FormattedText> parts) {
        if (s.indexOf('%') >= 0) throw new IllegalArgumentException("stray '%'");
        if (!s.isEmpty()) parts.add(FormattedText.of(s));
    }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        for (FormattedText p : decompose()) {
            Optional<T> r = p.visit(consumer, style);
            if (r.isPresent()) return r;
        }
        return Optional.empty();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback)
                && Arrays.equals(t.args, args);
    }

    @Override public int hashCode() { return Objects.hash(key, fallback, Arrays.hashCode(args)); }

    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
