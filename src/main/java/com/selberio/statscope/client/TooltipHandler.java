/*
 * Replaces the vanilla attribute block of equipment tooltips on the client with a tooltip built
 * from a model and drawn as either a hybrid or a text view. The flow has three steps. The skip
 * hook records which modifiers other listeners already hid (PENDING) and skips the attribute
 * block. The add hook puts a marker line where that block was. The gather hook sees the marker,
 * builds or fetches a cached Built and rewrites the element list after the title. Shared static
 * flags steer re-entrant gathers. partnerBuilding makes the gather hook hand its result to
 * partnerModel/partnerBuilt instead of editing the list, pinnedBuilding rewrites a pinned tooltip,
 * and bypass leaves everything untouched. Any failure is logged once and leaves the tooltip as it
 * was.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.client.render.FontMeasure;
import com.selberio.statscope.core.cache.TooltipCache;
import com.selberio.statscope.core.compare.CompareResult;
import com.selberio.statscope.core.compare.CompareText;
import com.selberio.statscope.core.compare.CompareView;
import com.selberio.statscope.core.compare.Comparison;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.view.TextView;
import com.selberio.statscope.core.view.hybrid.HybridLayout;
import com.selberio.statscope.core.view.hybrid.HybridView;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.ClientTooltipFlag;
import net.neoforged.neoforge.client.event.AddAttributeTooltipsEvent;
import net.neoforged.neoforge.client.event.GatherSkippedAttributeTooltipsEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

import org.jetbrains.annotations.Nullable;

/**
 * The tooltip pipeline: skip vanilla's attribute block, leave a marker line in its place, build the model (cached on
 * content) and render the text or hybrid view into the component list. On failure the tooltip stays as it is.
 */
public final class TooltipHandler {

    /**
     * Translation key of the marker line. containsMarker looks for this exact key to tell that the
     * attribute block of the gathered list was taken over.
     */
    public static final String MARKER_KEY = "item.modifiers.statscope";
    /**
     * Lifetime of cache entries whose model depends on the player or that carry a comparison, so
     * they are rebuilt soon after equipment changes. Other entries are put with -1.
     */
    private static final long PLAYER_TTL_MS = 750L;

    /**
     * A built tooltip. Nullable fields are the presence checks: {@code layout} is the hybrid frame (null when the text
     * view rendered), {@code compare} the comparison view (null outside compare mode).
     */
    public record Built(
            TooltipModel model,
            List<Either<FormattedText, TooltipComponent>> elements,
            @Nullable HybridLayout layout,
            @Nullable CompareView compare,
            @Nullable ComparePartners.Result partners) {}

    /**
     * Main cache for hovered and pinned tooltips. The key built in onGather is its only lookup,
     * and CACHE.generation() is part of that key.
     */
    private static final TooltipCache<Built> CACHE = new TooltipCache<>(64, System::currentTimeMillis);
    /**
     * Separate cache for partner tooltips built for comparison, keyed with its own generation in
     * partnerBuilt.
     */
    private static final TooltipCache<Built> PARTNERS = new TooltipCache<>(32, System::currentTimeMillis);
    /**
     * Non-null only while partnerBuilt re-enters the gather hook for this stack. onGather then
     * ignores every other stack and stores its result in partnerBuilt instead of changing the
     * list.
     */
    private static @Nullable ItemStack partnerBuilding;
    private static @Nullable Built partnerBuilt;
    /**
     * Total time and count of partner builds, added to only on a cache miss that produced a
     * result.
     */
    static long partnerNanos;
    static long partnerCount;
    /**
     * The stack whose last build was a side-by-side comparison, compared by identity in
     * sideBySideFor, and that build.
     */
    private static @Nullable ItemStack sideStack;
    private static @Nullable Built sideBuilt;
    /**
     * Skip sets recorded per stack in the skip hook and read back by pendingSkips. Keyed by
     * identity so the same stack object passing through the events finds its entry. Cleared as a
     * whole once it holds more than 16 entries.
     */
    private static final Map<ItemStack, AttributeReader.Skips> PENDING = new IdentityHashMap<>();
    /**
     * Cache keys whose hybrid layout failed. Builds for these keys go straight to the text view
     * until invalidate or the size cap clears the set.
     */
    private static final java.util.Set<TooltipCache.Key> FAILED = new java.util.HashSet<>();
    /**
     * Set by the HIGHEST AddAttributeTooltips listener and cleared at LOWEST. A skip event for the
     * same stack arriving in between is ignored, so the attribute lines being added aren't taken
     * over a second time.
     */
    private static @Nullable ItemStack insideAddAttributes;
    /**
     * True only inside pinnedComponents. It turns off comparison, adds bit 32 to the cache key and
     * makes onGather replace everything after the title.
     */
    private static boolean pinnedBuilding;
    /**
     * When true, all three hooks and pinnedComponents leave tooltips alone. The gather hook only
     * copies the list into lastBypassElements.
     */
    static boolean bypass;
    /** The last tooltip built for a top-level tooltip. */
    static @Nullable Built lastBuilt;
    /** The original elements of the last tooltip gathered while bypassed. */
    static @Nullable List<Either<FormattedText, TooltipComponent>> lastBypassElements;
    /**
     * Total time and count of main tooltip builds that missed the cache.
     */
    static long buildNanos;
    static long buildCount;
    /**
     * Status note shown at the front of the hint line until flashUntil, a wall-clock time in
     * milliseconds.
     */
    private static @Nullable Component flash;
    private static long flashUntil;
    private static final long FLASH_MS = 2000L;

