/*
 * Builds the enchantment section of an item's tooltip. For each enchantment in tooltip order, read
 * analyzes the enchantment's encoded effects and keeps those whose item checks match the stack. It
 * turns them into short value texts and writes one row per enchantment, followed by dimmed
 * Ctrl-only info lines. It also collects flat attack-damage shares and modifier-id prefixes and
 * returns them as a Result for the caller to label with. The per-enchantment analyses sit in a
 * static cache shared by all calls, guarded by the class lock, and dropped when the RuleSet
 * instance changes or invalidate is called.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.compare.Numbers;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.enchant.EnchantAnalyzer;
import com.selberio.statscope.core.enchant.LevelValues;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.text.Glyphs;
import com.selberio.statscope.core.text.Texts;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

/**
 * Reads an item's enchantments and gives each one its own section entry: the
 * name with level and icon, the combat or protection effect when it has one,
 * and the origin for enchantments whose level was raised beyond the item's own.
 *
 * <p>Uses the item's full enchantment set, including what the compat providers
 * add, and explains each added level by the provider that reported it.
 */
public final class EnchantmentReader {
    /**
     * Id passed to DataOutput.activate at the end of read, only when the enchantment rows were
     * shown.
     */
    public static final String SOURCE = "statscope:enchantments";
    /**
     * Attribute that flat, unconditional additive damage is reported against as a Share.
     */
    private static final ResourceLocation ATTACK_DAMAGE =
            ResourceLocation.withDefaultNamespace("generic.attack_damage");
    /**
     * Keyed by the Enchantment value, so an entry can go once that object is no longer reachable
     * elsewhere. The lists are immutable, so every caller can share them. Read and written only
     * inside the synchronized methods.
     */
    private static final Map<Enchantment, List<EnchantAnalyzer.Effect>> CACHE = new WeakHashMap<>();
    /**
     * The RuleSet that the CACHE entries were analyzed with. It is compared by identity, so a new
     * RuleSet instance clears the cache even if its content is equal.
     */
    private static RuleSet cachedFor;

    /**
     * Static helpers only; never instantiated.
     */
    private EnchantmentReader() {
    }

    /** An enchantment's flat share of one attribute, labelled with the enchantment's name. */
    public record Share(ResourceLocation attribute, double amount, Component label) {
    }

    /** Labels modifiers whose id starts with the prefix with the enchantment's name. */
    public record ModifierOwner(String prefix, Component label) {
    }

    /**
     * What read hands back for labelling elsewhere: flat damage shares and modifier-id prefixes
     * with their enchantment names. NONE means there was nothing to read.
     */
    public record Result(List<Share> shares, List<ModifierOwner> owners) {
        public static final Result NONE = new Result(List.of(), List.of());
    }

    /** Drops the cached per-enchantment analyses. */
    public static synchronized void invalidate() {
        // cachedFor is kept, so the next effects call with the same rules simply refills entries
        // one by one.
        CACHE.clear();
    }

