/*
 * Keeps the optional integrations and hands them out in a wrapped form. init walks a fixed table
 * of mod id and class name pairs, builds each provider whose mod is loaded through its no-argument
 * constructor, and stores it in a Guarded wrapper in a static list; a provider that cannot be
 * built is logged and left out. active returns the wrappers not yet marked failed, in table order.
 * The first throwable any call raises switches that one provider off, and later calls return
 * neutral defaults. Calls that feed a sink are buffered and replayed only after the provider
 * returns, so a throw partway through passes nothing on.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.style.StyleDef;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * The integration registry. Every integration is a CompatProvider, loaded
 * reflectively only when its mod is present and reached through this class.
 */
public final class CompatManager {

    private CompatManager() {
    }

    /** Mod id and provider class of each known integration, in query order. */
    private static final String[][] KNOWN = {
            { "bettercombat", "com.selberio.statscope.compat.bettercombat.BetterCombatCompat" },
            { "apotheosis", "com.selberio.statscope.compat.apotheosis.ApotheosisCompat" },
            { "spell_engine", "com.selberio.statscope.compat.spellengine.SpellEngineCompat" },
            { "spell_power", "com.selberio.statscope.compat.spellpower.SpellPowerCompat" },
            { "raritycore", "com.selberio.statscope.compat.raritycore.RarityCoreCompat" },
            { "dungeon_difficulty", "com.selberio.statscope.compat.dungeondifficulty.DungeonDifficultyCompat" },
            { "afterwear", "com.selberio.statscope.compat.afterwear.AfterwearCompat" },
            { "curios", "com.selberio.statscope.compat.curios.CuriosCompat" },
            { "tooltipoverhaul", "com.selberio.statscope.compat.tooltipoverhaul.TooltipOverhaulCompat" },
    };

    /**
     * Filled only by init, so active and describe return empty lists until it runs; init appends,
     * so it must run only once.
     */
    private static final List<Guarded> PROVIDERS = new ArrayList<>();

    /** Constructs every integration whose mod is present. */
    static void init() {
        for (String[] k : KNOWN) {
            // The provider class is looked up by name only after this check, so classes tied to an
            // absent mod are never loaded.
            if (ModList.get().isLoaded(k[0])) {
                try {
                    // A class that does not implement CompatProvider fails the cast, and that
                    // lands in the catch below like any other error.
                    CompatProvider p = (CompatProvider) Class.forName(k[1])
                            .getDeclaredConstructor().newInstance();
                    PROVIDERS.add(new Guarded(p));
                    Statscope.LOGGER.info("Statscope: integration for {} loaded", k[0]);
                } catch (Throwable t) {
                    Statscope.LOGGER.error("Statscope: integration for {} could not be loaded "
                            + "and stays off: {}", k[0], t.toString());
                }
            }
        }
    }

    /** The integrations still in service this session. */
    public static List<CompatProvider> active() {
        // Each call builds a new list; a list already handed out keeps a provider that fails
        // later, but that provider's calls then return their defaults.
        List<CompatProvider> out = new ArrayList<>(PROVIDERS.size());
        for (Guarded g : PROVIDERS) {
            if (!g.failed) {
                out.add(g);
            }
        }
        return out;
    }

    /** "id (active)" or "id (failed: ...)" per compat provider. */
    public static List<String> describe() {
        List<String> out = new ArrayList<>();
        for (Guarded g : PROVIDERS) {
            // For example curios (active), or the id followed by the recorded exception text when
            // failed.
            out.add(g.id() + (g.failed ? " (failed: " + g.failure + ")" : " (active)"));
        }
        return out;
    }

    /**
     * Wraps a provider so that a first unexpected error disables exactly that
     * provider for the rest of the session and is reported. Callbacks are
     * buffered and replayed only once the provider call completed: a provider
     * that throws midway must not leave half of its contribution in the
     * caller's sink.
     */
    private static final class Guarded implements CompatProvider {

        private final CompatProvider inner;
        /**
         * Volatile because fail writes it and every call reads it first, possibly from another
         * thread.
         */
        private volatile boolean failed;
        /**
         * Empty until fail records the first throwable's text for describe.
         */
        private String failure = "";

        Guarded(CompatProvider inner) {
            this.inner = inner;
        }

        private void fail(Throwable t) {
            // Only the first failure is recorded and logged; later throws, such as from concurrent
            // calls, are ignored.
            if (failed) {
                return;
            }
            failed = true;
            failure = t.toString();
            Statscope.LOGGER.error("Statscope: integration {} failed and is switched off for this "
                    + "session: {}", inner.id(), t.toString());
            // The full stack trace goes to debug only, so the error log keeps a single line per
            // failed integration.
            Statscope.LOGGER.debug("Statscope: stack trace of the failed integration {}", inner.id(), t);
        }

        @Override
        public String id() {
            return inner.id();
        }

