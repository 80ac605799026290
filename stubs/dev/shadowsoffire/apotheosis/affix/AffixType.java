// Stand-in for Apotheosis' AffixType: the kind of an affix, in display order.
package dev.shadowsoffire.apotheosis.affix;

import java.util.Locale;

public enum AffixType {
    STAT,
    BASIC_EFFECT,
    ABILITY;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