    /**
     * Reads the stack's base and full enchantment sets, notes provider-reported level changes,
     * then builds each enchantment's row and info lines. Shares and owners are gathered even when
     * no rows are written.
     */
    public static Result read(ItemStack stack, List<CompatProvider> providers, DataContext ctx, DataOutput out) {
        var base = stack.getEnchantments();
        // Providers can report enchantments the stack itself does not carry, so this early exit
        // needs both to be empty.
        if (base.isEmpty() && providers.isEmpty()) {
            return Result.NONE;
        }
        var access = ctx.player().level().registryAccess();
        // Without the enchantment registry the full set cannot be computed, so nothing is read.
        var lookup = access.lookup(Registries.ENCHANTMENT).orElse(null);
        if (lookup == null) {
            return Result.NONE;
        }
        // The full set can differ from base; the difference is what makes an enchantment count as
        // raised below.
        var all = stack.getAllEnchantments(lookup);
        if (all.isEmpty()) {
            return Result.NONE;
        }

        // Who raised what: each provider-reported level change with the origin's name.
        Map<Holder<Enchantment>, List<Component>> origins = new LinkedHashMap<>();
        // Sum of provider-reported changes per enchantment. It is used later to find the part of a
        // raise that no provider explains.
        Map<Holder<Enchantment>, Integer> explained = new LinkedHashMap<>();
        for (var p : providers) {
            // A provider may report the same enchantment more than once; each call adds one origin
            // part and adds its amount to the sum.
            p.enchantmentLevels(stack, lookup, (ench, added, source) -> {
                origins.computeIfAbsent(ench, k -> new ArrayList<>()).add(
                        Component.translatable("statscope.enchantment.origin.part",
                                (added > 0 ? "+" : "") + added, source.getString()));
                explained.merge(ench, added, Integer::sum);
            });
        }

        List<Share> shares = new ArrayList<>();
        List<ModifierOwner> owners = new ArrayList<>();
        // Built once per stack; attribute() looks up the item's real modifier amounts in it.
        ModifierAmounts amounts = ModifierAmounts.of(stack, providers, ctx.player());
        // Own lines only when the item's enchantments are not hidden from the tooltip.
        boolean show = base.isEmpty() || base.equals(base.withTooltip(true));

        // An empty base counts as shown, so enchantments coming only from providers still get
        // rows. Effects are analyzed even when show is false, because the returned shares and
        // owners do not depend on it.
        for (var h : ordered(all, lookup)) {
            int level = all.getLevel(h);
            int baseLevel = base.getLevel(h);
            // True for lowered levels as well as raised ones. An enchantment added only by
            // providers has baseLevel 0.
            boolean raised = level != baseLevel;
            Component full = Enchantment.getFullname(h, level);
            // Name with the icon and every § colour code removed. It labels this enchantment's
            // shares and owners.
            Component plainName = Component.literal(Texts.stripIcon(full.getString())
                    .replaceAll("§.", "").strip());

            var effects = effects(h, access, ctx.rules());
            List<Component> numbers = new ArrayList<>();
            List<Component> wear = new ArrayList<>();
            boolean flatDamage = false;
            boolean protection = false;
            for (var e : effects) {
                // Effects whose item checks fail for this stack add nothing, not even a share or
                // an owner.
                if (!applies(e, stack)) {
                    continue;
                }
                switch (e.category()) {
                    case DAMAGE -> {
                        var n = damage(e, level, shares, plainName);
                        if (n != null) {
                            numbers.add(n);
                        }
                        // Only a damage effect that produced a number and is a flat share marks
                        // the row for the combat note.
                        if (n != null && isFlatShare(e)) {
                            flatDamage = true;
                        }
                    }
                    case ATTRIBUTE -> {
                        var n = attribute(e, level, amounts, wear);
                        if (n != null) {
                            numbers.add(n);
                        }
                        // The owner is added whenever the effect names a modifier id, even if
                        // attribute() returned no text. The trailing "/" makes the prefix match
                        // only ids under that path.
                        if (e.modifierId() != null) {
                            owners.add(new ModifierOwner(e.modifierId() + "/", plainName));
                        }
                    }
                    case PROTECTION -> {
                        var n = protection(e, level, effects, stack);
                        if (n != null) {
                            numbers.add(n);
                            protection = true;
                        }
                    }
                    case OTHER -> {
                        var n = other(e, level);
                        if (n != null) {
                            numbers.add(n);
                        }
                    }
                    default -> {
                    }
                }
            }

            // Hidden enchantments skip all output; their shares and owners were already collected
            // above.
            if (!show) {
                continue;
            }
            // Separates the icon from the rest of the name for the Enchant payload and the line
            // identity.
            var sp = Texts.splitIcon(full);
            // A level that differs from base gets the "improved" colour instead of the usual
            // enchantment value colour.
            var valueColor = raised ? ctx.style().colors().improved()
                    : ctx.style().hybridColors().enchantmentValue();
            MutableComponent value = null;
            // Values with the same rendered text appear once, joined by " · ".
            for (var n : distinct(numbers)) {
                if (value == null) value = Component.empty();
                else value.append(" · ");
                value.append(n);
            }
            if (value != null) {
                // The colour goes on a new parent, so it covers every joined part that does not
                // set its own colour.
                value = Component.empty().append(value).withStyle(Style.EMPTY.withColor(valueColor));
            }
            // The value is dropped from both the row and the payload unless Ctrl is held; the bare
            // name row stays.
            if (!ctx.ctrl()) {
                value = null;
            }
            var row = Component.empty().append(full);
            if (value != null) {
                row.append("  ").append(value);
            }
            // Identity is "curse:" or "ench:" plus the registry id ("?" when the holder has no
            // key), with the name and level.
            out.add(TooltipLine.data(row, SectionId.ENCHANTMENTS, "statscope", "data:enchantment", Visibility.ALWAYS)
                    .withPayload(new Payload.Enchant(sp.icon(), sp.rest(), value))
                    .withIdent(TooltipLine.Ident.of((h.is(EnchantmentTags.CURSE) ? "curse:" : "ench:")
                            + h.unwrapKey().map(k -> k.location().toString()).orElse("?"),
                            sp.rest(), level)));

            if (raised) {
                // Origin line: the base level followed by each source's added levels.
                var o = Component.empty();
                // The item's own level uses the game's level numeral; a literal "0" is used when
                // the item had none.
                o.append(baseLevel > 0
                        ? Component.translatable("enchantment.level." + baseLevel)
                        : Component.literal("0"));
                for (var part : origins.getOrDefault(h, List.of())) {
                    o.append(" ").append(part);
                }
                // Part of the change that no provider reported. Example: base 2, level 5,
                // providers +2 gives rest 1, shown as an "other +1" part.
                int rest = level - baseLevel - explained.getOrDefault(h, 0);
                if (rest != 0) {
                    o.append(" ").append(Component.translatable("statscope.enchantment.origin.other",
                            (rest > 0 ? "+" : "") + rest));
                }
                info(out, Component.translatable("statscope.enchantment.origin", o), "data:enchantment_origin");
            }
            // Wear lines come from attribute() when the item's actual modifier differs from the
            // enchantment's value.
            for (var w : wear) {
                info(out, w, "data:enchantment_wear");
            }
            // Shown only when the language has a description key for this enchantment.
            var desc = description(h);
            if (desc != null) {
                info(out, desc, "data:enchantment_description");
            }
            // Flat damage bonuses get an extra note when Better Combat is loaded.
            if (flatDamage && ModList.get() != null && ModList.get().isLoaded("bettercombat")) {
                info(out, Component.translatable("statscope.enchantment.note.combo"), "data:enchantment_note");
            }
            // Added once per row that had a protection number, even if several of its effects did.
            if (protection) {
                info(out, protectionNote(), "data:enchantment_note");
            }
        }

        // The source is activated only when rows could be written, matching the show check in the
        // loop.
        if (show) {
            out.activate(SOURCE);
        }
        // Immutable copies, so callers cannot change the lists.
        return new Result(List.copyOf(shares), List.copyOf(owners));
    }

