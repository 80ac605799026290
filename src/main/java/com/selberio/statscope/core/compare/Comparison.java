/*
 * Compares a hovered item's tooltip model with an equipped item's and builds a CompareResult.
 * compare gathers each model's comparable lines and paragraph-text lines by identity key, pairs
 * lines first by exact key and then by alternative key, and asks mark for a numeric change, using
 * Numbers for the parsing and the polarity function to decide better or worse. Hovered leftovers
 * become additions, and equipped leftovers become lost entries when the hovered item replaces the
 * equipped one. powerLevel and sets then write into the same marks map, so they must run before
 * better and worse are tallied.
 */
package com.selberio.statscope.core.compare;

import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.model.Visibility;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

/**
 * Comparison of two normalized models into a {@link CompareResult}. Matching and change
 * detection work on line identity keys only; the numeric core is the shared
 * {@link Numbers} parser behind a polarity lookup.
 */
public final class Comparison {

    private Comparison() {}

    /**
     * @param replaces true when the hovered item occupies the equipped item's slot: lines
     *        the hovered item no longer shows count as lost.
     */
    public static CompareResult compare(
            TooltipModel hovered,
            TooltipModel equipped,
            boolean replaces,
            Function<String, CompareRules.Polarity> polarity) {

        // Both maps keep the models' line order, and only the first line with a given key is kept.
        Map<String, TooltipLine> h = comparable(hovered);
        Map<String, TooltipLine> e = comparable(equipped);

        Map<String, CompareResult.Mark> marks = new LinkedHashMap<>();
        // Starts as every equipped line; each match removes its entry, so whatever remains after
        // both passes is what the hovered item lacks.
        Map<String, TooltipLine> unmatchedE = new LinkedHashMap<>(e);
        List<TooltipLine> unmatchedH = new java.util.ArrayList<>();

        // Keyed by the base key without "#text", so affix and gem-effect marks can compare
        // paragraph bodies and lost entries can carry their detail line.
        Map<String, TooltipLine> hText = texts(hovered);
        Map<String, TooltipLine> eText = texts(equipped);

        // Exact matches, numeric change where the key promises numbers.
        for (Map.Entry<String, TooltipLine> en : h.entrySet()) {
            // Removing the entry means each equipped line pairs with at most one hovered line;
            // null means no equipped line has this key.
            TooltipLine other = unmatchedE.remove(en.getKey());
            if (other == null) {
                unmatchedH.add(en.getValue());
                continue;
            }
            CompareResult.Mark m = mark(en.getKey(), en.getValue(), other, hText, eText, polarity);
            // A matched pair with no mark (unchanged, or a kind compared by presence only) gets no
            // entry but is still not counted as added.
            if (m != null) {
                marks.put(en.getKey(), m);
            }
        }

        // Second pass: pair the leftovers by their alternative key.
        Iterator<TooltipLine> it = unmatchedH.iterator();
        while (it.hasNext()) {
            TooltipLine hl = it.next();
            // ident() is non-null here because comparable skips lines without one.
            String alt = hl.ident().alt();
            if (alt == null) {
                continue;
            }
            String found = null;
            // Scans the remaining equipped lines in order, and the first one with an equal
            // alternative key wins.
            for (Map.Entry<String, TooltipLine> en : unmatchedE.entrySet()) {
                if (alt.equals(en.getValue().ident().alt())) {
                    found = en.getKey();
                    break;
                }
            }
            if (found != null) {
                TooltipLine el = unmatchedE.remove(found);
                // Dropping the hovered line from unmatchedH keeps it from being counted as an
                // addition below.
                it.remove();
                // The mark is stored under the hovered line's key, not the equipped one, because
                // that is the key the hovered tooltip will look up.
                CompareResult.Mark m = mark(hl.ident().key(), hl, el, hText, eText, polarity);
                if (m != null) {
                    marks.put(hl.ident().key(), m);
                }
            }
        }

        // Leftovers of the hovered item are additions; a new gem counts as better.
        int added = 0;
        for (TooltipLine hl : unmatchedH) {
            if (!countsAsEntry(hl.ident().key())) {
                continue;
            }
            // A new gem gets an empty amount, so its trailer shows only the up glyph, and it is
            // tallied as better as well as added.
            marks.put(hl.ident().key(),
                    hl.ident().key().startsWith("gem:")
                            ? new CompareResult.Mark(CompareResult.Change.BETTER, "", true)
                            : new CompareResult.Mark(CompareResult.Change.NEW, null, true));
            added++;
        }

        Map<SectionId, List<CompareResult.Lost>> lost = new EnumMap<>(SectionId.class);
        int removed = 0;
        // When the item goes to a different slot, nothing is lost: lost stays empty and removed
        // stays 0.
        if (replaces) {
            for (TooltipLine el : unmatchedE.values()) {
                if (!countsAsEntry(el.ident().key())) {
                    continue;
                }
                // The display name falls back from the identity name to the line's text, then to
                // its plain string.
                Component name = el.ident().name() != null ? el.ident().name()
                        : el.text() != null ? el.text() : Component.literal(el.plain());
                // The detail is the lost line's paragraph text, if it has one.
                lost.computeIfAbsent(el.section(), k -> new java.util.ArrayList<>())
                        .add(new CompareResult.Lost(el.section(), name, el, eText.get(el.ident().key())));
                removed++;
            }
        }

        // Both calls add marks (power level, gained set bonuses), so they must come before the
        // tally below or those marks would be missing from the counts.
        powerLevel(hovered, equipped, marks);
        List<CompareResult.SetChange> sets = sets(hovered, equipped, replaces, marks);

        int better = 0;
        int worse = 0;
        // CHANGED and NEW marks count toward neither better nor worse.
        for (CompareResult.Mark m : marks.values()) {
            if (m.change() == CompareResult.Change.BETTER) {
                better++;
            } else if (m.change() == CompareResult.Change.WORSE) {
                worse++;
            }
        }
        Map<SectionId, List<CompareResult.Lost>> lostCopy = new EnumMap<>(SectionId.class);
        // Each section's list is frozen with List.copyOf before being handed out.
        lost.forEach((k, v) -> lostCopy.put(k, List.copyOf(v)));
        return new CompareResult(Map.copyOf(marks), lostCopy, List.copyOf(sets),
                better, worse, added, removed);
    }