        @Override
        @Nullable
        public String category(ItemStack stack) {
            // Every query method follows this pattern: a failed provider is skipped and the
            // method's neutral value is returned, here null.
            if (failed) {
                return null;
            }
            try {
                return inner.category(stack);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        public void describeModifiers(ItemStack stack, StyleDef style, ModifierSink sink) {
            if (failed) {
                return;
            }
            // Each callback becomes a deferred call to the real sink, kept in the order the
            // provider emitted it.
            List<Runnable> scratch = new ArrayList<>();
            try {
                inner.describeModifiers(stack, style, (kind, key, name, star, detail) ->
                        scratch.add(() -> sink.part(kind, key, name, star, detail)));
            } catch (Throwable t) {
                fail(t);
                return;
            }
            // Replay happens outside the try, so an exception from the caller's own sink is not
            // caught and does not disable the provider.
            scratch.forEach(Runnable::run);
        }

        @Override
        public void exemptSkippedIds(ItemStack stack, Consumer<ResourceLocation> out) {
            if (failed) {
                return;
            }
            // The ids are buffered directly and forwarded only after the provider finished without
            // throwing.
            List<ResourceLocation> scratch = new ArrayList<>();
            try {
                inner.exemptSkippedIds(stack, scratch::add);
            } catch (Throwable t) {
                fail(t);
                return;
            }
            scratch.forEach(out);
        }

        @Override
        @Nullable
        public Component itemKind(ItemStack stack) {
            if (failed) {
                return null;
            }
            try {
                return inner.itemKind(stack);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        public void spellSchools(SchoolSink sink) {
            if (failed) {
                return;
            }
            List<Runnable> scratch = new ArrayList<>();
            try {
                // School callbacks are deferred the same way, so a provider that throws after a
                // few schools contributes none.
                inner.spellSchools((attr, key) -> scratch.add(() -> sink.school(attr, key)));
            } catch (Throwable t) {
                fail(t);
                return;
            }
            scratch.forEach(Runnable::run);
        }

        @Override
        public void attributeGroups(ItemStack stack, Player player, GroupSink sink) {
            if (failed) {
                return;
            }
            List<Runnable> scratch = new ArrayList<>();
            try {
                // Group callbacks are deferred as well, so the caller gets either all of a
                // provider's groups or none.
                inner.attributeGroups(stack, player, (id, name, mods, source) ->
                        scratch.add(() -> sink.group(id, name, mods, source)));
            } catch (Throwable t) {
                fail(t);
                return;
            }
            scratch.forEach(Runnable::run);
        }

        @Override
        public void equippedSlots(ItemStack hovered, Player player, SlotSink sink) {
            if (failed) {
                return;
            }
            List<Runnable> scratch = new ArrayList<>();
            try {
                // ComparePartners relies on this buffering: a throw during slot reporting yields
                // no slots rather than a partial set.
                inner.equippedSlots(hovered, player,
                        (id, index, name, stack) -> scratch.add(() -> sink.slot(id, index, name, stack)));
            } catch (Throwable t) {
                fail(t);
                return;
            }
            scratch.forEach(Runnable::run);
        }

        @Override
        public int sidePanelWidth(ItemStack stack) {
            if (failed) {
                // Zero is the neutral width when the provider is off or throws.
                return 0;
            }
            try {
                return inner.sidePanelWidth(stack);
            } catch (Throwable t) {
                fail(t);
                return 0;
            }
        }

        @Override
        public void nestedTooltip(boolean begin) {
            if (failed) {
                return;
            }
            try {
                inner.nestedTooltip(begin);
            } catch (Throwable t) {
                // No value to return; the provider is just switched off.
                fail(t);
            }
        }

        @Override
        @Nullable
        public String compareConflict(String ourKey) {
            if (failed) {
                return null;
            }
            try {
                return inner.compareConflict(ourKey);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        @Nullable
        public WeaponRange weaponRange(ItemStack stack) {
            if (failed) {
                return null;
            }
            try {
                return inner.weaponRange(stack);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        public void enchantmentLevels(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup,
                LevelSink sink) {
            if (failed) {
                return;
            }
            List<Runnable> scratch = new ArrayList<>();
            try {
                // Enchantment level callbacks are deferred the same way as the other sinks.
                inner.enchantmentLevels(stack, lookup,
                        (e, added, source) -> scratch.add(() -> sink.level(e, added, source)));
            } catch (Throwable t) {
                fail(t);
                return;
            }
            scratch.forEach(Runnable::run);
        }

        @Override
        public int headerInset(ItemStack stack) {
            if (failed) {
                // This call returns -1, not 0, when the provider is off or throws.
                return -1;
            }
            try {
                return inner.headerInset(stack);
            } catch (Throwable t) {
                fail(t);
                return -1;
            }
        }

        @Override
        @Nullable
        public Component rarityWord(ItemStack stack) {
            if (failed) {
                return null;
            }
            try {
                return inner.rarityWord(stack);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        @Nullable
        public Component headerExtra(ItemStack stack) {
            if (failed) {
                return null;
            }
            try {
                return inner.headerExtra(stack);
            } catch (Throwable t) {
                fail(t);
                return null;
            }
        }

        @Override
        public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
            if (failed) {
                return;
            }
            // the provider writes into a scratch output, and only a clean run
            // is merged into the shared one
            DataOutput scratch = new DataOutput();
            try {
                inner.contribute(stack, ctx, scratch);
            } catch (Throwable t) {
                fail(t);
                return;
            }
            // Only a run that finished without throwing reaches here, and the scratch output is
            // copied into the shared one part by part.
            scratch.lines().forEach(out::add);
            scratch.activeSources().forEach(out::activate);
            scratch.typeParts().forEach(p -> out.typePart(p.part(), p.requiresRule()));
            // Rarity is copied only when the provider set one, so an unset value leaves any
            // earlier rarity in the shared output.
            if (scratch.rarity() != null) {
                out.rarity(scratch.rarity());
            }
            // The player-dependent flag can only be raised by the merge, never cleared.
            if (scratch.isPlayerDependent()) {
                out.playerDependent();
            }
            // A negative power level is not copied, so the shared output keeps whatever level it
            // already had.
            if (scratch.powerLevel() >= 0) {
                out.powerLevel(scratch.powerLevel());
            }
        }
    }
}
