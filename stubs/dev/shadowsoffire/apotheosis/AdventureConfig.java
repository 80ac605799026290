// Stand-in for Apotheosis' AdventureConfig: the config values other mods read.
package dev.shadowsoffire.apotheosis;

public final class AdventureConfig {

    /** "Enable Equipment Comparisons" in config/apotheosis/apotheosis.cfg. */
    public static boolean enableEquipmentCompare = true;

    private AdventureConfig() {
    }
}
