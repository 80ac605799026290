/*
 * Lists input-dependent visibility modes, each with a string id; shown() maps the current alt and
 * ctrl state to whether a line renders.
 */
package com.selberio.statscope.core.model;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

/** Input-dependent rendering of a line (hold ctrl for more, hide on alt, …). */
public enum Visibility {
    ALWAYS("always"),
    ALT("alt"),
    CTRL("ctrl"),
    NO_CTRL("no_ctrl"),
    NO_ALT("no_alt"),
    OFF("off");

    private final String id;

    Visibility(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /**
     * For example, with ctrl held NO_CTRL gives false and CTRL gives true, while OFF is false for
     * every input.
     */
    public boolean shown(boolean alt, boolean ctrl) {
        return switch (this) {
            case ALWAYS -> true;
            case ALT -> alt;
            case CTRL -> ctrl;
            case NO_CTRL -> !ctrl;
            case NO_ALT -> !alt;
            case OFF -> false;
        };
    }

    public static final Codec<Visibility> CODEC = Codec.STRING.comapFlatMap(
            s -> {
                // The input is lower-cased per comparison, so "CTRL" matches; an unknown value
                // gives an error, and encoding writes the id.
                for (var v : values()) if (v.id.equals(s.toLowerCase(Locale.ROOT))) return DataResult.success(v);
                return DataResult.error(() -> "Unknown visibility: " + s);
            },
            Visibility::id);
}
