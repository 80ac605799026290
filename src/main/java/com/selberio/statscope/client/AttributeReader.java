/*
 * Builds the attribute section of an item tooltip and writes it into the DataOutput. `read` first
 * collects part descriptions (enchantment owners, then compat providers) and modifier groups
 * (vanilla slot groups, then provider groups), with skipped ids and groups removed.
 * `readAttribute` turns each attribute of each group into total lines (`Built`) and affix line
 * groups; part descriptions are matched to modifier ids by longest prefix, and enchantment damage
 * shares are taken from a shared list. Enchantment-only totals are then folded into matching
 * totals, and held interaction-range totals are replaced by an Attack Range line. Core lines come
 * next, then base lines, sorted affix lines and, above power level one, a power factor line.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.compare.Numbers;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.enchant.AttackRange;
import com.selberio.statscope.core.enchant.Totals;
import com.selberio.statscope.core.model.AttributeEntry;
import com.selberio.statscope.core.model.AttributePart;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.StatLines;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.rules.CorePick;
import com.selberio.statscope.core.rules.CoreStatSpec;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.text.Glyphs;
import com.selberio.statscope.core.text.Texts;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.neoforge.common.util.AttributeUtil;

import org.jetbrains.annotations.Nullable;

/// Attribute lines of an item: one total line per attribute and operation, with a breakdown of
/// its parts, plus separate affix and gem lines.
public final class AttributeReader {
    /// Slot groups and modifier ids left out of the reading.
    public record Skips(Set<ResourceLocation> ids, Set<EquipmentSlotGroup> groups) {
        /**
         * Empty sets, so nothing is left out of the reading.
         */
        public static final Skips NONE = new Skips(Set.of(), Set.of());
    }

    /**
     * Matched against a modifier id by prefix in `part` and `descOf`; kind, label and star go onto
     * the part, and info becomes a CTRL line under affix lines.
     */
    private record PartDesc(AttributePart.Kind kind, String prefix, @Nullable Component label, boolean star,
            @Nullable Component info) {}

    /// A finished total line; entry for the body, info for a prepared breakdown.
    private record Built(Holder<Attribute> attr, AttributeEntry entry, MutableComponent text, Component value,
            double addBase, double entityBase, boolean baseLine, @Nullable Component info,
            @Nullable String nameKey) {
        /**
         * Leaves info and nameKey null, so `addTotal` derives the breakdown from the parts and
         * looks up the description under the attribute's own description id.
         */
        Built(Holder<Attribute> attr, AttributeEntry entry, MutableComponent text, Component value, double addBase,
                double entityBase, boolean baseLine) {
            this(attr, entry, text, value, addBase, entityBase, baseLine, null, null);
        }
    }

    /**
     * Groups holds the held slot group ids whose interaction range totals give way to the Attack
     * Range line; modifiers holds the nonzero interaction range modifiers found in those groups.
     */
    private record Range(AttackRange.Result result, Set<String> groups, List<AttributeModifier> modifiers,
            @Nullable Component weaponName) {}

    /// Slot groups that count as held.
    private static final Set<String> HELD = Set.of("mainhand", "hand", "any");

    /// Translation key of the Attack Range name.
    public static final String ATTACK_RANGE_KEY = "attribute.name.generic.attack_range";

    /// Source id activated when the Attack Range line is shown.
    public static final String RANGE_SOURCE = "bettercombat:range";

    /**
     * Source is only set for provider groups and is activated on the output once the group yields
     * at least one line; vanilla groups keep it null.
     */
    private record Group(String id, @Nullable Component slotName, Multimap<Holder<Attribute>, AttributeModifier> mods,
            @Nullable String source) {}

    /**
     * Holds only static methods and is never instantiated.
     */
    private AttributeReader() {}

    /**
     * Returns null when no group produced a line and there is no attack range. Otherwise it
     * returns the slot name of the first group that produced a line, which is itself null for the
     * ANY group or for a provider group given without a name.
     */
    @Nullable
    public static Component read(ItemStack stack, Skips skips, boolean vanilla, List<CompatProvider> providers,
            DataContext ctx, DataOutput out, EnchantmentReader.Result ench) {
        // Enchantment owners go in before provider descriptions. Since `part` only replaces a
        // match with a strictly longer prefix, an owner wins a tie of equal prefix length.
        List<PartDesc> descs = new ArrayList<>();
        for (var o : ench.owners()) {
            descs.add(new PartDesc(AttributePart.Kind.ENCHANT, o.prefix(), o.label(), false, null));
        }
        for (CompatProvider p : providers) {
            p.describeModifiers(stack, ctx.style(), (kind, prefix, label, star, info) ->
                    descs.add(new PartDesc(kind, prefix, label, star, info)));
        }
        List<Group> groups = new ArrayList<>();
        // Without vanilla reading the array is empty, so only provider groups are read, and no
        // range or "statscope:attributes" activation happens further down.
        for (EquipmentSlotGroup group : vanilla ? EquipmentSlotGroup.values() : new EquipmentSlotGroup[0]) {
            if (skips.groups().contains(group)) {
                continue;
            }
            Multimap<Holder<Attribute>, AttributeModifier> mods = AttributeUtil.getSortedModifiers(stack, group);
            // Removing through the values view drops the skipped modifiers from the multimap
            // itself, so later steps never see them.
            mods.values().removeIf(m -> skips.ids().contains(m.id()));
            // A slot group whose modifiers were all skipped adds no group at all.
            if (!mods.isEmpty()) {
                groups.add(new Group(group.getSerializedName(), slotName(group), mods, null));
            }
        }
        for (CompatProvider p : providers) {
            p.attributeGroups(stack, ctx.player(), (id, name, modsIn, source) -> {
                // The provider's map is copied into a LinkedListMultimap, which keeps entry order,
                // so the skip filter changes only the copy.
                var copy = LinkedListMultimap.<Holder<Attribute>, AttributeModifier>create(modsIn);
                copy.values().removeIf(m -> skips.ids().contains(m.id()));
                if (!copy.isEmpty()) {
                    groups.add(new Group(id, name, copy, source));
                }
            });
        }
        StyleDef style = ctx.style();
        // Computed after all groups are known because it scans the held groups for interaction
        // range modifiers.
        Range range = vanilla ? range(stack, providers, groups, ctx) : null;
        // Copied because `takeShares` removes each share it uses; a share is consumed at most
        // once, by the first held group in group order that reads its attribute with flat
        // modifiers.
        List<EnchantmentReader.Share> shares = new ArrayList<>(ench.shares());
        List<Built> totals = new ArrayList<>();
        List<StatLines.AffixGroup> affixLines = new ArrayList<>();
        Component firstSlot = null;
        boolean any = false;
        for (Group g : groups) {
            // Counts lines before this group so a group that adds nothing can be told apart below.
            int before = totals.size() + affixLines.size();
            // Regroups the entries per attribute, keeping the order in which each attribute first
            // appears.
            Map<Holder<Attribute>, List<AttributeModifier>> byAttr = new LinkedHashMap<>();
            for (Map.Entry<Holder<Attribute>, AttributeModifier> en : g.mods.entries()) {
                byAttr.computeIfAbsent(en.getKey(), k -> new ArrayList<>()).add(en.getValue());
            }
            for (Map.Entry<Holder<Attribute>, List<AttributeModifier>> en : byAttr.entrySet()) {
                readAttribute(g.id, en.getKey(), en.getValue(), descs, ctx, totals, affixLines, shares, range);
            }
            // A group that produced no line neither supplies the first slot name nor activates its
            // source.
            if (totals.size() + affixLines.size() == before) {
                continue;
            }
            if (!any) {
                firstSlot = g.slotName;
            }
            any = true;
            if (g.source != null) {
                out.activate(g.source);
            }
        }
        // An item with an attack range still gets its Attack Range line even when no group
        // produced anything.
        if (!any && range == null) {
            return null;
        }
        if (vanilla) {
            out.activate("statscope:attributes");
        }
        // Enchantment-only totals fold into a matching total line.
        foldEnchantments(totals, ctx);
        // The Attack Range line replaces the interaction range totals of held groups.
        Built rangeLine = null;
        // The line is built only when a provider knows the weapon's range and the weapon has
        // attacks.
        if (range != null) {
            // Removes interaction range totals of mainhand, hand and any groups, so reach is not
            // shown twice; totals of other groups stay.
            totals.removeIf(b -> b.attr.is(Attributes.ENTITY_INTERACTION_RANGE)
                    && range.groups.contains(b.entry.slotGroup()));
            rangeLine = rangeLine(range, descs, ctx);
            out.activate(RANGE_SOURCE);
        }
        // Attribute ids that count as schools under the current rules; only core lines use them.
        Set<ResourceLocation> schools = Schools.of(ctx.rules());
        // Insertion order keeps the pick order of the specs, and the set both stops a total from
        // entering the core twice and serves as the taken set of later picks.
        Set<Built> core = new LinkedHashSet<>();
        // A schools spec may add several lines at once; any other spec adds at most one, and a
        // spec that finds nothing adds none.
        for (CoreStatSpec spec : ctx.rules().coreStats(ctx.template())) {
            if (spec.schools()) {
                core.addAll(schoolsCore(totals, core, schools));
                continue;
            }
            Built b = pickCore(stack, spec, totals, core, schools);
            if (b != null) {
                core.add(b);
            }
        }
        // In the melee core, the reach joins the core lines.
        boolean rangeInCore = rangeLine != null && "melee".equals(ctx.template());
        // Added last, so in the melee template the reach follows the picked core lines.
        if (rangeInCore) {
            core.add(rangeLine);
        }
        // One resolver shared by all totals and affix groups of this item, so a description shared
        // by several lines is written at most once.
        StatLines.Descriptions desc = new StatLines.Descriptions(style.attributeDescriptions(),
                Language.getInstance()::has);
        // Only the first core line gets an unnamed breakdown; later core lines prefix their
        // breakdown with the attribute name, because several breakdowns stand one after another.
        boolean firstCore = true;
        for (Built b : core) {
            addTotal(b, SectionId.CORE, !firstCore, style, ctx, out, desc, schools);
            firstCore = false;
        }
        // Otherwise the reach is shown as a base line.
        if (rangeLine != null && !rangeInCore) {
            // Outside the core, the reach comes before the other base lines.
            addTotal(rangeLine, SectionId.BASE, false, style, ctx, out, desc, Set.of());
        }
        // Remaining totals keep the order built by the group and attribute loops, with folded
        // totals at the place of their target.
        for (Built b : totals) {
            if (!core.contains(b)) {
                addTotal(b, SectionId.BASE, false, style, ctx, out, desc, Set.of());
            }
        }
        // Affix lines are sorted along the order of the core lines.
        List<String> coreOrder = new ArrayList<>();
        // The range line has the id statscope:attack_range, which is also the sort attribute of
        // held interaction range affix lines.
        for (Built b : core) {
            coreOrder.add(b.entry.attribute().toString());
        }
        // Each affix group writes its own lines, then the description of its name key, which the
        // resolver skips when a total already used it.
        for (StatLines.AffixGroup g : StatLines.sortAffixes(affixLines, coreOrder)) {
            g.lines().forEach(out::add);
            describe(desc, g.nameKey(), SectionId.AFFIXES, null, style, out);
        }
        // Power level one or below writes no power line.
        if (out.powerLevel() > 1) {
            powerFactor(stack, out);
        }
        return firstSlot;
    }

    /// Reads one attribute of a slot group into total and affix lines.
    private static void readAttribute(String group, Holder<Attribute> attr, List<AttributeModifier> mods,
            List<PartDesc> descs, DataContext ctx, List<Built> totals, List<StatLines.AffixGroup> affixLines,
            List<EnchantmentReader.Share> shares, @Nullable Range range) {
        // With a base modifier, all operations of the attribute merge into one base line. Without
        // it, each operation with a nonzero sum makes a total line, or only affix lines when the
        // entry has neither a base part nor only enchantment parts.
        Attribute a = attr.value();
        // An unregistered holder falls back to minecraft:unknown, so the entry keys still have an
        // id.
        ResourceLocation attrId = attr.unwrapKey().map(k -> k.location())
                .orElse(ResourceLocation.withDefaultNamespace("unknown"));
        // An attribute without a base id never takes the base path.
        ResourceLocation baseId = a.getBaseId();
        AttributeModifier base = null;
        if (baseId != null) {
            // The first modifier with the base id is the base; a later one with the same id stays
            // a child, since children are picked by identity.
            for (AttributeModifier m : mods) {
                if (m.id().equals(baseId)) {
                    base = m;
                    break;
                }
            }
        }
        if (base != null) {
            // The base modifier is merged with the entity's base value into one line.
            double entityBase = ctx.player().getAttributeBaseValue(attr);
            // Children keep their order, which is the order of the parts after the base part.
            List<AttributeModifier> children = new ArrayList<>();
            for (AttributeModifier m : mods) {
                if (m != base) {
                    children.add(m);
                }
            }
            List<AttributePart> parts = new ArrayList<>();
            // The base part is the modifier plus the entity's base value.
            parts.add(new AttributePart(AttributePart.Kind.BASE, base.id(),
                    AttributeModifier.Operation.ADD_VALUE, base.amount() + entityBase, null, false));
            for (AttributeModifier m : children) {
                parts.add(part(m, descs));
            }
            // Adds enchantment parts and returns their summed amount; zero outside held groups.
            double perHit = takeShares(attrId, group, shares, parts);
            // Index 0 is the displayed total; index 1 is kept as addBase, which `foldEnchantments`
            // later passes to `Totals.fold`.
            double[] t = Totals.merged(entityBase, base.amount(), children, perHit);
            double amt = t[0];
            double b = t[1];
            // With several parts the line turns gold and gets a breakdown.
            boolean merged = parts.size() > 1;
            // A base part alone stays dark green; a base plus one affix part already has two parts
            // and turns gold.
            var text = a.toBaseComponent(amt, entityBase, merged, ctx.flag())
                    .withStyle(merged ? ChatFormatting.GOLD : ChatFormatting.DARK_GREEN);
            // A null operation marks a base line: `breakdown` then shows the leading base part
            // unsigned, and `addTotal` keys the line as merged.
            AttributeEntry entry = entry(attrId, group, null, amt, parts);
            // The value has no explicit sign, unlike the signed values of per-operation totals.
            totals.add(new Built(attr, entry, text, a.toValueComponent(null, amt, ctx.flag()), b, entityBase, true));
            // Affix lines are written beside the base line, with gems passed as false here.
            affixLinesFor(attr, group, parts, descs, ctx, affixLines, range, false);
            // The base line already covers every operation, so the per-operation split below is
            // skipped.
            return;
        }
        // Without a base, total and lines come from the parts, grouped by operation.
        Map<AttributeModifier.Operation, List<AttributeModifier>> byOp = new EnumMap<>(AttributeModifier.Operation.class);
        // Zero modifiers are dropped, and the EnumMap visits operations in declaration order, so
        // flat totals come before percent ones.
        for (AttributeModifier m : mods) {
            if (m.amount() != 0) {
                // Modifiers of one operation keep their order, which becomes the order of the
                // parts.
                byOp.computeIfAbsent(m.operation(), k -> new ArrayList<>()).add(m);
            }
        }
        for (Map.Entry<AttributeModifier.Operation, List<AttributeModifier>> en : byOp.entrySet()) {
            var list = en.getValue();
            double sum = 0;
            for (AttributeModifier m : list) {
                sum += m.amount();
            }
            List<AttributePart> parts = new ArrayList<>();
            for (AttributeModifier m : list) {
                parts.add(part(m, descs));
            }
            // Enchantment damage without an attribute joins the held-weapon damage.
            if (en.getKey() == AttributeModifier.Operation.ADD_VALUE) {
                // Shares join only the flat sum. An attribute with no nonzero flat modifier in
                // this group has no ADD_VALUE key, so its shares stay in the list.
                sum += takeShares(attrId, group, shares, parts);
            }
            // Modifiers that cancel out, such as +2 and -2, yield neither a total nor affix lines.
            if (sum == 0) {
                continue;
            }
            AttributeEntry entry = entry(attrId, group, en.getKey(), sum, parts);
            // Groups with neither a base nor only enchantments become affix lines only.
            if (!entry.enchantOnly() && !entry.hasBase()) {
                // Such a group becomes affix lines only, with gems passed as true.
                affixLinesFor(attr, group, parts, descs, ctx, affixLines, range, true);
                continue;
            }
            // One modifier with no share part keeps its own text. Otherwise a synthetic modifier
            // with the merged id carries the sum, and its color comes from the merged style for
            // the sign of the sum.
            boolean single = list.size() == 1 && parts.size() == 1;
            var text = single
                    ? a.toComponent(list.get(0), ctx.flag())
                    : a.toComponent(new AttributeModifier(AttributeUtil.FAKE_MERGED_ID,
                            sum, en.getKey()), ctx.flag());
            if (!single) {
                text = text.withStyle(text.getStyle().withColor(a.getMergedStyle(sum > 0)));
            }
            // addBase is the flat sum only for ADD_VALUE totals and zero for percent ones;
            // entityBase is zero because no entity value is merged in.
            totals.add(new Built(attr, entry, text, signedValue(a, en.getKey(), sum, ctx),
                    en.getKey() == AttributeModifier.Operation.ADD_VALUE ? sum : 0, 0, false));
            // Affix lines follow the total, with gems passed as false here.
            affixLinesFor(attr, group, parts, descs, ctx, affixLines, range, false);
        }
    }

    /// Consumes the per-hit enchantment shares of this attribute; nonzero only for held groups.
    private static double takeShares(ResourceLocation attrId, String group, List<EnchantmentReader.Share> shares,
            List<AttributePart> parts) {
        // Outside mainhand, hand and any, nothing is taken, so shares stay for a later held group.
        if (!HELD.contains(group)) {
            return 0;
        }
        double sum = 0;
        // The iterator removes each share as it is used, so two held groups of the same attribute
        // never both count it.
        var it = shares.iterator();
        while (it.hasNext()) {
            EnchantmentReader.Share s = it.next();
            if (!s.attribute().equals(attrId)) {
                continue;
            }
            // Every share part gets the same fixed id and the share's own label; `breakdown` shows
            // that label.
            parts.add(new AttributePart(AttributePart.Kind.ENCHANT,
                    ResourceLocation.fromNamespaceAndPath("statscope", "enchantment_damage"),
                    AttributeModifier.Operation.ADD_VALUE, s.amount(), s.label(), false));
            sum += s.amount();
            it.remove();
        }
        return sum;
    }

    /// Enchantment-only totals merge into a matching total of the same attribute; without one they keep their own line.
    private static void foldEnchantments(List<Built> totals, DataContext ctx) {
        // Loops over a snapshot because the list is changed inside the loop by remove and set.
        for (Built e : List.copyOf(totals)) {
            if (!e.entry.enchantOnly()) {
                continue;
            }
            Built target = null;
            for (Built t : totals) {
                // A target has the same attribute, is not itself enchantment-only, and its slot
                // group covers the other one; the first such target in list order that is a base
                // line or flat is taken.
                if (!t.attr.equals(e.attr) || t.entry.enchantOnly() || !covers(t.entry.slotGroup(), e.entry.slotGroup())) {
                    continue;
                }
                if ((t.baseLine || t.entry.operation() == AttributeModifier.Operation.ADD_VALUE)) {
                    target = t;
                    break;
                }
            }
            // Without a matching target, the enchantment-only total keeps its own line.
            if (target == null) {
                continue;
            }
            totals.remove(e);
            // Starts from the target's total and folds in each enchantment part, passing the
            // target's addBase to `Totals.fold`.
            double total = target.entry.total();
            for (AttributePart p : e.entry.parts()) {
                total = Totals.fold(total, target.addBase, p.operation(), p.amount());
            }
            // The target's parts come first, so the breakdown reads as the target followed by the
            // enchantment parts.
            List<AttributePart> parts = new ArrayList<>(target.entry.parts());
            parts.addAll(e.entry.parts());
            Attribute a = target.attr.value();
            AttributeEntry entry = entry(target.entry.attribute(), target.entry.slotGroup(),
                    target.entry.operation(), total, parts);
            MutableComponent text;
            Component value;
            // A folded base line always has several parts, so it is re-rendered gold. A non-base
            // target is always flat, so the synthetic modifier uses ADD_VALUE.
            if (target.baseLine) {
                text = a.toBaseComponent(total, target.entityBase, true, ctx.flag()).withStyle(ChatFormatting.GOLD);
                value = a.toValueComponent(null, total, ctx.flag());
            } else {
                text = a.toComponent(new AttributeModifier(
                        AttributeUtil.FAKE_MERGED_ID, total,
                        AttributeModifier.Operation.ADD_VALUE), ctx.flag());
                value = signedValue(a, AttributeModifier.Operation.ADD_VALUE, total, ctx);
            }
            // The folded total takes the target's place in the list and keeps its addBase,
            // entityBase and baseLine flag.
            totals.set(totals.indexOf(target), new Built(target.attr, entry, text, value,
                    target.addBase, target.entityBase, target.baseLine));
        }
    }

    /// Whether the outer slot group includes the inner one.
    private static boolean covers(String outer, String inner) {
        // Coverage is one-way: covers("hand", "mainhand") and covers("armor", "chest") are true,
        // but covers("mainhand", "hand") is false.
        if (outer.equals(inner) || outer.equals("any")) {
            return true;
        }
        if (outer.equals("hand")) {
            return inner.equals("mainhand") || inner.equals("offhand");
        }
        if (outer.equals("armor")) {
            return Set.of("head", "chest", "legs", "feet", "body").contains(inner);
        }
        return false;
    }

    /// Attack range of a weapon known to a compat provider, with the interaction range modifiers
    /// of held groups; null without such a weapon or without attacks.
    @Nullable
    private static Range range(ItemStack stack, List<CompatProvider> providers, List<Group> groups, DataContext ctx) {
        // The first provider that reports a weapon range wins, and that same provider names the
        // weapon kind.
        CompatProvider.WeaponRange wr = null;
        Component weaponName = null;
        for (CompatProvider p : providers) {
            CompatProvider.WeaponRange w = p.weaponRange(stack);
            if (w != null) {
                wr = w;
                weaponName = p.itemKind(stack);
                break;
            }
        }
        // Null means no Attack Range line and no special handling of interaction range affix
        // lines.
        if (wr == null || !wr.hasAttacks()) {
            return null;
        }
        Holder<Attribute> eir = Attributes.ENTITY_INTERACTION_RANGE;
        List<AttributeModifier> mods = new ArrayList<>();
        // A mutable copy of all held ids; it decides which totals and affix lines are treated as
        // reach.
        Set<String> held = new HashSet<>(HELD);
        // Only nonzero interaction range modifiers of held groups, in group order, go into the
        // computation.
        for (Group g : groups) {
            if (!HELD.contains(g.id)) {
                continue;
            }
            for (AttributeModifier m : g.mods.get(eir)) {
                if (m.amount() != 0) {
                    mods.add(m);
                }
            }
        }
        // Records whether the item's own modifier component declares interaction range at all; the
        // loop does not stop early, but the result is the same.
        boolean inComponent = false;
        ItemAttributeModifiers comp = stack.get(DataComponents.ATTRIBUTE_MODIFIERS);
        if (comp != null) {
            for (ItemAttributeModifiers.Entry en : comp.modifiers()) {
                if (en.attribute().is(eir)) {
                    inComponent = true;
                }
            }
        }
        // Starts from the player's base interaction range and lets `AttackRange` combine it with
        // the weapon's range, bonus and modifiers.
        var result = AttackRange.compute(ctx.player().getAttributeBaseValue(eir), mods, inComponent,
                wr.attackRange(), wr.rangeBonus());
        return new Range(result, held, List.copyOf(mods), weaponName);
    }

    /// Builds the Attack Range total line, with its breakdown as prepared info.
    private static Built rangeLine(Range range, List<PartDesc> descs, DataContext ctx) {
        // In case 2 the info holds only the fixed-range note and the entry gets no parts.
        // Otherwise the info lists the base, a nonzero bonus, and each modifier with a label.
        var r = range.result;
        Style dim = Style.EMPTY.withColor(ctx.style().hybridColors().status());
        List<AttributePart> parts = new ArrayList<>();
        var info = Component.empty();
        if (r.caseNo() == 2) {
            info.append(Component.translatable("statscope.range.fixed").withStyle(dim));
        } else {
            info.append(Component.translatable("statscope.breakdown",
                            Component.literal(fmt(r.base())).withStyle(dim),
                            Component.translatable("statscope.part.base").withStyle(dim)));
            // A zero bonus is left out of the breakdown.
            if (r.bonus() != 0) {
                info.append(Component.literal(" · ").withStyle(dim))
                        .append(Component.translatable("statscope.breakdown",
                                Component.literal(signed(r.bonus())).withStyle(dim),
                                (range.weaponName != null ? range.weaponName.copy() : Component.translatable("statscope.part.weapon")).withStyle(dim)));
            }
            for (AttributeModifier m : range.modifiers) {
                AttributePart p = part(m, descs);
                parts.add(p);
                // Label per modifier by the kind of its part.
                Component label = switch (p.kind()) {
                    // Affix and enchantment parts use their label, or the generic affix text; gems
                    // use the gem color with "?" when unlabeled; any other kind shows as item.
                    case AFFIX, ENCHANT -> p.label() != null
                            ? Component.literal(p.label().getString()).withStyle(dim)
                            : Component.translatable("statscope.part.affix").withStyle(dim);
                    case GEM -> Component.literal(p.label() != null ? p.label().getString() : "?")
                            .withStyle(Style.EMPTY.withColor(ctx.style().hybridColors().breakdownGem()));
                    default -> Component.translatable("statscope.part.item").withStyle(dim);
                };
                // Flat amounts keep a sign and the fixed format; other operations scale by 100 for
                // a percent, so an amount of 0.15 is passed as 15 before the "%" is added.
                String v = m.operation() == AttributeModifier.Operation.ADD_VALUE
                        ? signed(m.amount())
                        : Numbers.signedPercent(m.amount() * 100) + "%";
                info.append(Component.literal(" · ").withStyle(dim))
                        .append(Component.translatable("statscope.breakdown",
                                Component.literal(v).withStyle(dim), label));
            }
        }
        // A null operation makes `addTotal` key the line as statscope:attack_range with the merged
        // suffix.
        AttributeEntry entry = entry(
                ResourceLocation.fromNamespaceAndPath("statscope", "attack_range"),
                "mainhand", null, r.value(), parts);
        // Uses the plain equals form of the vanilla modifier key, led by a space, with the Attack
        // Range name.
        MutableComponent text = Component.literal(" ").append(
                Component.translatable("attribute.modifier.equals.0", fmt(r.value()),
                        Component.translatable(ATTACK_RANGE_KEY))).withStyle(ChatFormatting.DARK_GREEN);
        // Holds the interaction range holder so core picks see an attribute; the prepared info and
        // the Attack Range key make `addTotal` skip the derived breakdown and describe Attack
        // Range.
        return new Built(Attributes.ENTITY_INTERACTION_RANGE, entry, text, Component.literal(fmt(r.value())),
                r.value(), 0, true, info, ATTACK_RANGE_KEY);
    }

    /**
     * Formats with the vanilla modifier number format.
     */
    private static String fmt(double v) {
        return ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(v);
    }

    /**
     * Zero counts as positive, so signed(0) gives "+" followed by fmt(0), and signed(-0.5) gives
     * "-" followed by fmt(0.5).
     */
    private static String signed(double v) {
        return (v >= 0 ? "+" : "-") + fmt(Math.abs(v));
    }

    /// Value with an explicit sign.
    private static Component signedValue(Attribute a, AttributeModifier.Operation op, double amount, DataContext ctx) {
        // The value is built from the absolute amount and the sign is put before it, so negative
        // amounts never show two signs.
        var v = a.toValueComponent(op, Math.abs(amount), ctx.flag());
        return Component.literal(amount < 0 ? "-" : "+").append(v);
    }

    private static AttributeEntry entry(ResourceLocation attr, String group,
            @Nullable AttributeModifier.Operation op, double total, List<AttributePart> parts) {
        // An entry is improved when any part is an affix, gem or enchantment, which makes its
        // total use the improved color and always get a breakdown.
        boolean improved = false;
        boolean star = false;
        for (AttributePart p : parts) {
            if (p.kind() == AttributePart.Kind.AFFIX || p.kind() == AttributePart.Kind.GEM
                    || p.kind() == AttributePart.Kind.ENCHANT) {
                improved = true;
            }
            if (p.star()) {
                star = true;
            }
        }
        return new AttributeEntry(attr, group, op, total, List.copyOf(parts), improved, star);
    }

    /**
     * The longest matching prefix wins: with prefixes "a:x" and "a:x_gem", the id "a:x_gem1" takes
     * the second. A modifier that matches no prefix becomes an unlabeled BASE part.
     */
    private static AttributePart part(AttributeModifier m, List<PartDesc> descs) {
        String id = m.id().toString();
        PartDesc best = null;
        for (PartDesc d : descs) {
            if (id.startsWith(d.prefix) && (best == null || d.prefix.length() > best.prefix.length())) {
                best = d;
            }
        }
        return best == null
                ? new AttributePart(AttributePart.Kind.BASE, m.id(), m.operation(), m.amount(), null, false)
                : new AttributePart(best.kind, m.id(), m.operation(), m.amount(), best.label, best.star);
    }

    /// Affix and gem lines of one attribute, with a breakdown when a line merges several parts.
    private static void affixLinesFor(Holder<Attribute> attr, String group, List<AttributePart> parts,
            List<PartDesc> descs, DataContext ctx, List<StatLines.AffixGroup> affixLines, @Nullable Range range,
            boolean withGems) {
        // Reach affix lines are renamed to Attack Range, and when the range result says the
        // modifiers do not work, they are dimmed and get a note.
        StyleDef.Bullets bullets = ctx.style().bullets();
        boolean asRange = range != null && attr.is(Attributes.ENTITY_INTERACTION_RANGE)
                && range.groups.contains(group);
        boolean noEffect = asRange && !range.result.modifiersWork();
        Attribute a = attr.value();
        // `StatLines` splits the parts into lines; each line's lead part supplies the modifier id,
        // operation and star.
        for (StatLines.GroupLine gl : StatLines.affixGroup(parts, withGems)) {
            AttributePart p = gl.lead();
            boolean gemOnly = gl.gemOnly();
            List<AttributePart> inLine = gl.parts();
            double amount = gl.amount();
            // A synthetic modifier with the lead's id and the line's summed amount gives the
            // vanilla modifier text.
            MutableComponent text = a.toComponent(
                    new AttributeModifier(p.modifierId(), amount, p.operation()), ctx.flag());
            String nameKey = null;
            if (asRange) {
                nameKey = ATTACK_RANGE_KEY;
                // Swap the translated name: the value stays, the name becomes Attack Range.
                String eirName = Component.translatable(a.getDescriptionId()).getString();
                // Replaces the translated interaction range name inside the rendered text with the
                // Attack Range name, keeping the outer style; text without that name stays
                // unchanged.
                String rangeName = Component.translatable(ATTACK_RANGE_KEY).getString();
                text = Component.literal(text.getString().replace(eirName, rangeName)).withStyle(text.getStyle());
            }
            // Gem bullet, star bullet for starred affixes, else the affix bullet.
            String bullet = gemOnly ? bullets.gem()
                    : p.star() ? bullets.affixStar() : bullets.affix();
            // Text color and bullet style share one color, dimmed when the reach modifiers have no
            // effect.
            TextColor textColor = noEffect ? ctx.style().colors().dim() : ctx.style().colors().affix();
            Style color = Style.EMPTY.withColor(textColor);
            // Passing the name key makes the icon come from the Attack Range name on reach lines.
            var stat = stat(attr, nameKey, text, textColor, signedValue(a, p.operation(), amount, ctx), p.star());
            // Stable key without the amount.
            String attrKey = attrKey(attr, p.operation(), nameKey);
            List<TooltipLine> lines = new ArrayList<>();
            // Gem lines key by attribute, affix lines by affix and attribute.
            String key = gemOnly ? "gem_stat:" + attrKey
                    : "affix_stat:" + affixId(p.modifierId()) + "|" + attrKey;
            // The ident keys by the affix or gem key and groups by the stat key, so the same stat
            // of different affixes can be told apart.
            lines.add(TooltipLine.data(iconLine(bullet, color, stat), SectionId.AFFIXES,
                    "statscope", gemOnly ? "data:gem_stat" : "data:affix_stat", Visibility.ALWAYS)
                    .withPayload(stat.payload)
                    .withIdent(new TooltipLine.Ident(key, "stat:" + attrKey, stat.payload.text())));
            // The note goes right after the stat line, so it reads as part of that line.
            if (noEffect) {
                lines.add(TooltipLine.data(Component.literal("   ").append(
                                        Component.translatable("statscope.range.no_effect")).withStyle(color),
                                SectionId.AFFIXES, "statscope", "data:affix_stat_no_effect", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph("note",
                                Component.translatable("statscope.range.no_effect").withStyle(color), false, null)));
            }
            // A merged line lists its parts, and a gem-only line always does, so even a single gem
            // gets its name shown.
            if (inLine.size() > 1 || gemOnly) {
                lines.add(partsLine(a, inLine, ctx));
            }
            // Info only for affixes, not for gems.
            PartDesc d = gemOnly ? null : descOf(p, descs);
            // Info comes from the matching part description and shows only with CTRL held.
            if (d != null && d.info != null) {
                lines.add(TooltipLine.data(Component.literal("   ").append(d.info),
                        SectionId.AFFIXES, "statscope", "data:affix_stat_info", Visibility.CTRL));
            }
            // Reach lines sort as statscope:attack_range, matching the core order key of the range
            // line.
            String sortAttr = asRange ? "statscope:attack_range"
                    : attr.unwrapKey().map(k -> k.location().toString()).orElse("?");
            // Gems share the "~gem" group.
            affixLines.add(new StatLines.AffixGroup(sortAttr, p.operation().ordinal(),
                    gemOnly ? "~gem" : affixId(p.modifierId()),
                    nameKey != null ? nameKey : a.getDescriptionId(), List.copyOf(lines)));
        }
    }

    /// Breakdown line of the parts merged into an affix line.
    private static TooltipLine partsLine(Attribute a, List<AttributePart> parts, DataContext ctx) {
        // Each part shows as a signed value with a label, joined by " · " behind the breakdown
        // bullet; the line shows only with CTRL.
        StyleDef style = ctx.style();
        Style dim = Style.EMPTY.withColor(style.hybridColors().status());
        var l = Component.empty();
        boolean first = true;
        for (AttributePart p : parts) {
            var v = a.toValueComponent(p.operation(), Math.abs(p.amount()), ctx.flag());
            // The value is flattened to a plain string before the dim color is applied, so its own
            // styling is lost.
            Component value = Component.literal((p.amount() < 0 ? "-" : "+") + v.getString())
                    .withStyle(dim);
            // Gems in the gem color; other parts by their label, or as affix.
            Component label;
            if (p.kind() == AttributePart.Kind.GEM) {
                label = Component.literal(p.label() != null ? p.label().getString() : "?")
                        .withStyle(Style.EMPTY.withColor(style.hybridColors().breakdownGem()));
            } else {
                label = (p.label() != null
                        ? Component.literal(p.label().getString())
                        : Component.translatable("statscope.part.affix")).withStyle(dim);
            }
            if (!first) {
                l.append(Component.literal(" · ").withStyle(dim));
            }
            first = false;
            l.append(Component.translatable("statscope.breakdown", value, label));
        }
        Component line = Component.literal("   " + style.bullets().breakdown())
                .withStyle(dim).append(l);
        return TooltipLine.data(line, SectionId.AFFIXES, "statscope",
                        "data:affix_stat_breakdown", Visibility.CTRL)
                .withPayload(new Payload.Paragraph("breakdown", l, false, null));
    }

    /// Stable key of an affix line: `<attribute id>|<operation>`.
    private static String attrKey(Holder<Attribute> attr, AttributeModifier.Operation op,
            @Nullable String nameKey) {
        // Attack range lines get their own id.
        String id = ATTACK_RANGE_KEY.equals(nameKey) ? "statscope:attack_range"
                : attr.unwrapKey().map(k -> k.location().toString()).orElse("?");
        // The operation's serialized name ends the key, for example
        // "statscope:attack_range|add_value" for a flat reach affix.
        return id + "|" + op.getSerializedName();
    }

    /// Modifier id up to `_modifier_`, or the whole id.
    static String affixId(ResourceLocation modifierId) {
        // Cuts at the first "_modifier_" after position zero, so "a:sharp_modifier_2" becomes
        // "a:sharp"; an id without it is kept whole.
        String s = modifierId.toString();
        int i = s.indexOf("_modifier_");
        return i > 0 ? s.substring(0, i) : s;
    }

    @Nullable
    private static PartDesc descOf(AttributePart p, List<PartDesc> descs) {
        // Same longest-prefix search as `part`, returning the description itself; null when no
        // prefix matches.
        String id = p.modifierId().toString();
        PartDesc best = null;
        for (PartDesc d : descs) {
            if (id.startsWith(d.prefix) && (best == null || d.prefix.length() > best.prefix.length())) {
                best = d;
            }
        }
        return best;
    }

    private static void addTotal(Built b, SectionId section, boolean named, StyleDef style, DataContext ctx,
                                 DataOutput out, StatLines.Descriptions desc, Set<ResourceLocation> schools) {
        // Writes the stat line, then at most one breakdown line, then the description, all in the
        // given section.
        AttributeEntry e = b.entry;
        // Improved totals get the improved color; others keep their own.
        TextColor improved = e.improved() ? style.colors().improved() : null;
        // Non-improved totals pass no color override and keep the color of their text.
        var stat = stat(b.attr, b.nameKey, b.text, improved, b.value, e.star());
        // Core school lines carry the school name and the generic group name.
        if (section == SectionId.CORE && schools.contains(e.attribute())) {
            // The school name is the short name when `Schools` knows one, otherwise the full name
            // without its icon; the group name is attached only when both short and generic names
            // exist.
            String full = Component.translatable(b.attr.value().getDescriptionId()).getString();
            String own = Schools.shortName(full);
            String generic = Schools.genericName();
            Style st = stat.payload.text().getStyle();
            var school = Component.literal(own != null ? own : Texts.stripIcon(full).strip()).withStyle(st);
            var group = own != null && generic != null ? Component.literal(generic).withStyle(st) : null;
            stat = new Stat(stat.icon, stat.body, stat.payload.withSchool(school, group));
        }
        // Totals use the base bullet with no bullet style.
        MutableComponent line = iconLine(style.bullets().base(), Style.EMPTY, stat);
        // Star marker when a part is starred.
        if (e.star()) {
            line.append(Component.literal(" " + style.bullets().star())
                    .withStyle(Style.EMPTY.withColor(style.hybridColors().star())));
        }
        // Base lines and the range line have no operation and key as "merged"; other totals key by
        // the operation's serialized name.
        String key = "total:" + e.attribute() + "|"
                + (e.operation() == null ? "merged" : e.operation().getSerializedName());
        out.add(TooltipLine.data(line, section, "statscope",
                        section == SectionId.CORE ? "data:core" : "data:base", Visibility.ALWAYS)
                .withAttribute(e).withPayload(stat.payload)
                .withIdent(TooltipLine.Ident.of(key, stat.payload.text())));
        // Breakdown line: prepared info if present, else derived from the parts — never both.
        if (b.info != null) {
            // Only the range line has prepared info; named core lines get the stripped Attack
            // Range name before it.
            Style dim = Style.EMPTY.withColor(style.hybridColors().status());
            var l = Component.empty();
            if (named) {
                l.append(Component.literal(Texts.stripIcon(Component.translatable(b.nameKey != null
                        ? b.nameKey : b.attr.value().getDescriptionId()).getString()) + ": ").withStyle(dim));
            }
            l.append(b.info);
            out.add(TooltipLine.data(
                            Component.literal("   " + style.bullets().breakdown()).withStyle(dim).append(l),
                            section, "statscope", "data:breakdown", Visibility.CTRL).withAttribute(e)
                    .withPayload(new Payload.Paragraph("breakdown", l, false, null)));
        } else if (e.parts().size() > 1 || e.improved()) {
            // A single part still gets a breakdown when it is improved, so a lone affix shows
            // where it comes from.
            breakdown(b, section, named, style, ctx, out);
        }
        // Stat description (CTRL) directly after the breakdown, for every line — without duplicates.
        describe(desc, b.nameKey != null ? b.nameKey : b.attr.value().getDescriptionId(), section, e, style, out);
    }

    /// Description line of the attribute (after the breakdown), deduplicated through the resolver.
    private static void describe(StatLines.Descriptions desc, String nameKey, SectionId section,
            @Nullable AttributeEntry entry, StyleDef style, DataOutput out) {
        // A null key from the resolver means no description line is written for this name key.
        String key = desc.take(nameKey);
        if (key == null) {
            return;
        }
        var body = Component.translatable(key).withStyle(Style.EMPTY.withColor(style.hybridColors().status()));
        var l = TooltipLine.data(Component.literal("   ").append(body),
                        section, "statscope", "data:attribute_description", Visibility.CTRL)
                .withPayload(new Payload.Description(body, key));
        // Affix descriptions pass no entry, so only total descriptions are tied to an attribute
        // entry.
        out.add(entry != null ? l.withAttribute(entry) : l);
    }

    /// Breakdown line of a total: its parts in their order.
    private static void breakdown(Built b, SectionId section, boolean named, StyleDef style, DataContext ctx,
                                  DataOutput out) {
        // Parts are listed in entry order; named breakdowns lead with the attribute name with its
        // icon glyph removed.
        Attribute a = b.attr.value();
        Style dim = Style.EMPTY.withColor(style.hybridColors().status());
        var l = Component.empty();
        if (named) {
            String name = Component.translatable(a.getDescriptionId()).getString();
            int icon = Glyphs.firstIcon(name);
            if (icon >= 0) {
                name = Glyphs.strip(name, icon);
            }
            l.append(Component.literal(name.strip() + ": ").withStyle(dim));
        }
        boolean first = true;
        for (AttributePart p : b.entry.parts()) {
            Component value;
            // The leading base part of a base line shows as a plain value without sign.
            if (b.entry.operation() == null && p.kind() == AttributePart.Kind.BASE
                    && p.modifierId().equals(a.getBaseId()) && first) {
                // Only the first part of a base line, if it is the base, shows unsigned; a total
                // of 6 thus reads "6 base" rather than "+6 base".
                value = a.toValueComponent(null, p.amount(), ctx.flag());
            } else {
                var v = a.toValueComponent(p.operation(), Math.abs(p.amount()), ctx.flag());
                value = Component.literal(p.amount() < 0 ? "-" : "+").append(v);
            }
            // Covers every part kind, so each part gets a label; unlabeled enchantments and gems
            // show "?".
            Component label = switch (p.kind()) {
                case BASE -> Component.translatable("statscope.part.base").withStyle(dim);
                case AFFIX -> (p.label() != null
                        ? Component.literal(p.label().getString())
                        : Component.translatable("statscope.part.affix")).withStyle(dim);
                case ENCHANT -> Component.literal(p.label() != null ? p.label().getString() : "?").withStyle(dim);
                case GEM -> Component.literal(p.label() != null ? p.label().getString() : "?")
                        .withStyle(Style.EMPTY.withColor(style.hybridColors().breakdownGem()));
                case POWER -> Component.translatable("statscope.part.power").withStyle(dim);
            };
            if (!first) {
                l.append(Component.literal(" · ").withStyle(dim));
            }
            first = false;
            l.append(Component.translatable("statscope.breakdown", Component.literal(value.getString()).withStyle(dim), label));
            // Total multipliers are marked in merged base lines.
            if (p.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
                    && b.entry.operation() == null) {
                l.append(Component.literal(" ×").withStyle(dim));
            }
        }
        Component line = Component.literal("   " + style.bullets().breakdown()).withStyle(dim).append(l);
        out.add(TooltipLine.data(line, section, "statscope", "data:breakdown", Visibility.CTRL)
                .withAttribute(b.entry)
                .withPayload(new Payload.Paragraph("breakdown", l, false, null)));
    }

    /// A stat line split into icon, body and payload.
    private record Stat(int icon, MutableComponent body, Payload.Stat payload) {}

    /**
     * Overload without a name key; the icon then comes from the attribute's own name.
     */
    private static Stat stat(Holder<Attribute> attr, Component text,
                             @Nullable TextColor override, Component value, boolean star) {
        return stat(attr, null, text, override, value, star);
    }

    /// The icon is stripped from text and name and kept separately.
    private static Stat stat(Holder<Attribute> attr, @Nullable String nameKey, Component text,
                             @Nullable TextColor override, Component value, boolean star) {
        // The icon is found in the translated name and stripped from both the line text and the
        // name, so the icon is shown only once, by `iconLine`.
        String s = text.getString();
        String nameString = Component.translatable(nameKey != null ? nameKey : attr.value().getDescriptionId())
                .getString();
        int icon = Glyphs.firstIcon(nameString);
        if (icon >= 0) {
            s = Glyphs.strip(s, icon);
            nameString = Glyphs.strip(nameString, icon);
        }
        Style st = text.getStyle();
        // An override replaces only the color of the text's style.
        if (override != null) {
            st = st.withColor(override);
        }
        MutableComponent body = Component.literal(s.strip()).withStyle(st);
        Component name = Component.literal(nameString.strip()).withStyle(st);
        Component v = Component.literal(value.getString().strip()).withStyle(st);
        // A negative icon means none was found, and `iconLine` then draws no icon.
        return new Stat(icon, body, new Payload.Stat(icon, v, name, body, star));
    }

    /// Line layout: bullet, icon, then the body.
    private static MutableComponent iconLine(String bullet, Style bulletStyle, Stat stat) {
        // An empty bullet is left out, and the icon is drawn white followed by a space.
        var c = Component.empty();
        if (!bullet.isEmpty()) {
            c.append(Component.literal(bullet).withStyle(bulletStyle));
        }
        if (stat.icon >= 0) {
            c.append(Component.literal(Glyphs.toString(stat.icon) + " ")
                    .withStyle(ChatFormatting.WHITE));
        }
        c.append(stat.body);
        return c;
    }

    /// Core lines for the schools picked by CorePick.
    private static List<Built> schoolsCore(List<Built> totals, Set<Built> taken, Set<ResourceLocation> schools) {
        // Candidates carry their index into totals, so the picked candidates map back to the same
        // `Built` objects.
        List<CorePick.Candidate> cands = candidates(totals);
        List<Built> out = new ArrayList<>();
        for (CorePick.Candidate c : CorePick.schools(cands, takenOf(cands, totals, taken), schools)) {
            out.add(totals.get(c.index()));
        }
        return out;
    }

    /**
     * One candidate per total, in list order.
     */
    private static List<CorePick.Candidate> candidates(List<Built> totals) {
        List<CorePick.Candidate> out = new ArrayList<>(totals.size());
        for (int i = 0; i < totals.size(); i++) {
            Built b = totals.get(i);
            // Foldable is decided on the attribute's own translated name, not on the line's name key.
            boolean foldable = Schools.shortName(Component.translatable(b.attr.value().getDescriptionId())
                    .getString()) != null;
            out.add(new CorePick.Candidate(b.entry.attribute(), b.entry.total(), foldable, i));
        }
        return out;
    }

    /**
     * Turns the taken totals into their candidates, so `CorePick` can skip them.
     */
    private static Set<CorePick.Candidate> takenOf(List<CorePick.Candidate> cands, List<Built> totals, Set<Built> taken) {
        Set<CorePick.Candidate> out = new HashSet<>();
        for (CorePick.Candidate c : cands) {
            if (taken.contains(totals.get(c.index()))) {
                out.add(c);
            }
        }
        return out;
    }

    /// Core line from the spec: the first declared attribute, else percent before flat and the
    /// largest total; other specs go through CorePick.
    @Nullable
    private static Built pickCore(ItemStack stack, CoreStatSpec spec, List<Built> totals, Set<Built> taken,
                                  Set<ResourceLocation> schools) {
        // The first attribute in the item's own component order that still has an untaken total
        // wins, even if other totals are larger.
        if (spec.firstAttribute()) {
            ItemAttributeModifiers comp = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                    ItemAttributeModifiers.EMPTY);
            for (ItemAttributeModifiers.Entry en : comp.modifiers()) {
                for (Built b : totals) {
                    if (!taken.contains(b) && b.attr.equals(en.attribute())) {
                        return b;
                    }
                }
            }
            // Without such a total, percent beats flat and then the larger absolute total wins, so
            // +10% beats +5 flat; an earlier total stays on a tie.
            Built best = null;
            for (Built b : totals) {
                if (taken.contains(b)) {
                    continue;
                }
                boolean pct = isPercent(b.entry.operation());
                if (best == null || pct && !isPercent(best.entry.operation()) || pct == isPercent(best.entry.operation())
                        && Math.abs(b.entry.total()) > Math.abs(best.entry.total())) {
                    best = b;
                }
            }
            return best;
        }
        // All other specs are decided by `CorePick` over the same candidates; null when it picks
        // none.
        List<CorePick.Candidate> cands = candidates(totals);
        CorePick.Candidate c = CorePick.pick(spec, cands, takenOf(cands, totals, taken), schools);
        return c == null ? null : totals.get(c.index());
    }

    /**
     * Base lines, with their null operation, count as flat just like ADD_VALUE.
     */
    private static boolean isPercent(@Nullable AttributeModifier.Operation op) {
        return op != null && op != AttributeModifier.Operation.ADD_VALUE;
    }

    /// Power level line, with the factor against the default modifiers when one is known.
    private static void powerFactor(ItemStack stack, DataOutput out) {
        // Factor from the first flat modifier that matches one of the default component.
        ItemAttributeModifiers cur = stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        // The reference modifiers are the item's defaults, not the ones on this stack.
        ItemAttributeModifiers proto = defaults(stack);
        Double factor = null;
        outer:
        for (var c : cur.modifiers()) {
            // Only flat modifiers are compared, and the first one matched by attribute and id
            // against a nonzero default sets the factor: 9 against a default of 6 gives 1.50.
            if (c.modifier().operation() != AttributeModifier.Operation.ADD_VALUE) {
                continue;
            }
            for (var p : proto.modifiers()) {
                if (p.attribute().equals(c.attribute()) && p.modifier().id().equals(c.modifier().id())
                        && p.modifier().amount() != 0) {
                    factor = c.modifier().amount() / p.modifier().amount();
                    break outer;
                }
            }
        }
        // Without a match the line shows only the level; with one it also shows the factor to two
        // decimals.
        Component line = factor == null
                ? Component.translatable("statscope.power.level", out.powerLevel())
                : Component.translatable("statscope.power.factor", out.powerLevel(),
                        String.format(Locale.ROOT, "%.2f", factor));
        // Goes to the TYPE section under its own source, at order 50, shown only with CTRL.
        var l = TooltipLine.data(line.copy().withStyle(ChatFormatting.DARK_GRAY),
                        SectionId.TYPE, "dungeon_difficulty", "data:power_factor", Visibility.CTRL)
                .withOrder(50);
        // Only a known factor gets a payload.
        if (factor != null) {
            l = l.withPayload(new Payload.Paragraph(
                    "power_factor",
                    Component.literal("×" + String.format(Locale.ROOT, "%.2f", factor)),
                    false, null));
        }
        out.add(l);
    }

    /**
     * Uses the prototype's modifier component when it lists any; otherwise the item's default
     * modifiers for its default instance.
     */
    static ItemAttributeModifiers defaults(ItemStack stack) {
        var proto = stack.getPrototype().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS,
                ItemAttributeModifiers.EMPTY);
        if (!proto.modifiers().isEmpty()) {
            return proto;
        }
        return stack.getItem().getDefaultAttributeModifiers(stack.getItem().getDefaultInstance());
    }

    @Nullable
    public static Component slotName(EquipmentSlotGroup g) {
        // ANY has no slot name; any other group gets a key such as "statscope.slot.mainhand".
        return g == EquipmentSlotGroup.ANY ? null
                : Component.translatable("statscope.slot." + g.getSerializedName());
    }
}