    // ---- surface ---------------------------------------------------------------

    /** Comparable lines by identity key, first occurrence wins; set and text lines excluded. */
    private static Map<String, TooltipLine> comparable(TooltipModel model) {
        Map<String, TooltipLine> out = new LinkedHashMap<>();
        for (TooltipLine l : model.lines()) {
            // Lines without an identity key cannot be matched, so they are skipped.
            if (!main(l) || l.ident() == null) {
                continue;
            }
            String k = l.ident().key();
            // Set lines are handled by sets(), and "#text" lines are collected separately by
            // texts().
            if (k.startsWith("set:") || k.startsWith("set_bonus:") || k.endsWith("#text")) {
                continue;
            }
            out.putIfAbsent(k, l);
        }
        return out;
    }

    /** Paragraph text lines (keys ending in #text), keyed without the suffix. */
    private static Map<String, TooltipLine> texts(TooltipModel model) {
        Map<String, TooltipLine> out = new HashMap<>();
        for (TooltipLine l : model.lines()) {
            if (!main(l) || l.ident() == null || !l.ident().key().endsWith("#text")) {
                continue;
            }
            String k = l.ident().key();
            // Strips the suffix, so "affix:X#text" is stored under "affix:X", the key of the line
            // it belongs to.
            out.putIfAbsent(k.substring(0, k.length() - "#text".length()), l);
        }
        return out;
    }

