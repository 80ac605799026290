// Stand-in for Tooltip Overhaul's TooltipsConfig: its client settings as static fields, at their defaults.
package dev.xylonity.tooltipoverhaul.config;

public final class TooltipsConfig {

    /** "classic", "compact" or "floating". */
    public static String TOOLTIP_LAYOUT = "classic";
    /** The rating (rarity) line in the tooltip's header. */
    public static boolean SHOW_RATING = true;
    /** No item icon in the header. */
    public static boolean DISABLE_ICON = false;
    /** The side panel (item preview) beside the tooltips of armor and of tiered items. */
    public static boolean ARMOR_ITEMS_RENDERER = true;
    public static boolean TIERED_ITEMS_RENDERER = true;
    /** The side panel's width in pixels. */
    public static int SECOND_PANEL_SIZE_X = 60;

    private TooltipsConfig() {
    }
}
