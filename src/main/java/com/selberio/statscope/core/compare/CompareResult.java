package com.selberio.statscope.core.compare;

import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;

import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Everything the compare view needs from one comparison. Marks are keyed by the line's
 * identity key (matching {@link com.selberio.statscope.core.model.TooltipLine#ident()
 * key}), never by display name or line position.
 */
public record CompareResult(
        Map<String, Mark> marks,
        Map<SectionId, List<Lost>> lost,
        List<SetChange> sets,
        /** Rolled-up counts, for the summary line. */
        int better, int worse, int added, int removed) {

    /**
     * A mark for one line: amount is the shown difference text and may be null or empty, up is
     * true when the hovered value is higher, and equipped optionally names what was compared
     * against.
     */
    public record Mark(Change change, @Nullable String amount, boolean up, @Nullable Component equipped) {
        public Mark(Change change, @Nullable String amount, boolean up) {
            this(change, amount, up, null);
        }
        /**
         * Records are immutable, so this returns a new mark that differs only in the equipped
         * note.
         */
        public Mark withEquipped(@Nullable Component c) {
            return new Mark(change, amount, up, c);
        }
    }

    public enum Change { BETTER, WORSE, CHANGED, NEW }

    /**
     * A line of the equipped item that the replacing item lacks. {@code detail} carries the
     * paragraph text line belonging to it, if there is one.
     */
    public record Lost(SectionId section, Component name, TooltipLine line, @Nullable TooltipLine detail) {}

    public record SetChange(
            String key,
            Component name,
            int before,
            int after,
            int total,
            /** True when this is the hovered item's set, false the equipped item's set
             * that the swap would break. */
            boolean ofHovered,
            /** Bonus lines that become active. */
            List<TooltipLine> gained,
            List<TooltipLine> lostBonus) {}

    /**
     * Holds only empty collections and zero counts, so isEmpty() is true for it.
     */
    public static final CompareResult NONE =
            new CompareResult(Map.of(), Map.of(), List.of(), 0, 0, 0, 0);

    /**
     * The dungeon power level carries no identity key of its own, so its mark lives under
     * this key, which {@link #markOf} derives from the line's rule id.
     */
    public static final String POWER_LEVEL = "rule:dungeon_difficulty_power_level";

    /** The mark for a line: by its identity key, or by its rule id when it has none. */
    public @Nullable Mark markOf(TooltipLine l) {
        // A line with an identity key is found only under that key. The rule-id fallback is used
        // only for lines that have no key.
        if (l.ident() != null) {
            return marks.get(l.ident().key());
        }
        return marks.get("rule:" + l.ruleId());
    }

    public boolean isEmpty() {
        // The counts are not checked here. Comparison only counts entries it also puts into marks
        // or lost, or that come with a set change.
        return marks.isEmpty() && lost.isEmpty() && sets.isEmpty();
    }
}
