package com.selberio.statscope.core.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

/**
 * Generic text ops: walking translatables (affix value-ranges are recognized by their
 * translation key), splitting icons off lines, keeping a group glued to one wrap line,
 * and coloring without clobbering icon glyphs.
 */
public final class Texts {
    /** Apotheosis's value-range wrapper: a translatable taking exactly (min, max). */
    public static final String AFFIX_BOUNDS_KEY = "misc.apotheosis.affix_bounds";

    /** Specific dynamic-effect keys: {@code effect.<mod>.<name>}. */
    private static final Pattern EFFECT_KEY = Pattern.compile("^effect\\.[a-z0-9_.-]+\\.[a-z0-9_/.-]+$");

    /** Dash between a range's bounds. */
    private static final String RANGE_DASH = "\u2013";

    /** Glue a multi-token marker to following words on one wrap line (non-breaking space). */
    public static final char KEEP_SPACE = '\u00A0';

    /** Separator between a line's parts. */
    public static final String SEPARATOR = " \u00b7 ";

    private Texts() {}

    /** Collects every affix value-range anywhere in {@code text}, as stripped {@code min–max}. */
    public static List<Component> ranges(Component text) {
        List<Component> out = new ArrayList<>(2);
        collectRanges(text, out, 0);
        return out;
    }

    private static void collectRanges(Component c, List<Component> out, int depth) {
        // A self-referential value translation would recurse forever; depth-bound it safely.
        if (depth > 32) return;
        if (c.getContents() instanceof TranslatableContents tc) {
            Object[] args = tc.getArgs();
            // Any other argument count is not treated as a range and falls through to walking the
            // arguments.
            if (tc.getKey().equals(Texts.AFFIX_BOUNDS_KEY) && args.length == 2) {
                out.add(Component.empty()
                        .append(arg(args[0])).append(RANGE_DASH).append(arg(args[1])));
                return; // range complete; don't descend into its bounds as separate args
            }
            // Only Component arguments are walked; plain numbers or strings cannot hold a nested
            // translatable.
            for (Object a : args) if (a instanceof Component ac) collectRanges(ac, out, depth + 1);
        }
        for (Component s : c.getSiblings()) collectRanges(s, out, depth + 1);
    }

    private static Component arg(Object o) {
        Component c = o instanceof Component ac ? ac : Component.literal(String.valueOf(o));
        // Flattening to a literal drops the bound's own style and surrounding whitespace.
        return Component.literal(c.getString().strip());
    }

    /** First specific dynamic-effect key in {@code text}, or null when it names none. */
    public static @Nullable String effectKey(Component text) {
        return effectKey(text, 0);
    }

    private static @Nullable String effectKey(Component c, int depth) {
        if (depth > 32) return null;
        if (c.getContents() instanceof TranslatableContents tc) {
            // The node's own key is checked before its arguments and siblings, so the outermost
            // match wins. "effect.minecraft.speed" matches; "effect.speed" lacks the second dot
            // and does not.
            if (EFFECT_KEY.matcher(tc.getKey()).matches()) return tc.getKey();
            for (Object a : tc.getArgs()) {
                if (a instanceof Component ac) {
                    String k = effectKey(ac, depth + 1);
                    if (k != null) return k;
                }
            }
        }
        for (Component s : c.getSiblings()) {
            String k = effectKey(s, depth + 1);
            if (k != null) return k;
        }
        return null;
    }