    /**
     * A line takes part only when it is not dropped and its visibility is ALWAYS, NO_CTRL or
     * NO_ALT; every pass here uses this filter.
     */
    private static boolean main(TooltipLine l) {
        return l.drop() == null
                && (l.visibility() == Visibility.ALWAYS
                    || l.visibility() == Visibility.NO_CTRL
                    || l.visibility() == Visibility.NO_ALT);
    }

    private static boolean countsAsEntry(String key) {
        // Empty sockets are compared by count but never listed as new or lost.
        return !key.equals("sockets_empty");
    }

    // ---- per-line marks --------------------------------------------------------

    private static CompareResult.@Nullable Mark mark(
            String key,
            TooltipLine h,
            TooltipLine e,
            Map<String, TooltipLine> hText,
            Map<String, TooltipLine> eText,
            Function<String, CompareRules.Polarity> polarity) {

        // Stat lines compare only the first number shown on each side, use the configured polarity
        // for the attribute, and carry no unit.
        if (key.startsWith("total:") || key.startsWith("affix_stat:") || key.startsWith("gem_stat:")) {
            String a = statValue(h);
            String b = statValue(e);
            Numbers.Shown x = Numbers.first(a);
            Numbers.Shown y = Numbers.first(b);
            if (x == null || y == null) {
                return null;
            }
            return of(x, y, polarity.apply(attributeOf(key)), false);
        }
        if (key.startsWith("ench:") || key.startsWith("curse:")) {
            // Curses are better when lower and enchantments better when higher, whatever the
            // configured polarities say.
            CompareRules.Polarity p = key.startsWith("curse:") ? CompareRules.Polarity.LOWER : CompareRules.Polarity.HIGHER;
            // Prefer the shown values when they have the same form; fall back to the level.
            double lh = h.ident().value();
            double le = e.ident().value();
            String vh = enchantValue(h);
            String ve = enchantValue(e);
            CompareResult.Mark m = null;
            // The shown values are compared only when their number templates agree; otherwise the
            // levels are used. For example, levels 3 against 2 give up=true, which is BETTER for
            // an enchantment and WORSE for a curse.
            if (vh != null && ve != null && Numbers.template(vh).equals(Numbers.template(ve))) {
                m = numbers(vh, ve, p);
            } else if (!Double.isNaN(lh) && !Double.isNaN(le) && lh != le) {
                String d = Numbers.difference(lh, le);
                m = d == null ? null : new CompareResult.Mark(change(lh > le, p), d, lh > le);
            }
            // Attaches the equipped enchantment's name and value so the view can say what the mark
            // was measured against.
            return m == null ? null : m.withEquipped(enchantText(e));
        }
        if (key.startsWith("affix:") || key.startsWith("gem_effect:")) {
            // Compare the paragraph text when there is one, else the line itself.
            TooltipLine th = hText.getOrDefault(key, h);
            // Looked up by the equipped line's own key, which differs from key when the pair was
            // made by alternative key.
            TooltipLine te = eText.getOrDefault(e.ident().key(), e);
            return numbers(paragraph(th), paragraph(te), CompareRules.Polarity.HIGHER);
        }
        if (key.startsWith("gem:")) {
            return null; // gems are compared by presence only
        }
        if (key.equals("sockets_empty")) {
            return count(h, e, CompareRules.Polarity.NEUTRAL);
        }
        if (key.equals("durability_bonus")) {
            return count(h, e, CompareRules.Polarity.HIGHER);
        }
        return null;
    }