    private TooltipHandler() {}

    /**
     * Listeners go on the NeoForge event bus and don't receive cancelled events. Must be called
     * once, since each call adds the listeners again.
     */
    static void register() {
        // The skip and marker hooks run last; the HIGHEST listener notes the stack whose attribute lines are added.

        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST, false, GatherSkippedAttributeTooltipsEvent.class, TooltipHandler::onGatherSkipped);
        // Runs before any other AddAttributeTooltips listener, so insideAddAttributes is set for
        // the whole time the attribute lines of this stack are added.
        NeoForge.EVENT_BUS.addListener(
                EventPriority.HIGHEST, false, AddAttributeTooltipsEvent.class, e -> insideAddAttributes = e.getStack());
        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST, false, AddAttributeTooltipsEvent.class, TooltipHandler::onAddAttributes);
        NeoForge.EVENT_BUS.addListener(
                EventPriority.LOWEST, false, RenderTooltipEvent.GatherComponents.class, TooltipHandler::onGather);
    }

    /** Shows a status note in the tooltip's hint line for two seconds. */
    static void flash(Component note) {
        // Setting the note ends 2000 ms from now. Caches are invalidated because the hint line and
        // key bit 16 change.
        flash = note;
        flashUntil = System.currentTimeMillis() + FLASH_MS;
        invalidate();
    }

    /**
     * Drops every cached build, recorded skip set, side-by-side view and failed hybrid key, and
     * also resets the compare and equipment detection state. Called when anything a built tooltip
     * depends on may have changed.
     */
    public static void invalidate() {
        CACHE.invalidate();
        PARTNERS.invalidate();
        PENDING.clear();
        sideStack = null;
        sideBuilt = null;
        CompareSupport.invalidate();
        FAILED.clear();
        EquipmentDetector.invalidate();
        lastBuilt = null;
    }

    public static TooltipCache<Built> cache() {
        return CACHE;
    }

    // --- the three hooks -------------------------------------------------------------------

    private static void onGatherSkipped(GatherSkippedAttributeTooltipsEvent e) {
        try {
            AttributeTooltipContext ctx = e.getContext();
            ItemStack stack = e.getStack();
            // When another listener already skips every attribute line, there is nothing to take
            // over, and the skip event is left as it is.
            if (bypass || !StatscopeConfig.ENABLED.get() || e.isSkippingAll()) {
                return;
            }
            if (!Minecraft.getInstance().isSameThread()
                    || ctx.player() == null
                    || !(ctx.flag() instanceof ClientTooltipFlag)) {
                return; // only client tooltips shown to a player
            }
            // Identity check: a skip event raised while the same stack's attribute lines are being
            // added is left alone.
            if (insideAddAttributes == stack) return; // already inside the attribute lines of this stack
            EquipmentDetector.Equipment eq = EquipmentDetector.detect(stack);
            // Items that aren't detected as equipment keep vanilla attribute lines.
            if (eq == null) return;

            java.util.Set<net.minecraft.resources.ResourceLocation> exempt = new java.util.HashSet<>();
            // Modifier ids that an active compat provider exempts are kept out of the recorded
            // skip set below.
            for (CompatProvider p : CompatManager.active()) p.exemptSkippedIds(stack, exempt::add);

            java.util.Set<net.minecraft.resources.ResourceLocation> ids = new java.util.HashSet<>();
            java.util.Set<net.minecraft.world.entity.EquipmentSlotGroup> groups = new java.util.HashSet<>();
            // For each slot group, either the whole group is noted as already skipped, or each of
            // its modifiers skipped by another listener and not exempt is noted by id. Example: a
            // chest piece where only one modifier id was skipped records that one id and no
            // groups.
            for (var group : net.minecraft.world.entity.EquipmentSlotGroup.values()) {
                if (e.isSkipped(group)) groups.add(group); // the whole group is already skipped
                else
                    stack.forEachModifier(group, (attr, mod) -> {
                        if (e.isSkipped(mod.id()) && !exempt.contains(mod.id())) ids.add(mod.id());
                    });
            }
            // bounded: cleared when it grows too large
            if (PENDING.size() > 16) PENDING.clear();
            // Immutable snapshots, so the sets handed to the builder can't change after this event
            // ends.
            PENDING.put(stack, new AttributeReader.Skips(Set.copyOf(ids), Set.copyOf(groups)));

            if (eq.template().equals("jewelry")) {
                // jewelry skips every slot group one by one instead of everything
                for (var group : net.minecraft.world.entity.EquipmentSlotGroup.values()) e.skipGroup(group);
            } else {
                // Everything else hides the whole attribute block, which the built tooltip
                // replaces.
                e.setSkipAll(true);
            }
        } catch (Throwable t) {
            // An exception before the skip calls leaves vanilla attribute lines in place.
            failOnce(t);
        }
    }

    private static void onAddAttributes(AddAttributeTooltipsEvent e) {
        // Cleared before the early returns, so a stale stack never survives into the next skip
        // event.
        insideAddAttributes = null;
        AttributeTooltipContext ctx = e.getContext();
        if (!Minecraft.getInstance().isSameThread()
                || ctx.player() == null
                || !(ctx.flag() instanceof ClientTooltipFlag)) {
            return; // only client tooltips shown to a player get the marker
        }
        // Only stacks that the skip hook recorded get the marker, and none when the event says the
        // lines shouldn't show. Without the marker, onGather builds with takenOver false and no
        // skips.
        if (bypass || !PENDING.containsKey(e.getStack()) || !e.shouldShow()) return;
        // A translatable component, so containsMarker can find it by key regardless of language.
        e.addTooltipLines(Component.translatable(MARKER_KEY));
    }

    private static void onGather(RenderTooltipEvent.GatherComponents e) {
        List<Either<FormattedText, TooltipComponent>> list = e.getTooltipElements();
        if (bypass) {
            // bypassed: remember the original elements and leave the list untouched
            lastBypassElements = List.copyOf(list);
            return;
        }
        try {
            Minecraft mc = Minecraft.getInstance();
            Player player = mc.player;
            ItemStack stack = e.getItemStack();

            // set while a partner tooltip is being built
            boolean nested = partnerBuilding != null;
            // drop an expired flash note
            if (flash != null && System.currentTimeMillis() > flashUntil) {
                flash = null;
                CACHE.invalidate();
            }
            // Nested gathers for any stack other than the partner return before touching anything.
            if (nested && stack != partnerBuilding) return; // only the partner stack itself

            // At least two elements are needed: index 0 is the title kept in front of the built
            // elements.
            if (!StatscopeConfig.ENABLED.get() || player == null || stack.isEmpty() || list.size() < 2) return;

            // without a detected equipment type the tooltip stays untouched
            EquipmentDetector.Equipment eq = EquipmentDetector.detect(stack);
            if (eq == null) return;
            boolean takenOver = containsMarker(list);
            // Skip sets are only looked up when the marker shows that the attribute block was
            // taken over. Otherwise the builder gets null.
            AttributeReader.Skips skips = takenOver ? pendingSkips(stack) : null;

            boolean alt = StatscopeKeys.isDown(StatscopeKeys.ABILITIES);
            boolean ctrl = StatscopeKeys.isDown(StatscopeKeys.INFO);
            // The debug view is never shown in partner builds and needs both the config switch and
            // the key.
            boolean debug = !nested && StatscopeConfig.DEBUG_KEY.get() && StatscopeKeys.isDown(StatscopeKeys.DEBUG);
            boolean side = SideBySide.isDrawing();
            boolean advanced = mc.options.advancedItemTooltips;
            StyleDef style = RulesLoader.style();

            // no comparison inside partner or pinned builds
            CompareView.Mode mode = nested || pinnedBuilding ? CompareView.Mode.OFF : StatscopeConfig.compareMode();
            ComparePartners.Result partners = null;
            if (mode != CompareView.Mode.OFF && StatscopeKeys.isDown(StatscopeKeys.COMPARE)) {
                partners = ComparePartners.find(stack, eq, player);
                // A partner result that refers to the hovered stack itself counts as no
                // comparison.
                if (partners.self()) partners = null;
                CompareSupport.noteConflictsOnce();
            }
            // the cache key covers everything the built tooltip depends on
            int cmpState = partners == null ? 0 : 31 * (mode.ordinal() + 1) + partners.hash();
            // Key bits combine the pressed keys and states, e.g. alt held while side-by-side is
            // drawing gives 1 | 8 = 9. GUI scale is tied to the style id because the hybrid layout
            // measures text at that scale. The list size and takenOver flag separate tooltips
            // whose vanilla lines differ.
            TooltipCache.Key key = new TooltipCache.Key(
                    ItemStack.hashItemAndComponents(stack),
                    stack.getCount(),
                    (alt ? 1 : 0)
                            | (ctrl ? 2 : 0)
                            | (debug ? 4 : 0)
                            | (side ? 8 : 0)
                            | (flash != null ? 16 : 0)
                            | (pinnedBuilding ? 32 : 0),
                    advanced,
                    mc.options.languageCode,
                    RulesLoader.styleId() + "@" + mc.getWindow().getGuiScale(),
                    list.size(),
                    takenOver,
                    CACHE.generation(),
                    cmpState);
            Built built = CACHE.get(key);
            // A cached hybrid build whose layout reports failure is rebuilt once as a text view
            // from the same model and comparison. The key is remembered so later misses skip the
            // hybrid attempt.
            if (built != null && built.layout() != null && built.layout().failed()) {
                // the hybrid layout failed: use the text view for this key from now on
                if (FAILED.size() > 256) FAILED.clear();
                FAILED.add(key);
                built = textView(built.model(), style, alt, ctrl, built.compare(), debug, side, !pinnedBuilding);
                CACHE.put(key, built, built.model().playerDependent() || built.compare() != null ? PLAYER_TTL_MS : -1);
            }
            if (built == null) {
                long t0 = System.nanoTime();
                TooltipFlag flag = advanced
                        ? net.minecraft.world.item.TooltipFlag.Default.ADVANCED
                        : net.minecraft.world.item.TooltipFlag.Default.NORMAL;
                // The model is built from the vanilla lines, the recorded skips, the player and
                // the current flag. This is the costly step that the cache avoids.
                TooltipModel model = TooltipBuilder.build(stack, eq, list, skips, player, flag, alt, ctrl, style);
                CompareView cv = partners != null ? compareView(model, partners, mode, stack) : null;
                // the hybrid view, unless section labels are on or it failed for this key before
                if (style.hybrid() && !StatscopeConfig.SHOW_SECTION_LABELS.get() && !FAILED.contains(key)) {
                    try {
                        HybridView.Options opt = new HybridView.Options(
                                alt,
                                ctrl,
                                !side ? hintLine(model, style, !pinnedBuilding) : null,
                                headerWidth(stack, list.get(0), mc.font),
                                mc.getWindow().getGuiScale(),
                                cv,
                                debug ? TooltipHandler.DEBUG_INFO : null,
                                HeaderSupport.active(),
                                headerInset(stack));
                        HybridView.Result result = HybridView.build(model, style, opt, new FontMeasure(mc.font));
                        built = new Built(model, List.copyOf(result.elements()), result.layout(), cv, partners);
                    } catch (Throwable t) {
                        // The exception is logged once per message and built stays null, so the
                        // text view below takes over.
                        hybridFailed(t); // the text view follows below
                    }
                }
                if (built == null) {
                    built = textView(model, style, alt, ctrl, cv, debug, side, !pinnedBuilding);
                }
                // Cached with the short lifetime when the model depends on the player or a
                // comparison is shown.
                CACHE.put(key, built, model.playerDependent() || cv != null ? PLAYER_TTL_MS : -1);
                buildNanos += System.nanoTime() - t0;
                buildCount += 1;
            }
            if (nested) {
                // A nested build returns its result through partnerBuilt and leaves the partner's
                // element list unchanged.
                partnerBuilt = built;
                return;
            }

            List<Either<FormattedText, TooltipComponent>> elements = built.elements();
            if (built.layout() == null) {
                // Text-view elements are wrapped at their separators, using the title line as
                // reference. Hybrid elements come from their own layout and are used as built.
                elements = TextWrap.atSeparators(elements, list.get(0), e, mc);
            }
            if (pinnedBuilding) {
                // keep the title line, replace the rest
                list.subList(1, list.size()).clear();
                list.addAll(elements);
                return;
            }
            // remember the side-by-side view for this stack
            if (built.compare() != null && built.compare().mode() == CompareView.Mode.SIDE_BY_SIDE
                    && built.partners() != null) {
                sideStack = stack;
                sideBuilt = built;
            } else if (stack == sideStack) {
                sideStack = null;
                sideBuilt = null;
            }
            lastBuilt = built;
            Either<FormattedText, TooltipComponent> head = list.get(0); // keep the title line
            // The list is rebuilt as the title followed by the built elements.
            list.clear();
            list.add(head);
            list.addAll(elements);
        } catch (Throwable t) {
            failOnce(t);
        }
    }

    /**
     * Builds the text view and wraps it as a Built with no hybrid layout and no partners.
     */
    private static Built textView(
            TooltipModel model,
            StyleDef style,
            boolean alt,
            boolean ctrl,
            @Nullable CompareView cv,
            boolean debug,
            boolean side,
            boolean compareHint) {
        TextView.Options opt = new TextView.Options(
                alt,
                ctrl,
                StatscopeConfig.SHOW_SECTION_LABELS.get(),
                !side ? hintLine(model, style, compareHint) : null,
                cv,
                debug ? TooltipHandler.DEBUG_INFO : null);
        // The element list is copied into an immutable list, so cached Builts share nothing
        // mutable with the event lists.
        return new Built(model, List.copyOf(TextView.build(model, style, opt)), null, cv, null);
    }

    /** Debug lookups into the loaded rules, shared by both views. */
    static final com.selberio.statscope.core.view.DebugInfo DEBUG_INFO =
            new com.selberio.statscope.core.view.DebugInfo() {
                @Override
                public @Nullable String fileOf(String ruleId) {
                    return RulesLoader.rules().fileOf(ruleId);
                }

                @Override
                public @Nullable String replacedBy(String ruleId) {
                    var rule = RulesLoader.rules().rule(ruleId);
                    return rule == null ? null : rule.replacedBy().orElse(null);
                }
            };

    /** Compares the model with the main partner and adds a note for each further partner. */
    private static CompareView compareView(
            TooltipModel model, ComparePartners.Result partners, CompareView.Mode mode, ItemStack hovered) {
        // Without a main partner, or when that partner's model can't be built, the view shows no
        // comparison for this mode.
        ComparePartners.Partner main = partners.main();
        if (main == null) return CompareView.nothing(mode);
        TooltipModel pm = partnerModel(main.stack());
        if (pm == null) return CompareView.nothing(mode);
        // The main comparison passes on whether the hovered item replaces the partner. Each stat's
        // polarity comes from CompareSupport.
        CompareResult result = Comparison.compare(model, pm, partners.replaces(), CompareSupport::polarity);
        List<Component> notes = new ArrayList<>();
        twoHandedNotes(hovered, main, notes);
        // the further partners get a short note each
        for (int i = 1; i < partners.partners().size(); i++) {
            ComparePartners.Partner other = partners.partners().get(i);
            TooltipModel otherModel = partnerModel(other.stack());
            if (otherModel == null) continue;
            CompareResult otherResult = Comparison.compare(model, otherModel, false, CompareSupport::polarity);
            StyleDef compareStyle = RulesLoader.style();
            notes.add(CompareText.also(
                    partnerName(other.stack()),
                    otherResult,
                    compareStyle.compare(),
                    Style.EMPTY.withColor(compareStyle.hybrid()
                            ? compareStyle.hybridColors().status()
                            : compareStyle.colors().dim())));
        }
        return new CompareView(mode, result, partnerName(main.stack()), partners.replaces(), List.copyOf(notes));
    }

    /** Notes on how a two-handed weapon affects the held offhand item. */
    private static void twoHandedNotes(ItemStack hovered, ComparePartners.Partner main, List<Component> notes) {
        // Nothing is added without a player or with an empty offhand.
        Player player = Minecraft.getInstance().player;
        if (player == null) return;
        ItemStack off = player.getInventory().offhand.get(0);
        if (off.isEmpty()) return;
        StyleDef.Compare c = RulesLoader.style().compare();
        // For a mainhand partner, a note appears only when exactly one of the two items is
        // two-handed. Hovering a two-handed weapon over a one-handed one blocks the offhand item,
        // shown in the worse colour. The reverse frees it, shown in the better colour.
        if ("mainhand".equals(main.slot())) {
            boolean hoveredTwoHanded = twoHanded(hovered), mainTwoHanded = twoHanded(main.stack());
            if (hoveredTwoHanded && !mainTwoHanded) {
                notes.add(Component.translatable("statscope.compare.twohanded.blocks", partnerName(off))
                        .withStyle(Style.EMPTY.withColor(c.worse())));
            } else if (!hoveredTwoHanded && mainTwoHanded) {
                notes.add(Component.translatable("statscope.compare.twohanded.frees", partnerName(off))
                        .withStyle(Style.EMPTY.withColor(c.better())));
            }
        } else if ("offhand".equals(main.slot()) && twoHanded(player.getInventory().getSelected())) {
            notes.add(Component.translatable("statscope.compare.twohanded.blocked")
                    .withStyle(Style.EMPTY.withColor(c.worse())));
        }
    }

    /**
     * The first active provider that reports a weapon range decides. With none, the item counts as
     * one-handed.
     */
    private static boolean twoHanded(ItemStack s) {
        for (CompatProvider p : CompatManager.active()) {
            CompatProvider.WeaponRange r = p.weaponRange(s);
            if (r != null) return r.twoHanded();
        }
        return false;
    }

    /** The side-by-side view built for this stack, or null. */
    static @Nullable Built sideBySideFor(ItemStack stack) {
        // Identity match only, so an equal copy of the stack gets null.
        return stack == sideStack ? sideBuilt : null;
    }

    /** The item name in its rarity style. */
    static Component partnerName(ItemStack s) {
        // The hover name is wrapped in an empty component so the rarity style applies without
        // changing the item's own name component.
        return Component.empty().append(s.getHoverName()).withStyle(s.getRarity().getStyleModifier());
    }

    /** The model of a partner stack, built through the tooltip pipeline. */
    static @Nullable TooltipModel partnerModel(ItemStack p) {
        Built b = partnerBuilt(p);
        return b == null ? null : b.model();
    }

    /** Like {@link #partnerModel}, but with the partner tooltip view, cached on content. */
    static @Nullable Built partnerBuilt(ItemStack p) {
        Minecraft mc = Minecraft.getInstance();
        boolean alt = StatscopeKeys.isDown(StatscopeKeys.ABILITIES);
        boolean ctrl = StatscopeKeys.isDown(StatscopeKeys.INFO);
        // Partner keys hold only the alt and ctrl bits, list size 0, takenOver true and compare
        // state 1. They share the style, scale and language parts with the main key but live in
        // their own cache.
        var key = new TooltipCache.Key(
                ItemStack.hashItemAndComponents(p),
                p.getCount(),
                (alt ? 1 : 0) | (ctrl ? 2 : 0),
                mc.options.advancedItemTooltips,
                mc.options.languageCode,
                RulesLoader.styleId() + "@" + mc.getWindow().getGuiScale(),
                0,
                true,
                PARTNERS.generation(),
                1);
        Built built = PARTNERS.get(key);
        if (built != null) return built;

        long t0 = System.nanoTime();
        // Gathers the partner's tooltip through the normal hooks. The gather hook sees
        // partnerBuilding and stores its build in partnerBuilt.
        List<Component> lines = Screen.getTooltipFromItem(mc, p);
        partnerBuilding = p;
        partnerBuilt = null;
        try {
            ClientHooks.gatherTooltipComponents(
                    p,
                    lines,
                    p.getTooltipImage(),
                    0,
                    mc.getWindow().getGuiScaledWidth(),
                    mc.getWindow().getGuiScaledHeight(),
                    mc.font);
        } finally {
            // Cleared in finally, so an exception during the gather doesn't leave later gathers in
            // nested mode.
            partnerBuilding = null;
        }
        built = partnerBuilt;
        partnerBuilt = null;
        // Null when the gather hook didn't build this stack, for example non-equipment. Nothing is
        // cached then, so the next call tries again.
        if (built == null) return null;
        PARTNERS.put(key, built, PLAYER_TTL_MS);
        // Timing counts only partner builds that produced a result.
        partnerNanos += System.nanoTime() - t0;
        partnerCount += 1;
        return built;
    }

    /**
     * Returns the tooltip components for a pinned tooltip of the item, or null when Statscope doesn't handle the
     * stack.
     */
    public static @Nullable List<ClientTooltipComponent> pinnedComponents(ItemStack stack, Font font, int width) {
        // Null means the caller should draw the tooltip without Statscope: bypassed, disabled, no
        // player, empty stack, off the client thread or not equipment.
        Minecraft mc = Minecraft.getInstance();
        if (bypass
                || !StatscopeConfig.ENABLED.get()
                || mc.player == null
                || stack.isEmpty()
                || !mc.isSameThread()) {
            return null;
        }
        if (EquipmentDetector.detect(stack) == null) return null;
        List<Component> lines = Screen.getTooltipFromItem(mc, stack);
        // Reset in finally, so a failing gather can't leave later hovered tooltips in pinned mode.
        pinnedBuilding = true; // so GatherComponents rewrites the list
        try {
            return ClientHooks.gatherTooltipComponents(
                    stack, lines, stack.getTooltipImage(), 0, width, mc.getWindow().getGuiScaledHeight(), font);
        } finally {
            pinnedBuilding = false;
        }
    }

    /** The largest header inset of the active compat providers. */
    private static int headerInset(ItemStack stack) {
        int inset = 0;
        // Starts from 0, so a negative inset from a provider never lowers the result.
        for (CompatProvider p : CompatManager.active()) inset = Math.max(inset, p.headerInset(stack));
        return inset;
    }

    /** The width of the header including the compat inset and any extra header text. */
    private static int headerWidth(
            ItemStack stack, Either<FormattedText, TooltipComponent> head, net.minecraft.client.gui.Font font) {
        // A title that is a component rather than text counts as width 0.
        int title = head.left().map(font::width).orElse(0);
        int inset = 0;
        net.minecraft.network.chat.Component extra = null;
        for (CompatProvider p : CompatManager.active()) {
            int i = p.headerInset(stack);
            // Providers with a negative inset are ignored. The extra header text comes from the
            // first provider that isn't. Example: title 80, inset 6 and extra text 100 wide give
            // max(86, 106) = 106.
            if (i >= 0) {
                inset = Math.max(inset, i);
                if (extra == null) extra = p.headerExtra(stack);
            }
        }
        int width = title + inset;
        if (extra != null) width = Math.max(width, font.width(extra) + inset);
        return width;
    }

    /**
     * Error texts of hybrid failures already logged, and the flag that silences failOnce after its
     * first log.
     */
    private static final java.util.Set<String> HYBRID_LOGGED = new java.util.HashSet<>();
    private static boolean failed;

    /**
     * Each error text is logged once, the stack once at debug level; the tooltip falls back to the text view.
     */
    private static void hybridFailed(Throwable t) {
        // HashSet.add returns false for a text seen before, so each distinct message is logged
        // once.
        if (HYBRID_LOGGED.add(t.toString())) {
            com.selberio.statscope.Statscope.LOGGER.error(
                    "Statscope: building the hybrid view failed, this tooltip uses the text view: {}", t.toString());
            com.selberio.statscope.Statscope.LOGGER.debug(
                    "Statscope: stack trace of the failed hybrid view", t);
        }
    }

    /** True when our marker line is in this list. */
    private static boolean containsMarker(List<Either<FormattedText, TooltipComponent>> elements) {
        for (Either<FormattedText, TooltipComponent> el : elements) {
            // Only text elements that are components with translatable contents are checked, so a
            // component element can't match.
            if (el.left().isPresent()
                    && el.left().get() instanceof Component c
                    && c.getContents() instanceof TranslatableContents tc
                    && tc.getKey().equals(MARKER_KEY)) {
                return true;
            }
        }
        return false;
    }

    private static AttributeReader.Skips pendingSkips(ItemStack stack) {
        // identity first, then any stack with the same item and components
        AttributeReader.Skips s = PENDING.get(stack);
        if (s != null) return s;
        for (var e : PENDING.entrySet()) {
            if (ItemStack.isSameItemSameComponents(e.getKey(), stack)) return e.getValue();
        }
        return AttributeReader.Skips.NONE;
    }

    // ---------- hints ----------

    /**
     * The hint line: while a flash note is active it leads, followed by the key hints. Null when there is nothing to
     * show.
     */
    private static @Nullable Component hintLine(TooltipModel model, StyleDef style, boolean compareHint) {
        Component hint = StatscopeConfig.KEY_HINT.get() ? keyHint(model, style, compareHint) : null;
        if (flash == null) return hint;
        // The flash note takes the accent colour. The key hints follow after a separator in the
        // status colour. If key hints are off or none apply, the line holds just the note.
        MutableComponent line = Component.empty()
                .append(Component.empty()
                        .append(flash)
                        .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())));
        if (hint != null) {
            line.append(Component.literal(" · ")
                            .withStyle(Style.EMPTY.withColor(style.hybridColors().status())))
                    .append(hint);
        }
        return line;
    }

    /** The key hints for the hidden sections and the compare key; null when none applies. */
    private static @Nullable Component keyHint(TooltipModel model, StyleDef style, boolean compareHint) {
        // At most three parts, joined with " · " in the order abilities, info, compare. Example: a
        // model with ALT content and a bound compare key gives two parts.
        List<Component> parts = new ArrayList<>(2);
        if (model.hasContent(Visibility.ALT)) {
            parts.add(Component.translatable("statscope.hint.abilities", keyName(StatscopeKeys.ABILITIES, style)));
        }
        if (model.hasContent(Visibility.CTRL)) {
            parts.add(Component.translatable("statscope.hint.info", keyName(StatscopeKeys.INFO, style)));
        }
        // the compare hint needs compare mode on, a compare partner for the template and a bound key
        if (compareHint
                && StatscopeConfig.compareMode() != com.selberio.statscope.core.compare.CompareView.Mode.OFF
                && RulesLoader.rules().compare().partner(model.template()) != null
                && !StatscopeKeys.COMPARE.isUnbound()) {
            parts.add(Component.translatable("statscope.hint.compare", keyName(StatscopeKeys.COMPARE, style)));
        }
        if (parts.isEmpty()) return null;
        MutableComponent line = Component.empty();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) line.append(" · ");
            line.append(parts.get(i));
        }
        // The whole line takes the hybrid status colour for hybrid styles and the hint colour
        // otherwise.
        return line.withStyle(
                Style.EMPTY.withColor(style.hybrid() ? style.hybridColors().status() : style.colors().hint()));
    }

    private static Component keyName(net.minecraft.client.KeyMapping mapping, StyleDef style) {
        // Short key names are used only in hybrid styles whose footer asks for them.
        return style.hybrid() && style.footer().shortKeyNames()
                ? StatscopeKeys.shortName(mapping)
                : StatscopeKeys.name(mapping);
    }

    /** Logs only the first failure, so a broken tooltip doesn't spam the log every frame. */
    private static void failOnce(Throwable t) {
        // invalidate leaves this flag set, so after the first logged failure later ones are
        // silent.
        if (failed) return;
        failed = true;
        com.selberio.statscope.Statscope.LOGGER.error(
                "Statscope: tooltip rebuild failed, the tooltip stays as it is: {}", t.toString(), t);
    }
}
