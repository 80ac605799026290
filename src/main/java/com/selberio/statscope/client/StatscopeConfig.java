/*
 * Declares the client config schema in a static initializer. Each public field is a handle into
 * SPEC under the key named in its define call. General keys sit at the top level, and the
 * comparison keys sit in a compare section. Three accessors wrap handles that tooltip code reads.
 * They swallow the IllegalStateException that get throws before the file is loaded, so callers get
 * a fixed fallback instead.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.compare.CompareView;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client config of Statscope. */
public final class StatscopeConfig {

    /**
     * Built last in the static block, after every value is defined; StatscopeClientSetup registers
     * it and compares against it by identity on reload.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Master switch: rarityInHeader and pinnedTooltips return false whenever it is off, but
     * compareMode does not consult it.
     */
    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * Holds the style id that StyleSupport.cycle writes back with set followed by SPEC.save.
     */
    public static final ModConfigSpec.ConfigValue<String> STYLE;
    public static final ModConfigSpec.BooleanValue STYLE_PLAYER_SWITCH;
    public static final ModConfigSpec.BooleanValue DEBUG_KEY;
    public static final ModConfigSpec.BooleanValue KEY_HINT;
    public static final ModConfigSpec.BooleanValue SHOW_SECTION_LABELS;
    /**
     * Stored as a plain string id; compareMode turns it into a CompareView.Mode.
     */
    public static final ModConfigSpec.ConfigValue<String> COMPARE_MODE;
    public static final ModConfigSpec.BooleanValue COMPARE_PLAYER_SWITCH;
    public static final ModConfigSpec.BooleanValue DISABLE_TOOLTIP_OVERHAUL_COMPARE;
    public static final ModConfigSpec.BooleanValue RARITY_IN_HEADER;
    public static final ModConfigSpec.BooleanValue PINNED_TOOLTIPS;

    static {
        // Each comment call attaches to the next define, and push and pop decide which section a
        // key lands in, so the order of these statements shapes the file.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        ENABLED = b.comment("Rebuild the tooltips of equipment into sections. When false, every tooltip stays as it is.")
                .define("enabled", true);
        STYLE = b.comment("Active style: the file name (without .json) of a style in assets/<namespace>/statscope/styles/",
                        "or config/statscope/styles/. Built in: hybrid, diablo, poe, vanilla_plus.")
                .define("style", "hybrid");
        STYLE_PLAYER_SWITCH = b.comment("Players may switch the style with the \"Tooltip: style\" key (not bound by default).",
                        "It cycles through every loaded style, your own ones in config/statscope/styles/ included.",
                        "Pack makers who want a fixed style set this to false.")
                .define("playerCanSwitchStyle", true);
        KEY_HINT = b.comment("Show the key hint ([Alt] Abilities · [Ctrl] Info) at the bottom of the tooltip.",
                        "The style file can hide it as well.")
                .define("keyHint", true);
        SHOW_SECTION_LABELS = b.comment("Test aid: show the section name in front of every section and the id of the rule",
                        "that placed a line behind every line.")
                .define("showSectionLabels", false);
        DEBUG_KEY = b.comment("The \"Tooltip: debug\" key (not bound by default): while it is held, the tooltip shows for every line",
                        "its section, the rule that placed it (id and file), its ident and the mod it comes from, and at the end the",
                        "lines that were dropped and why. Set to false to switch the key off.")
                .define("debugKey", true);
        RARITY_IN_HEADER = b
                .comment("Equipment: show the rarity tier with its stars right under the item name, in Tooltip Overhaul's",
                        "rating line (\"Legendary ★★★★★\"), also when Tooltip Overhaul's own rating is off. Each style can switch it off",
                        "(rarity.in_header). Without Tooltip Overhaul, or when false, the tier stays at the front of the type line.")
                .define("rarityInHeader", true);
        PINNED_TOOLTIPS = b
                .comment("Equipment: build Tooltip Overhaul's pinned tooltips like normal ones, so they show Statscope's",
                        "sections too. When false, pinned tooltips keep Tooltip Overhaul's raw lines.")
                .define("pinnedTooltips", true);

        // push opens the compare section, so the three keys below are stored as compare.mode,
        // compare.playerCanSwitchMode and compare.disableTooltipOverhaulCompare until the matching
        // pop.
        b.comment("Comparison with the equipped item (hold the compare key, left Shift by default, while hovering).").push("compare");
        COMPARE_MODE = b.comment("off: no comparison. compact: only the core stats with their difference and a summary.",
                        "inline: markers in every line (better, worse, new) and the lost entries. side_by_side: the equipped item's",
                        "tooltip next to the hovered one (falls back to inline when there is no room).")
                .defineInList("mode", "inline", new ArrayList<>(List.of("off", "compact", "inline", "side_by_side")));
        COMPARE_PLAYER_SWITCH = b.comment("Players may switch the mode with the \"Comparison mode\" key (not bound by default).",
                        "Pack makers who want a fixed mode set this to false.")
                .define("playerCanSwitchMode", true);
        DISABLE_TOOLTIP_OVERHAUL_COMPARE = b.comment("Switch off Tooltip Overhaul's own comparison, so only Statscope's shows.",
                        "When false, Tooltip Overhaul compares as before (both comparisons on the same key).")
                .define("disableTooltipOverhaulCompare", true);
        // Closes the compare section; any define added after this would land at the top level
        // again.
        b.pop();

        // Must follow every define: the fields are final and assigned only in this block, and
        // build fixes the spec's layout.
        SPEC = b.build();
    }

    private StatscopeConfig() {}

    /**
     * Needs both the master switch and its own flag, so enabled=false with rarityInHeader=true
     * still yields false; before loading, the caught exception also yields false.
     */
    public static boolean rarityInHeader() {
        try { return ENABLED.get() && RARITY_IN_HEADER.get(); } catch (IllegalStateException e) { return false; }
    }

    /** Statscope's own "Pinned tooltips" option, gated by the master switch.
     *  False while the config is not loaded yet. */
    public static boolean pinnedTooltips() {
        // Same guard as rarityInHeader: the && short-circuits, so PINNED_TOOLTIPS is not read at
        // all when enabled is false.
        try { return ENABLED.get() && PINNED_TOOLTIPS.get(); } catch (IllegalStateException e) { return false; }
    }

    /** The configured comparison mode; inline while the config is not loaded yet. */
    public static CompareView.Mode compareMode() {
        // Unlike the two accessors above, this ignores the enabled switch, so a loaded config
        // returns the stored mode even when tooltips are not rebuilt.
        try { return CompareView.Mode.byId(COMPARE_MODE.get()); } catch (IllegalStateException e) { return CompareView.Mode.INLINE; }
    }
}
