package com.selberio.statscope.core.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Pure helpers behind the line-level formatting options (affix groups, descriptions). */
public final class StatLines {
    private StatLines() {}

    /** One affix-section line: the lead part (gem or affix) plus its attachments. */
    public record GroupLine(AttributePart lead, List<AttributePart> parts, boolean gemOnly) {
        /** Summed over the parts. */
        public double amount() {
            double a = 0;
            // Includes attached gem parts, so the first line of a group can exceed its affix's own
            // amount.
            for (var p : parts) a += p.amount();
            return a;
        }
    }

    /**
     * Groups one attribute's affix parts: each affix gets its own line, the first line carrying
     * the gem parts (when {@code withGems}). Without affixes, the gems form a single gem-only line.
     */
    public static List<GroupLine> affixGroup(List<AttributePart> parts, boolean withGems) {
        var affixes = new ArrayList<AttributePart>();
        var gems = new ArrayList<AttributePart>();
        for (var p : parts) {
            // Parts other than AFFIX and GEM are ignored, and gems are also ignored when withGems
            // is false.
            if (p.kind() == AttributePart.Kind.AFFIX) affixes.add(p);
            else if (withGems && p.kind() == AttributePart.Kind.GEM) gems.add(p);
        }
        var out = new ArrayList<GroupLine>();
        if (affixes.isEmpty()) {
            // No affixes and no gems gives an empty list. A gem-only line leads with the first
            // gem.
            if (!gems.isEmpty()) out.add(new GroupLine(gems.get(0), List.copyOf(gems), true));
            return out;
        }
        for (int i = 0; i < affixes.size(); i++) {
            var lineParts = new ArrayList<AttributePart>();
            lineParts.add(affixes.get(i));
            // Gems attach only to the first affix line. Example: parts [A1, G1, A2] give the lines
            // [A1, G1] and [A2].
            if (i == 0) lineParts.addAll(gems);
            out.add(new GroupLine(affixes.get(i), List.copyOf(lineParts), false));
        }
        return out;
    }

    /**
     * Sorts affix-section lines: canonical attributes in the given order, the rest alphabetical,
     * then by operation and affix.
     */
    public static List<AffixGroup> sortAffixes(List<AffixGroup> groups, List<String> coreOrder) {
        // Sorts a copy; the given list is left unchanged.
        var sorted = new ArrayList<>(groups);
        // Attributes missing from coreOrder share one rank after all listed ones and are then
        // ordered by name.
        sorted.sort(Comparator.comparingInt((AffixGroup g) -> rank(g.attribute(), coreOrder))
                .thenComparing(AffixGroup::attribute)
                .thenComparingInt(AffixGroup::operation)
                .thenComparing(AffixGroup::affix));
        return sorted;
    }

    private static int rank(String attribute, List<String> coreOrder) {
        int i = coreOrder.indexOf(attribute);
        // Unlisted attributes rank at coreOrder.size(). With an empty coreOrder, every attribute
        // ranks 0.
        return i >= 0 ? i : coreOrder.size();
    }

    /** One affix-section line group. */
    public record AffixGroup(String attribute, int operation, String affix, String nameKey,
                             List<TooltipLine> lines) {}

    /**
     * Hands out description keys ({@code <nameKey>.desc}): each key at most once per instance,
     * and only when it is translated.
     */
    public static final class Descriptions {
        private final boolean enabled;
        private final Predicate<String> translated;
        private final Set<String> done = new HashSet<>();

        public Descriptions(boolean enabled, Predicate<String> translated) {
            this.enabled = enabled;
            this.translated = translated;
        }

        /** The description key to render, or null. */
        @Nullable
        public String take(@Nullable String nameKey) {
            // When disabled or given no name key, returns null and records nothing.
            if (!enabled || nameKey == null || nameKey.isEmpty()) return null;
            String key = nameKey + ".desc";
            // The key is recorded before the translation test, so an untranslated key is never
            // tested again either.
            if (!done.add(key)) return null;
            // Example: "affix.x" gives "affix.x.desc", returned only if that key is translated.
            return translated.test(key) ? key : null;
        }
    }

}