    /**
     * Recolors {@code text}, setting every styled part's color to {@code color} while other
     * style attributes survive. Parts made only of icon glyphs and spaces keep their own style.
     */
    public static MutableComponent recolor(FormattedText text, TextColor color) {
        MutableComponent out = Component.empty();
        text.visit((style, s) -> {
            if (!s.isEmpty()) {
                // Parts of only icons and spaces keep their original style, so a glyph's own color
                // survives the recolor.
                boolean iconOnly = s.codePoints()
                        .allMatch(cp -> Glyphs.isIcon(cp) || cp == ' ');
                out.append(Component.literal(s).withStyle(iconOnly ? style : style.withColor(color)));
            }
            // Returning empty keeps the visit going over every part; a present value would end the
            // walk early.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** The first icon glyph of a line (-1 if none) and the rest of the line without it. */
    public record IconSplit(int icon, Component rest) {}

    /** The first icon glyph of {@code text}, if any, with the line's other styling preserved. */
    public static IconSplit splitIcon(FormattedText text) {
        int icon = Glyphs.firstIcon(text.getString());
        // Without an icon, a non-Component input comes back as a plain literal, losing its styles.
        if (icon < 0) return new IconSplit(-1, text instanceof Component c ? c : Component.literal(text.getString()));
        String g = Glyphs.toString(icon);
        MutableComponent out = Component.empty();
        boolean[] done = {false, false}; // [icon found, trim one following space]
        text.visit((style, s) -> {
            String part = s;
            if (!done[0]) {
                // The glyph is found only when it lies wholly inside one styled part.
                int at = part.indexOf(g);
                if (at >= 0) {
                    part = part.substring(0, at) + part.substring(at + g.length());
                    done[0] = true; done[1] = true;
                }
            }
            // done[1] stays set across empty parts, so the one space to trim may begin a later
            // part when the icon ended its own.
            if (done[1] && !part.isEmpty()) {
                if (part.charAt(0) == ' ') part = part.substring(1);
                if (!part.isEmpty()) done[1] = false;
            }
            if (!part.isEmpty()) out.append(Component.literal(part).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return new IconSplit(icon, trimStart(out));
    }

    /** {@code s} with its first icon glyph gone (see {@link Glyphs#strip}), stripped of outer whitespace. */
    public static String stripIcon(String s) {
        int icon = Glyphs.firstIcon(s);
        return (icon >= 0 ? Glyphs.strip(s, icon) : s).strip();
    }

    public static MutableComponent trimStart(Component c) {
        MutableComponent out = Component.empty();
        boolean[] start = {true};
        c.visit((style, s) -> {
            String part = s;
            if (start[0]) {
                // Leading whitespace is dropped across parts until the first non-blank one;
                // all-whitespace input yields an empty component.
                part = part.stripLeading();
                if (!part.isEmpty()) start[0] = false;
            }
            if (!part.isEmpty()) out.append(Component.literal(part).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * Copy of {@code text} with every space inside a {@code [...]} or {@code (...)} group
     * replaced by {@link #KEEP_SPACE}, so word-wrap keeps a group on one wrap line.
     * Returns {@code text} unchanged when it has no group.
     */
    public static FormattedText keepGroups(FormattedText text) {
        String s = text.getString();
        // No bracket at all returns the same instance rather than a copy.
        if (s.indexOf('[') < 0 && s.indexOf('(') < 0) return text;
        MutableComponent out = Component.empty();
        // Depth carries across styled parts, so a group spanning a style change stays glued. An
        // unmatched closer is ignored; an unclosed opener glues every later space.
        int[] depth = {0};
        text.visit((style, part) -> {
            StringBuilder sb = new StringBuilder(part.length());
            for (int i = 0; i < part.length(); i++) {
                char ch = part.charAt(i);
                if (ch == '[' || ch == '(') depth[0]++;
                else if ((ch == ']' || ch == ')') && depth[0] > 0) depth[0]--;
                sb.append(ch == ' ' && depth[0] > 0 ? KEEP_SPACE : ch);
            }
            out.append(Component.literal(sb.toString()).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** {@code marker} with every space a {@link #KEEP_SPACE}, led by one — one unbreakable word. */
    public static MutableComponent glued(Component marker) {
        // The leading KEEP_SPACE also glues the marker to the word before it.
        MutableComponent out = Component.literal(String.valueOf(KEEP_SPACE));
        marker.visit((style, part) -> {
            out.append(Component.literal(part.replace(' ', KEEP_SPACE)).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /** A line's non-blank parts and the first separator between them, styles preserved. */
    public record Parts(List<FormattedText> parts, Component separator) {}

    /**
     * Splits a line at every {@link #SEPARATOR} outside {@code [...]} and {@code (...)} groups.
     * Returns null unless at least two non-blank parts result.
     */
    public static @Nullable Parts splitParts(FormattedText text) {
        String s = text.getString();
        if (!s.contains(SEPARATOR)) return null;
        // Only separators at group depth 0 cut the line.
        List<int[]> cuts = new ArrayList<>();
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '[' || ch == '(') depth++;
            else if ((ch == ']' || ch == ')') && depth > 0) depth--;
            else if (depth == 0 && s.startsWith(SEPARATOR, i)) {
                // The separator is three chars; skipping two here plus the loop's increment
                // resumes right after it. "A · B" gives the cut [1, 4).
                cuts.add(new int[]{i, i + SEPARATOR.length()}); i += SEPARATOR.length() - 1;
            }
        }
        if (cuts.isEmpty()) return null;
        List<FormattedText> parts = new ArrayList<>(cuts.size() + 1);
        int from = 0;
        for (int[] c : cuts) { parts.add(slice(text, from, c[0])); from = c[1]; }
        parts.add(slice(text, from, s.length()));
        // Blank parts are dropped, so leading, trailing or doubled separators leave no empty
        // parts.
        parts.removeIf(p -> p.getString().isBlank());
        if (parts.size() < 2) return null;
        // The first separator's styled slice is reused for every join in wrapParts.
        return new Parts(List.copyOf(parts), slice(text, cuts.get(0)[0], cuts.get(0)[1]));
    }

    /** Characters {@code [from, to)} of {@code text}, original styles preserved. */
    public static MutableComponent slice(FormattedText text, int from, int to) {
        MutableComponent out = Component.empty();
        int[] pos = {0};
        text.visit((style, part) -> {
            // Offsets count chars of getString(), so from/to must come from the same text's
            // string.
            int start = pos[0], end = start + part.length();
            pos[0] = end;
            int a = Math.max(from, start), b = Math.min(to, end);
            // Each part is clamped to the half-open range; parts wholly outside it are skipped.
            if (a < b) out.append(Component.literal(part.substring(a - start, b - start)).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * Lines for a part group: parts joined with the separator while they fit the wrap width,
     * so a line breaks only at a separator (which is then dropped). A line still wider than
     * the width is word-wrapped.
     */
    public static List<FormattedText> wrapParts(
            Parts p, int width, ToIntFunction<FormattedText> measure,
            Function<FormattedText, List<FormattedText>> wordWrap) {
        return wrapParts(p, width, width, measure, (t, w) -> wordWrap.apply(t));
    }

    /** As {@link #wrapParts(Parts, int, ToIntFunction, Function)}, with a separate first-line width;
     * continuation lines get {@code width}. Word-wrap gets the width. */
    public static List<FormattedText> wrapParts(
            Parts p, int firstWidth, int width, ToIntFunction<FormattedText> measure,
            BiFunction<FormattedText, Integer, List<FormattedText>> wordWrap) {
        List<FormattedText> out = new ArrayList<>();
        MutableComponent cur = null;
        for (FormattedText part : p.parts()) {
            // firstWidth applies only until the first line is emitted; every later line gets
            // width.
            int w = out.isEmpty() ? firstWidth : width;
            if (cur == null) {
                cur = Component.empty().append(asComponent(part));
            } else {
                // Copying leaves cur unchanged when the candidate is rejected.
                MutableComponent candidate = cur.copy().append(p.separator()).append(asComponent(part));
                if (measure.applyAsInt(candidate) <= w) {
                    cur = candidate;
                } else {
                    // Doesn't fit: emit the current line and start a new one with this part.
                    flush(cur, w, measure, wordWrap, out);
                    cur = Component.empty().append(asComponent(part));
                }
            }
        }
        // The last line also takes firstWidth when nothing was emitted before it.
        if (cur != null) flush(cur, out.isEmpty() ? firstWidth : width, measure, wordWrap, out);
        return out;
    }

    /** Adds {@code line} if it fits {@code w}, else word-wraps it. */
    private static void flush(FormattedText line, int w, ToIntFunction<FormattedText> measure,
                              BiFunction<FormattedText, Integer, List<FormattedText>> wordWrap, List<FormattedText> out) {
        // A single part wider than w reaches wordWrap here, the only place a line breaks other
        // than at a separator.
        if (measure.applyAsInt(line) <= w) out.add(line);
        else out.addAll(wordWrap.apply(line, w));
    }

    private static Component asComponent(FormattedText t) {
        if (t instanceof Component c) return c;
        MutableComponent out = Component.empty();
        t.visit((style, part) -> { out.append(Component.literal(part).withStyle(style)); return Optional.empty(); }, Style.EMPTY);
        return out;
    }

    /** Restores regular spaces from {@link #KEEP_SPACE} before drawing. */
    public static FormattedText restoreSpaces(FormattedText text) {
        // Text without KEEP_SPACE returns the same instance.
        if (text.getString().indexOf(KEEP_SPACE) < 0) return text;
        MutableComponent out = Component.empty();
        text.visit((style, part) -> {
            out.append(Component.literal(part.replace(KEEP_SPACE, ' ')).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    /**
     * {@code c} without its first {@code [} and last {@code ]} when its stripped text is bracketed,
     * styles preserved; otherwise a copy of {@code c}.
     */
    public static MutableComponent stripBrackets(Component c) {
        String s = c.getString();
        String t = s.strip();
        // The check uses stripped text, so whitespace around the brackets is kept in the result.
        if (!t.startsWith("[") || !t.endsWith("]")) return c.copy();
        MutableComponent out = Component.empty();
        boolean[] first = {true};
        // The last ']' is located in the full string; pos maps each part's chars back to that
        // offset.
        int last = s.lastIndexOf(']');
        int[] pos = {0};
        c.visit((style, part) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < part.length(); i++) {
                int at = pos[0] + i;
                char ch = part.charAt(i);
                // Only the first '[' is dropped, so "[a] [b]" becomes "a] [b".
                if (first[0] && ch == '[') first[0] = false;
                else if (at != last) sb.append(ch);
            }
            pos[0] += part.length();
            if (!sb.isEmpty()) out.append(Component.literal(sb.toString()).withStyle(style));
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }
}
