package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.compare.CompareRules;
import com.selberio.statscope.core.compare.CompareView;
import com.selberio.statscope.core.data.CompatProvider;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client-side helpers of the compare layer: polarity for attribute ids, the
 * compare-mode cycle hotkey, conflict notes about the compare key, and a
 * check of the Tooltip Overhaul comparison switch.
 */
public final class CompareSupport {

    private CompareSupport() {
    }

    /** Cached attribute id to polarity. */
    private static final Map<String, CompareRules.Polarity> POLARITY = new HashMap<>();
    private static boolean conflictsNoted;

    static void register() {
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Pre.class, e -> {
            if (StatscopeKeys.CYCLE_COMPARE.matches(e.getKeyCode(), e.getScanCode())) {
                cycleMode();
            }
        });
        // outside screens, clicks are consumed on the client tick
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            // The loop drains every press queued since the last tick. Each press advances the mode
            // by one step.
            while (StatscopeKeys.CYCLE_COMPARE.consumeClick()) {
                cycleMode();
            }
        });
    }

    static void invalidate() {
        POLARITY.clear();
    }

    public static CompareRules.Polarity polarity(String attributeId) {
        return POLARITY.computeIfAbsent(attributeId, id -> {
            // configured overrides win; otherwise the attribute's own style decides
            CompareRules.Polarity p = RulesLoader.rules().compare().polarityOf(id);
            if (p != null) {
                return p;
            }
            // An unparsable id or an unregistered attribute falls back to HIGHER.
            ResourceLocation rl = ResourceLocation.tryParse(id);
            Attribute a = rl == null ? null : BuiltInRegistries.ATTRIBUTE.get(rl);
            if (a == null) {
                return CompareRules.Polarity.HIGHER;
            }
            // The attribute's formatting for a positive amount decides. Red means a rise is bad,
            // so the result is LOWER; gray is treated as neutral.
            ChatFormatting f = a.getStyle(true);
            return f == ChatFormatting.RED ? CompareRules.Polarity.LOWER
                    : f == ChatFormatting.GRAY ? CompareRules.Polarity.NEUTRAL : CompareRules.Polarity.HIGHER;
        });
    }

    private static void cycleMode() {
        Minecraft mc = Minecraft.getInstance();
        if (!StatscopeConfig.COMPARE_PLAYER_SWITCH.get()) {
            // switching is locked by config: say so instead of doing nothing
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("statscope.compare.mode.locked"), true);
            }
            TooltipHandler.flash(Component.translatable("statscope.compare.mode.locked"));
            return;
        }
        CompareView.Mode next = StatscopeConfig.compareMode().next();
        StatscopeConfig.COMPARE_MODE.set(next.id());
        // Saving persists the new mode, so the choice survives a restart.
        StatscopeConfig.SPEC.save();
        // flash in the tooltip, and on the action bar for when no tooltip is open
        TooltipHandler.flash(Component.translatable("statscope.compare.mode.switched",
                Component.translatable("statscope.compare.mode." + next.id())));
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("statscope.compare.mode.switched",
                    Component.translatable("statscope.compare.mode." + next.id())), true);
        }
    }

    /**
     * Logs, once per session, each integration's note about a conflict with
     * our compare key.
     */
    static void noteConflictsOnce() {
        if (conflictsNoted) {
            return;
        }
        // The flag is set before the loop, so a provider that throws cannot cause the check to run
        // again.
        conflictsNoted = true;
        String ours = StatscopeKeys.COMPARE.saveString();
        for (CompatProvider p : CompatManager.active()) {
            // Each provider is checked on its own, so one failing check still lets the others
            // report.
            try {
                String note = p.compareConflict(ours);
                if (note != null) {
                    Statscope.LOGGER.warn("Statscope: {}", note);
                }
            } catch (Throwable t) {
                Statscope.LOGGER.debug("Statscope: compare key check of {} failed: {}", p.id(), t.toString());
            }
        }
    }

    /**
     * Logs whether the hook that switches off Tooltip Overhaul's own
     * comparison is present in its class.
     */
    static void checkTooltipOverhaul() {
        // ModList can be null before mod loading has set it up, so both calls are guarded.
        if (ModList.get() == null || !ModList.get().isLoaded("tooltipoverhaul")) {
            return;
        }
        try {
            // If the class is absent, Class.forName throws, and the catch below logs a warning
            // instead.
            Class<?> c = Class.forName("dev.xylonity.tooltipoverhaul.client.util.EquippedContextCalculator");
            boolean applied = false;
            for (Method m : c.getDeclaredMethods()) {
                // The name is matched by substring, since a merged mixin handler may carry a
                // generated prefix.
                if (m.getName().contains("statscope$blockCompare")) {
                    applied = true;
                }
            }
            if (applied) {
                Statscope.LOGGER.info("Statscope: Tooltip Overhaul's comparison is {} (config compare.disableTooltipOverhaulCompare)",
                        StatscopeConfig.DISABLE_TOOLTIP_OVERHAUL_COMPARE.get() ? "switched off" : "kept on");
            } else {
                // without the hook both comparisons keep running on the key
                Statscope.LOGGER.warn("Statscope: could not switch off Tooltip Overhaul's comparison "
                        + "(this version of Tooltip Overhaul is not supported); both comparisons "
                        + "show on the compare key");
            }
        } catch (Throwable t) {
            Statscope.LOGGER.warn("Statscope: could not switch off Tooltip Overhaul's comparison "
                    + "({}); both comparisons show on the compare key", t.toString());
        }
    }
}