    /** A continuation line under its row: explanation, dimmed, Ctrl-only. */
    private static void info(DataOutput out, Component text, String rule) {
        // Indented by three spaces and greyed for the visible line. The Paragraph payload carries
        // the text without the indent or colour.
        out.add(TooltipLine.data(
                Component.literal("   ").append(text).withStyle(Style.EMPTY.withColor(0xA0A0A0)),
                SectionId.ENCHANTMENTS, "statscope", rule, Visibility.CTRL)
                .withPayload(new Payload.Paragraph("enchantment_info", text, false, null)));
    }

    /**
     * Enchantments listed in the tooltip-order tag come first, in tag order, when the stack has
     * them at level above 0. The rest follow in keySet order. Without the tag only the keySet
     * order is used.
     */
    private static List<Holder<Enchantment>> ordered(net.minecraft.world.item.enchantment.ItemEnchantments all,
            HolderLookup.RegistryLookup<Enchantment> lookup) {
        List<Holder<Enchantment>> out = new ArrayList<>();
        var order = lookup.get(EnchantmentTags.TOOLTIP_ORDER)
                .<HolderSet<Enchantment>>map(s -> s).orElse(HolderSet.direct());
        for (var h : order) {
            if (all.getLevel(h) > 0) {
                out.add(h);
            }
        }
        for (var h : all.keySet()) {
            if (!out.contains(h)) {
                out.add(h);
            }
        }
        return out;
    }

    /**
     * Encodes the enchantment back to JSON with registry-aware ops and hands its "effects" object
     * to EnchantAnalyzer. The effects object is null if encoding fails or the object is missing.
     * The result is cached by Enchantment value for the current RuleSet.
     */
    private static synchronized List<EnchantAnalyzer.Effect> effects(Holder<Enchantment> h,
            net.minecraft.core.RegistryAccess access, RuleSet rules) {
        // A different RuleSet instance makes every cached analysis stale, so the whole cache is
        // cleared before lookup.
        if (cachedFor != rules) {
            CACHE.clear();
            cachedFor = rules;
        }
        var e = h.value();
        var cached = CACHE.get(e);
        if (cached != null) {
            return cached;
        }
        JsonObject effects = null;
        var json = net.minecraft.world.item.enchantment.Enchantment.DIRECT_CODEC
                .encodeStart(net.minecraft.resources.RegistryOps.create(
                        com.mojang.serialization.JsonOps.INSTANCE, access), e).result().orElse(null);
        if (json != null && json.isJsonObject() && json.getAsJsonObject().get("effects") instanceof JsonObject o) {
            effects = o;
        }
        var id = h.unwrapKey().map(k -> k.location().toString()).orElse("?");
        // Frozen before caching because the same list is returned to every later caller.
        var list = List.copyOf(EnchantAnalyzer.analyze(id, effects, rules.enchantments()));
        CACHE.put(e, list);
        return list;
    }

