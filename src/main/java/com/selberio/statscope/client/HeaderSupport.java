package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

/**
 * Optional support for Tooltip Overhaul: when its rating line handlers
 * ({@code statscope$hasRating} in {@code RenderUtils} and {@code statscope$ratingText} in
 * {@code TextUtils}) are present, the rarity tier of equipment can show in that line.
 *
 * <p>Tooltip Overhaul is fully optional: if it is not loaded, or a handler is missing,
 * active stays false and the rarity tier sits in the type line.
 */
public final class HeaderSupport {

    /** Tooltip Overhaul classes and the handler names that must exist in them. */
    private static final String[][] TARGETS = {
            {"dev.xylonity.tooltipoverhaul.client.util.RenderUtils", "statscope$hasRating"},
            {"dev.xylonity.tooltipoverhaul.client.util.TextUtils", "statscope$ratingText"},
    };

    /**
     * available stays false until detection finds every handler.
     */
    private static boolean available;
    private static boolean checked;

    private HeaderSupport() {
    }

    /** Whether rating injection and rarity in the header are both live. */
    public static boolean active() {
        // Cheap test without the lock; check is synchronized and tests again.
        if (!checked) {
            check();
        }
        // The config value is read on every call, so switching rarityInHeader needs no new
        // detection.
        return available && StatscopeConfig.rarityInHeader();
    }

    /** Detects once whether Tooltip Overhaul and its handlers are present, and logs the outcome. */
    static synchronized void check() {
        if (checked) {
            return;
        }
        // Set before the work, so a failure below is not retried on the next call.
        checked = true;
        // ModList.get() can be null before the mod list is built; that case counts as not loaded.
        if (ModList.get() == null || !ModList.get().isLoaded("tooltipoverhaul")) {
            Statscope.LOGGER.info("Statscope: Tooltip Overhaul is not loaded, the rarity tier stays in the type line");
            return;
        }
        try {
            boolean all = true;
            for (String[] t : TARGETS) {
                // &= evaluates every target even after a miss, so a missing later class still
                // throws into the catch below.
                all &= hasHandler(t[0], t[1]);
            }
            available = all;
            if (!all) {
                Statscope.LOGGER.warn("Statscope: could not reach Tooltip Overhaul's rating line"
                        + " (this version of Tooltip Overhaul is not supported); the rarity tier stays in the type line");
            } else if (!StatscopeConfig.RARITY_IN_HEADER.get()) {
                Statscope.LOGGER.info("Statscope: rarity in the head is switched off"
                        + " (config rarityInHeader), the tier stays in the type line");
            } else {
                Statscope.LOGGER.info("Statscope: the rarity tier of equipment shows in Tooltip Overhaul's rating line"
                        + " (config rarityInHeader)");
            }
            // Pinned tooltips are only reported; their handler does not affect available.
            if (!hasHandler("dev.xylonity.tooltipoverhaul.client.render.PinnedTooltipState",
                    "statscope$pinnedComponents")) {
                Statscope.LOGGER.warn("Statscope: could not reach Tooltip Overhaul's pinned tooltips;"
                        + " they keep Tooltip Overhaul's raw lines");
            }
        } catch (Throwable t) {
            // Throwable also covers linkage errors that loading a foreign class can raise.
            available = false;
            Statscope.LOGGER.warn("Statscope: could not reach Tooltip Overhaul's rating line ({});"
                    + " the rarity tier stays in the type line", t.toString());
        }
    }

    /** Whether a declared method of the class contains the handler name. */
    private static boolean hasHandler(String cls, String name) throws ClassNotFoundException {
        for (Method m : Class.forName(cls).getDeclaredMethods()) {
            // contains rather than equals, so a method whose name only embeds the handler name
            // also counts.
            if (m.getName().contains(name)) {
                return true;
            }
        }
        return false;
    }
}