    private static CompareResult.@Nullable Mark count(TooltipLine h, TooltipLine e, CompareRules.Polarity p) {
        // A NaN value means the line carries no count, and then no mark is made.
        double a = h.ident().value();
        double b = e.ident().value();
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return null;
        }
        String d = Numbers.difference(a, b);
        return d == null ? null : new CompareResult.Mark(change(a > b, p), d, a > b);
    }

    private static CompareResult.@Nullable Mark numbers(@Nullable String a, @Nullable String b, CompareRules.Polarity p) {
        // Different templates mean the texts are not the same sentence with other numbers, so they
        // are not compared.
        if (a == null || b == null || !Numbers.template(a).equals(Numbers.template(b))) {
            return null;
        }
        List<Numbers.Shown> x = Numbers.all(a);
        List<Numbers.Shown> y = Numbers.all(b);
        // Numbers are paired by position up to the shorter list.
        for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
            CompareResult.Mark m = of(x.get(i), y.get(i), p, true);
            if (m != null) {
                return m; // the first differing number marks the line
            }
        }
        return null;
    }

    private static CompareResult.@Nullable Mark of(Numbers.Shown x, Numbers.Shown y, CompareRules.Polarity p, boolean withUnit) {
        String d = Numbers.difference(x, y);
        if (d == null) {
            return null; // no shown difference
        }
        // For example, 5 against 3 gives up=true; with LOWER polarity that becomes WORSE.
        boolean up = x.value() > y.value();
        // The unit is taken from the hovered item's number and is appended only when withUnit is
        // set.
        return new CompareResult.Mark(change(up, p), withUnit ? d + x.unit() : d, up);
    }

    private static CompareResult.Change change(boolean up, CompareRules.Polarity p) {
        return switch (p) {
            case HIGHER -> up ? CompareResult.Change.BETTER : CompareResult.Change.WORSE;
            case LOWER -> up ? CompareResult.Change.WORSE : CompareResult.Change.BETTER;
            case NEUTRAL -> CompareResult.Change.CHANGED;
        };
    }

    private static @Nullable String statValue(TooltipLine l) {
        // When the payload is not a stat, the whole plain line is parsed instead.
        return l.payload() instanceof Payload.Stat s ? s.value().getString() : l.plain();
    }

    private static @Nullable String enchantValue(TooltipLine l) {
        return l.payload() instanceof Payload.Enchant en && en.value() != null
                ? en.value().getString() : null;
    }

    private static @Nullable Component enchantText(TooltipLine l) {
        if (l.payload() instanceof Payload.Enchant en) {
            MutableComponent c = Component.empty().append(en.name());
            if (en.value() != null) {
                c.append(" (").append(en.value()).append(")");
            }
            return c;
        }
        return l.text();
    }

    private static @Nullable String paragraph(TooltipLine l) {
        return l.payload() instanceof Payload.Paragraph p
                ? p.body().getString() : (l.text() != null ? l.text().getString() : null);
    }

    /** The attribute part of a stat key, used for the polarity lookup. */
    static String attributeOf(String key) {
        // For example, "total:A|B" gives "A", "gem_stat:A|B" gives "A", and "affix_stat:P|A|O"
        // gives "A"; a key of another kind with fewer than three parts returns its first part,
        // prefix included.
        String[] parts = key.split("\\|");
        if (key.startsWith("total:")) {
            return parts[0].substring("total:".length());
        }
        if (key.startsWith("gem_stat:")) {
            return parts[0].substring("gem_stat:".length());
        }
        return parts.length >= 3 ? parts[parts.length - 2] : parts[0];
    }

    // ---- power level -----------------------------------------------------------

    private static void powerLevel(TooltipModel hovered, TooltipModel equipped, Map<String, CompareResult.Mark> marks) {
        // The power level line has no identity key, so its mark is stored under
        // CompareResult.POWER_LEVEL.
        String a = ruleText(hovered, "dungeon_difficulty_power_level");
        String b = ruleText(equipped, "dungeon_difficulty_power_level");
        if (a == null || b == null) {
            return;
        }
        Numbers.Shown x = Numbers.first(a);
        Numbers.Shown y = Numbers.first(b);
        if (x == null || y == null) {
            return;
        }
        // Power level always uses HIGHER polarity and no unit.
        CompareResult.Mark m = of(x, y, CompareRules.Polarity.HIGHER, false);
        if (m != null) {
            marks.put(CompareResult.POWER_LEVEL, m);
        }
    }

    /**
     * The text of the first kept line a rule emitted: its first translation argument if
     * it has one, else the whole line.
     */
    private static @Nullable String ruleText(TooltipModel model, String rule) {
        for (TooltipLine l : model.lines()) {
            // Only lines that are not dropped and have text are read; visibility is not checked
            // here, unlike main.
            if (l.drop() == null && rule.equals(l.ruleId()) && l.text() != null) {
                if (l.text().getContents() instanceof TranslatableContents tc && tc.getArgs().length > 0) {
                    // A Component argument is read as its string, and any other argument through
                    // String.valueOf.
                    return String.valueOf(tc.getArgs()[0] instanceof Component c ? c.getString() : tc.getArgs()[0]);
                }
                return l.text().getString();
            }
        }
        return null;
    }

    // ---- set bonuses -----------------------------------------------------------

    private static List<CompareResult.SetChange> sets(
            TooltipModel hovered, TooltipModel equipped, boolean replaces, Map<String, CompareResult.Mark> marks) {
        List<CompareResult.SetChange> out = new java.util.ArrayList<>();

        TooltipLine hs = setLine(hovered);
        TooltipLine es = setLine(equipped);
        String hk = hs != null ? hs.ident().key() : null;
        String ek = es != null ? es.ident().key() : null;

        if (hs != null && hs.payload() instanceof Payload.SetBonus p) {
            // The set line's value, cast to an int, is the count of pieces already counted for
            // this set.
            int before = (int) hs.ident().value();
            // Replacing within the same set swaps one piece for another: count unchanged.
            int after = before + 1 - (replaces && hk.equals(ek) ? 1 : 0);
            if (after != before) {
                List<TooltipLine> gained = bonuses(hovered, hk, before, after);
                for (TooltipLine g : gained) {
                    // Newly reached bonus lines are marked NEW in the shared marks map, so the
                    // hovered tooltip highlights them.
                    marks.put(g.ident().key(), new CompareResult.Mark(CompareResult.Change.NEW, null, true));
                }
                // after is capped at total only for display; the bonus lookup above uses the
                // uncapped count.
                out.add(new CompareResult.SetChange(hk, p.name(), before, Math.min(after, p.total()),
                        p.total(), true, gained, List.of()));
            }
        }
        // The equipped set loses a piece only on replacement and only when it differs from the
        // hovered item's set; a null hk never equals a key, so this also applies when the hovered
        // item has no set.
        if (replaces && es != null && !es.ident().key().equals(hk) && es.payload() instanceof Payload.SetBonus p) {
            int before = (int) es.ident().value();
            // Clamped at 0, and the lost bonuses are found by swapping the bounds: the thresholds
            // in (after, before].
            int after = Math.max(0, before - 1);
            out.add(new CompareResult.SetChange(ek, p.name(), before, after, p.total(), false,
                    List.of(), bonuses(equipped, ek, after, before)));
        }
        return out;
    }

    private static @Nullable TooltipLine setLine(TooltipModel model) {
        for (TooltipLine l : model.lines()) {
            if (main(l) && l.ident() != null && l.ident().key().startsWith("set:")
                    && l.payload() instanceof Payload.SetBonus) {
                return l;
            }
        }
        return null;
    }

    /** Bonus thresholds crossed when the active count rises from {@code from} to {@code to}. */
    private static List<TooltipLine> bonuses(TooltipModel model, String setKey, int from, int to) {
        // For example, "set:S" gives the prefix "set_bonus:S#".
        String prefix = "set_bonus:" + setKey.substring("set:".length()) + "#";
        List<TooltipLine> out = new java.util.ArrayList<>();
        for (TooltipLine l : model.lines()) {
            if (!main(l) || l.ident() == null || !l.ident().key().startsWith(prefix)) {
                continue;
            }
            double n = l.ident().value();
            // The lower bound is exclusive and the upper inclusive, so going from 2 to 3 includes
            // a threshold of 3 but not one of 2.
            if (n > from && n <= to) {
                out.add(l);
            }
        }
        return out;
    }
}
