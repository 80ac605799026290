/*
 * Enumerates the tooltip sections, each with a lower-case string id used for lookup, the lang key
 * and the codec.
 */
package com.selberio.statscope.core.model;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/** The fixed sections of a tooltip. */
public enum SectionId {
    TYPE("type"),
    CORE("core"),
    STATUS("status"),
    BASE("base"),
    AFFIXES("affixes"),
    RESISTANCES("resistances"),
    EFFECTS("effects"),
    LEGENDARY("legendary"),
    SOCKETS("sockets"),
    ENCHANTMENTS("enchantments"),
    SET_BONUS("set_bonus"),
    SPELLS("spells"),
    OTHER("other"),
    MALICE("malice"),
    FOOTER("footer"),
    ADVANCED("advanced");

    private final String id;

    SectionId(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Lang key for the section name. */
    public String langKey() {
        return "statscope.section." + id;
    }

    @Nullable
    public static SectionId byId(String id) {
        // Lower-casing with Locale.ROOT lets "SET_BONUS" and "set_bonus" both match; unknown ids
        // give null.
        String k = id.toLowerCase(Locale.ROOT);
        for (var s : values()) if (s.id.equals(k)) return s;
        return null;
    }

    /**
     * Unknown names become a DataResult error; encoding writes the id, so decode and encode
     * round-trip.
     */
    public static final Codec<SectionId> CODEC = Codec.STRING.comapFlatMap(
            s -> {
                var id = byId(s);
                return id == null ? DataResult.error(() -> "Unknown section: " + s) : DataResult.success(id);
            },
            SectionId::id);
}
