package com.selberio.statscope.core.compare;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * How the comparison currently shows: the user's mode, an optional computed result, the
 * partner's display name, and per-tooltip notices.
 */
public record CompareView(
        Mode mode,
        @Nullable CompareResult result,
        @Nullable Component partnerName,
        boolean replaced,
        /** Notices shown with the comparison. */
        List<Component> notes) {

    /** True for the modes that compare every section. */
    public boolean allSections() {
        // OFF and COMPACT do not compare every section.
        return mode == Mode.INLINE || mode == Mode.SIDE_BY_SIDE;
    }

    public static CompareView nothing(Mode mode) {
        return new CompareView(mode, null, null, false, List.of());
    }

    public enum Mode {
        OFF,
        COMPACT,
        INLINE,
        SIDE_BY_SIDE;

        public String id() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }

        public Mode next() {
            // This wraps around, so SIDE_BY_SIDE is followed by OFF.
            return values()[(ordinal() + 1) % values().length];
        }

        /**
         * Matching ignores case, and any unknown id falls back to INLINE instead of failing.
         */
        public static Mode byId(String s) {
            for (Mode m : values()) {
                if (m.id().equals(s.toLowerCase(java.util.Locale.ROOT))) {
                    return m;
                }
            }
            return INLINE;
        }
    }
}