    /**
     * Every item check must pass. A check passes when the match result differs from its inverted
     * flag. Example: inverted=true with a match fails, and inverted=false without a match fails.
     */
    private static boolean applies(EnchantAnalyzer.Effect e, ItemStack stack) {
        for (var c : e.cond().itemChecks()) {
            if (matches(c.items(), stack) == c.inverted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * An array matches if any element matches. "#id" tests an item tag, and any other string tests
     * the exact item id. Non-primitive or unparsable entries never match.
     */
    private static boolean matches(com.google.gson.JsonElement items, ItemStack stack) {
        if (items.isJsonArray()) {
            for (var el : items.getAsJsonArray()) {
                if (matches(el, stack)) {
                    return true;
                }
            }
            return false;
        }
        if (!items.isJsonPrimitive()) {
            return false;
        }
        var s = items.getAsString();
        if (s.startsWith("#")) {
            var tag = ResourceLocation.tryParse(s.substring(1));
            return tag != null && stack.is(net.minecraft.tags.TagKey.create(Registries.ITEM, tag));
        }
        var id = ResourceLocation.tryParse(s);
        return id != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id);
    }

    /** Flat unconditional additive damage - a share of the item's base attack damage. */
    private static boolean isFlatShare(EnchantAnalyzer.Effect e) {
        // Requires an "add" type, a countable condition and no chance, and excludes arrow_base
        // damage. Only such effects become Shares.
        return e.type().equals("add") && e.cond().countable()
                && e.cond().chance() == null && !"arrow_base".equals(e.cond().damageKind());
    }

    /**
     * "add" is phrased as arrow damage, conditional damage or plain damage. "multiply" is shown as
     * a percent change, e.g. 1.5 gives +50%. Other types and unevaluable values give null. The
     * result is wrapped with its chance.
     */
    @Nullable
    private static Component damage(EnchantAnalyzer.Effect e, int level,
                                    List<Share> shares, Component label) {
        var v = LevelValues.eval(e.value(), level);
        if (v == null) {
            return null;
        }
        var cond = condition(e);
        Component n = switch (e.type()) {
            case "add" -> {
                if ("arrow_base".equals(e.cond().damageKind())) {
                    yield Component.translatable("statscope.enchantment.arrow_damage", signed(v));
                }
                if (cond != null) {
                    yield Component.translatable("statscope.enchantment.damage_against", signed(v), cond);
                }
                // Only the unconditional, chance-free flat case is recorded as a share of attack
                // damage.
                if (isFlatShare(e)) {
                    shares.add(new Share(ATTACK_DAMAGE, v, label));
                }
                yield Component.translatable("statscope.enchantment.damage", signed(v));
            }
            case "multiply" -> {
                var pct = Numbers.signedPercent((v - 1) * 100);
                yield cond != null
                        ? Component.translatable("statscope.enchantment.damage_percent_against", pct, cond)
                        : Component.translatable("statscope.enchantment.damage_percent", pct);
            }
            default -> null;
        };
        return n == null ? null : withChance(e, level, n);
    }

    /** Attribute effect as the game prints the modifier, using the item's actual amount where one matches. */
    @Nullable
    private static Component attribute(EnchantAnalyzer.Effect e, int level,
                                       ModifierAmounts amounts, List<Component> wear) {
        // An unevaluable value, a missing attribute or operation, or an unknown attribute or
        // operation name gives no text.
        var v = LevelValues.eval(e.value(), level);
        if (v == null || e.attribute() == null || e.operation() == null) {
            return null;
        }
        var attr = net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE
                .getHolder(ResourceLocation.tryParse(e.attribute())).orElse(null);
        var op = switch (e.operation()) {
            case "add_value" -> net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE;
            case "add_multiplied_base" -> net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case "add_multiplied_total" -> net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
            default -> null;
        };
        if (attr == null || op == null) {
            return null;
        }
        double shown = v;
        // With a modifier id, the first item modifier under that prefix for the same attribute
        // supplies the shown amount. v != 0 guards the factor division.
        if (e.modifierId() != null) {
            for (var m : amounts.matching(e.modifierId() + "/")) {
                if (m.attribute().equals(attr) && v != 0) {
                    shown = m.effective().amount();
                    // The actual amount differs from the enchantment's value: note the factor.
                    double f = shown / v;
                    // Tolerance of 0.05%. Example: v=4 with an actual amount of 3 gives f=0.75, so
                    // a wear line with the enchantment's own value and that factor is added.
                    if (Math.abs(f - 1) > 5e-4) {
                        wear.add(ModifierAmounts.wear(Component.literal(ModifierAmounts.signed(
                                attr.value(),
                                op, v, net.minecraft.world.item.TooltipFlag.NORMAL)), f));
                    }
                    break;
                }
            }
        }
        // Rendered through the attribute's own modifier text with a temporary modifier, then
        // flattened by plain(). The modifier's id does not affect the text.
        var c = attr.value()
                .toComponent(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        ResourceLocation.withDefaultNamespace("statscope_enchantment"), shown, op),
                        net.minecraft.world.item.TooltipFlag.NORMAL);
        var cond = condition(e);
        var n = Component.literal(plain(c.getString()));
        return cond != null ? Component.translatable("statscope.enchantment.when", n, cond) : n;
    }

    /** Vanilla protection enchantments as a percentage of damage avoided. */
    @Nullable
    private static Component protection(EnchantAnalyzer.Effect e, int level,
                                        List<EnchantAnalyzer.Effect> all, ItemStack stack) {
        // Only additive protection effects are turned into a percent; other types give no text.
        if (!e.type().equals("add")) {
            return null;
        }
        var v = LevelValues.eval(e.value(), level);
        if (v == null) {
            return null;
        }
        // The percent comes from reduction(), i.e. the game's magic-absorb formula applied to
        // these points alone.
        var pct = Numbers.percent(reduction(v) * 100);
        var cond = condition(e);
        if (cond == null && !e.cond().countable()) {
            return null;
        }
        return cond != null
                ? Component.translatable("statscope.enchantment.protection_against", fmt(v), pct, cond)
                : Component.translatable("statscope.enchantment.protection", fmt(v), pct);
    }

    /** Share of damage removed by the given protection points, per {@code CombatRules.getDamageAfterMagicAbsorb}. */
    static float reduction(float points) {
        // Passes 1 damage through the absorb formula; what is removed is the share. Example: if 1
        // point leaves 0.96, the share is 0.04.
        return 1.0F - CombatRules.getDamageAfterMagicAbsorb(1.0F, points);
    }

    /** Reduction per point, the maximum reduction and the points at which it is reached. */
    private static Component protectionNote() {
        // 10000 points are taken as enough to reach the formula's ceiling. The loop then finds the
        // smallest whole number of points within 1e-6 of it, checking at most up to 1000.
        float max = reduction(10000);
        int cap = 1;
        while (cap < 1000 && reduction(cap) < max - 0.000001F) {
            cap++;
        }
        return Component.translatable("statscope.enchantment.note.protection",
                Numbers.percent(reduction(1) * 100), Numbers.percent(max * 100), cap);
    }

    /** Smaller wins from the effect types that change an item without damage or protection. */
    @Nullable
    private static Component other(EnchantAnalyzer.Effect e, int level) {
        // Matches on the effect component's path after the first ':' (the whole id when there is
        // none). Each supported component needs its expected type and an evaluable value; anything
        // else gives null.
        var v = LevelValues.eval(e.value(), level);
        var comp = e.component().substring(e.component().indexOf(':') + 1);
        Component n = switch (comp) {
            case "item_damage" -> e.type().equals("remove_binomial") && v != null
                    ? Component.translatable("statscope.enchantment.unbreaking", Numbers.percent(v * 100)) : null;
            case "knockback" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.knockback", signed(v)) : null;
            case "post_attack" -> {
                if (e.type().equals("ignite") && v != null) {
                    yield Component.translatable("statscope.enchantment.ignite", fmt(v));
                }
                if (e.type().equals("damage_entity") && "attacker".equals(e.affected())) {
                    var max = LevelValues.eval(e.maxValue(), level);
                    yield v != null && max != null
                            ? Component.translatable("statscope.enchantment.thorns", fmt(v), fmt(max)) : null;
                }
                yield null;
            }
            case "projectile_spawned" -> e.type().equals("ignite") && v != null
                    ? Component.translatable("statscope.enchantment.ignite", fmt(v)) : null;
            case "armor_effectiveness" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.breach", Numbers.percent(-v * 100)) : null;
            case "smash_damage_per_fallen_block" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.density", signed(v)) : null;
            case "repair_with_xp" -> e.type().equals("multiply") && v != null
                    ? Component.translatable("statscope.enchantment.mending", fmt(v)) : null;
            case "projectile_piercing" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.piercing", fmt(v)) : null;
            case "projectile_count" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.projectiles", signed(v)) : null;
            case "crossbow_charge_time" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.charge_time", signed(v)) : null;
            case "trident_return_acceleration" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.loyalty", signed(v)) : null;
            case "trident_spin_attack_strength" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.riptide", fmt(v)) : null;
            case "fishing_time_reduction" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.lure", fmt(v)) : null;
            case "fishing_luck_bonus" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.luck", signed(v)) : null;
            case "equipment_drops" -> e.type().equals("add") && v != null
                    ? Component.translatable("statscope.enchantment.equipment_drops",
                    Numbers.signedPercent(v * 100)) : null;
            default -> null;
        };
        if (n == null) {
            return null;
        }
        // Condition text is added before the chance, so the chance wraps the whole conditional
        // phrase.
        var cond = condition(e);
        if (cond != null) {
            n = Component.translatable("statscope.enchantment.when", n, cond);
        }
        return withChance(e, level, n);
    }

    /**
     * No chance, an unevaluable chance or a chance of 1 or more leaves the text as it is.
     * Otherwise the percent is prefixed, with negative chances shown as 0%.
     */
    private static Component withChance(EnchantAnalyzer.Effect e, int level, Component n) {
        if (e.cond().chance() == null) {
            return n;
        }
        var c = LevelValues.eval(e.cond().chance(), level);
        if (c == null || c >= 1) {
            return n;
        }
        return Component.translatable("statscope.enchantment.chance", Numbers.percent(Math.max(0, c) * 100), n);
    }

    @Nullable
    private static Component condition(EnchantAnalyzer.Effect e) {
        if (e.cond().countable()) {
            return null;
        }
        if (e.cond().texts().size() == 1 && !e.cond().unknown()) {
            return Component.translatable(e.cond().texts().get(0));
        }
        return Component.translatable("statscope.enchantment.condition.other");
    }

    @Nullable
    private static Component description(Holder<Enchantment> h) {
        List<String> bases = new ArrayList<>();
        if (h.value().description().getContents() instanceof TranslatableContents tc) {
            bases.add(tc.getKey());
        }
        h.unwrapKey().ifPresent(k -> bases.add("enchantment." + k.location().getNamespace()
                + "." + k.location().getPath()));
        var lang = Language.getInstance();
        for (var base : bases) {
            for (var suffix : new String[]{".desc", ".description", ".info"}) {
                if (lang.has(base + suffix)) {
                    return Component.translatable(base + suffix);
                }
            }
        }
        return null;
    }

    /**
     * Compares by rendered text and keeps the first of each, in input order.
     */
    private static List<Component> distinct(List<Component> in) {
        List<Component> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (var c : in) {
            var s = c.getString();
            if (!seen.contains(s)) {
                seen.add(s);
                out.add(c);
            }
        }
        return out;
    }

    /** Literal string with icons and color codes removed and whitespace collapsed. */
    static String plain(String s) {
        // Removes icons one at a time until Glyphs finds none left.
        for (int icon; (icon = Glyphs.firstIcon(s)) >= 0; ) {
            s = Glyphs.strip(s, icon);
        }
        // Drops § plus the character after it, then collapses runs of whitespace to a single
        // space.
        return s.replaceAll("§.", "").replaceAll("\\s+", " ").strip();
    }

    /** Number format of vanilla attribute modifiers. */
    static String fmt(double v) {
        // Uses the game's own attribute-modifier number format, so numbers match vanilla tooltips.
        return net.minecraft.world.item.component.ItemAttributeModifiers.ATTRIBUTE_MODIFIER_FORMAT.format(v);
    }

    /**
     * Sign first, then the formatted magnitude. Example: -2.5 gives "-2.5" and 3 gives "+3"; -0.0
     * counts as non-negative and gets "+".
     */
    static String signed(double v) {
        return (v >= 0 ? "+" : "-") + fmt(Math.abs(v));
    }

}
