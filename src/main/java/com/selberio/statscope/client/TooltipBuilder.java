/*
 * Turns an item stack and its vanilla tooltip elements into a TooltipModel. build runs each active
 * compat provider, then the enchantment and attribute readers and a durability row, all writing
 * into one DataOutput, and it classifies the vanilla lines after the title against the rule set.
 * It then assembles the model from an optional type line built by typeLine from the output's
 * rarity and type parts, followed by the data rows and then the classified original lines. A
 * rarity or type part tied to a rule appears only if that rule matched a kept or replaced line.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.classify.LineClassifier;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.DropReason;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.text.Texts;
import com.mojang.datafixers.util.Either;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public final class TooltipBuilder {
    private TooltipBuilder() {
    }

    public static TooltipModel build(ItemStack stack, EquipmentDetector.Equipment eq,
            java.util.List<Either<FormattedText, TooltipComponent>> elements,
            @Nullable AttributeReader.Skips skips,
            Player player, TooltipFlag flag, boolean alt, boolean ctrl, StyleDef style) {
        RuleSet rules = RulesLoader.rules();
        // The context carries the player, tooltip context, flag, modifier keys, style, rules and
        // detected template to every provider and reader.
        DataContext ctx = new DataContext(player, Item.TooltipContext.of(player.level()), flag, alt, ctrl,
                style, rules, eq.template());
        DataOutput out = new DataOutput();

        // Providers contribute before the readers run, and the same provider list is passed on to
        // the readers and to typeLine.
        java.util.List<CompatProvider> providers = CompatManager.active();
        for (CompatProvider p : providers) {
            p.contribute(stack, ctx, out);
        }
        // The enchantment result is handed to the attribute reader below.
        EnchantmentReader.Result ench = EnchantmentReader.read(stack, providers, ctx, out);
        // When skips is null, Skips.NONE is used and the flag passed with it is false; the same
        // flag becomes the model's last argument.
        Component slotName = AttributeReader.read(stack,
                skips != null ? skips : AttributeReader.Skips.NONE, skips != null, providers, ctx, out, ench);
        // An armor item that gets no slot name from the attribute reader falls back to the slot
        // group of its equipment slot.
        if (slotName == null && stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor) {
            slotName = AttributeReader.slotName(EquipmentSlotGroup.bySlot(armor.getEquipmentSlot()));
        }
        durability(stack, out);

        // The first element is the title and stays out of classification, so callers must pass at
        // least one element.
        java.util.List<Either<FormattedText, TooltipComponent>> rest = elements.subList(1, elements.size());
        java.util.List<LineClassifier.Assignment> assigned = new LineClassifier(rules).classify(
                rest, new LineClassifier.Context(eq.template(), out.activeSources()));

        // With the Better Combat range source active, a base-value line ending in the attack-range
        // attribute name is marked as replaced. A rule that explicitly drops the line wins.
        Set<String> usedRules = new java.util.HashSet<>();
        java.util.List<TooltipLine> original = new java.util.ArrayList<>(assigned.size());
        String rangeName = out.activeSources().contains("bettercombat:range")
                ? Texts.stripIcon(Component.translatable("attribute.name.generic.attack_range").getString()).strip()
                : null;
        for (LineClassifier.Assignment a : assigned) {
            DropReason drop = a.drop();
            String rule = a.ruleId();
            if (drop == null && rangeName != null && "attribute_base_value".equals(rule)
                    && rest.get(a.index()).left().isPresent()) {
                String lineText = Texts.stripIcon(rest.get(a.index()).left().get().getString()).strip();
                // The leading space requires the name to be a whole trailing word of the line, not
                // the end of a longer word.
                if (lineText.endsWith(" " + rangeName)) {
                    drop = DropReason.REPLACED;
                    rule = "bettercombat_attack_range";
                }
            }
            // Only kept or replaced lines record their rule, so a rule matched only by dropped
            // lines cannot unlock a rarity or type part.
            if (drop == null || drop == DropReason.REPLACED) {
                usedRules.add(rule);
            }
            // a.index() counts within rest, so index + 1 is the element's position in the full
            // list, where the title is 0.
            original.add(new TooltipLine(rest.get(a.index()), a.section(), a.origin(), a.source(), rule,
                    a.visibility(), a.index() + 1, null, a.join(), a.order(), drop, null));
        }

        java.util.List<TooltipLine> lines = new java.util.ArrayList<>();
        // The type line is built after the loop because it depends on the completed usedRules set.
        TooltipLine type = typeLine(stack, eq, out, usedRules, slotName, providers, style, ctrl);
        if (type != null) {
            lines.add(type);
        }
        lines.addAll(out.lines()); // data rows first
        lines.addAll(original);    // then the original lines, in their relative order
        return new TooltipModel(eq.template(), List.copyOf(lines), out.isPlayerDependent(),
                skips != null);
    }

    @Nullable
    private static TooltipLine typeLine(ItemStack stack, EquipmentDetector.Equipment eq, DataOutput out,
            java.util.Set<String> usedRules, @Nullable Component slotName,
            java.util.List<CompatProvider> providers, StyleDef style, boolean ctrl) {
        DataOutput.Rarity rarity = out.rarity();
        if (rarity != null && rarity.requiresRule() != null && !usedRules.contains(rarity.requiresRule())) {
            rarity = null; // the rule it depends on wasn't used
        }
        // The item kind is resolved only when the style's rarity settings enable it.
        Component kind = style.rarity().itemKind() ? itemKind(stack, eq, providers, slotName) : null;
        // Drop the slot name when the style hides it or the item kind already names it.
        if (!style.typeLine().slot()) {
            slotName = null;
        }
        // A trimmed, case-insensitive comparison drops a slot name that repeats the item kind word
        // for word.
        if (kind != null && slotName != null
                && kind.getString().strip().equalsIgnoreCase(slotName.getString().strip())) {
            slotName = null;
        }
        // Item kinds from the statscope.item_kind.armor. keys also drop the slot name.
        if (kind != null && kind.getContents() instanceof TranslatableContents tc
                && tc.getKey().startsWith("statscope.item_kind.armor.")) {
            slotName = null;
        }
        MutableComponent tier = Component.empty(); // rarity name and item kind
        boolean anyTier = false;
        if (rarity != null) {
            // The style decides whether the rarity name keeps its brackets.
            tier.append(style.rarity().brackets() ? rarity.name() : Texts.stripBrackets(rarity.name()));
            anyTier = true;
        }
        if (kind != null) {
            if (anyTier) {
                tier.append(" ");
            }
            tier.append(kind);
            anyTier = true;
        }
        MutableComponent rest = Component.empty(); // slot + type parts, separated by the bullet-dot
        boolean anyRest = false;
        if (slotName != null) {
            rest.append(slotName);
            anyRest = true;
        }
        for (DataOutput.TypePart p : out.typeParts()) {
            if (p.requiresRule() != null && !usedRules.contains(p.requiresRule())) {
                continue; // the rule it depends on wasn't used
            }
            if (anyRest) {
                rest.append(" · ");
            }
            rest.append(p.part());
            anyRest = true;
        }
        Component word = rarityWord(stack, providers, style, ctrl);
        // With no rarity, kind, slot, type part or rarity word there is nothing to show, so no
        // type line is added.
        if (!anyTier && !anyRest && word == null) {
            return null;
        }
        // The rarity's RGB color takes precedence; without a rarity, the style's type color is
        // used for both the tier and the rest.
        net.minecraft.network.chat.TextColor color = rarity != null
                ? net.minecraft.network.chat.TextColor.fromRgb(rarity.color())
                : style.hybridColors().type();
        net.minecraft.network.chat.Component stars = rarity != null ? rarity.stars() : null;

        MutableComponent tierPart = null;
        // Records whether the tier holds only the rarity word, before anyTier is changed below.
        boolean tierOnlyWord = !anyTier && word != null;
        if (anyTier) {
            tierPart = Component.empty().append(Component.empty().append(tier).withStyle(Style.EMPTY.withColor(color)));
            if (stars != null) { tierPart.append(" ").append(stars); }
            if (word != null) { tierPart.append(Component.literal(" · ").withStyle(Style.EMPTY.withColor(style.hybridColors().status()))).append(word); }
        } else if (word != null) {
            tierPart = Component.empty().append(word);
            anyTier = true; // a word-only tier line counts as having tier content
        }
        // The rest is built twice, in the type color and in the status color, and both versions go
        // into the payload.
        MutableComponent restPart = anyRest ? Component.empty().append(rest).withStyle(Style.EMPTY.withColor(color)) : null;
        MutableComponent restStatus = anyRest
                ? Component.empty().append(rest).withStyle(Style.EMPTY.withColor(style.hybridColors().status())) : null;
        // Tier part and rest part joined by " · ".
        MutableComponent full = Component.empty();
        if (tierPart != null) { full.append(tierPart); }
        if (restPart != null) {
            if (tierPart != null) { full.append(Component.literal(" · ").withStyle(Style.EMPTY.withColor(color))); }
            full.append(restPart);
        }
        // Only the first present part, colored.
        MutableComponent colored = tierOnlyWord ? Component.empty().append(word)
                : anyTier ? Component.empty().append(tier).withStyle(Style.EMPTY.withColor(color)) : restPart;
        // The payload keeps each piece separately, carries the color only when a rarity exists,
        // and flags whether a slot name survived.
        return TooltipLine.data(full, SectionId.TYPE, "statscope", "data:type", Visibility.ALWAYS)
                .withPayload(new Payload.Type(colored, stars, rarity != null ? color : null, tierPart, restPart, restStatus, slotName != null));
    }

    /** The first provider's rarity word, when the style's rarity-word mode allows it. */
    @Nullable
    static Component rarityWord(ItemStack stack, java.util.List<CompatProvider> providers,
            StyleDef style, boolean ctrl) {
        // "always" shows the word every time and "ctrl" shows it only while ctrl is held; any
        // other mode hides it. Providers are asked in list order.
        String mode = style.apotheosisRarityWord();
        if (!"always".equals(mode) && !("ctrl".equals(mode) && ctrl)) {
            return null;
        }
        for (CompatProvider p : providers) {
            Component w = p.rarityWord(stack);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    @Nullable
    private static Component itemKind(ItemStack stack, EquipmentDetector.Equipment eq,
            java.util.List<CompatProvider> providers, @Nullable Component slotName) {
        // Wrapping each provider call in a supplier means it runs only if and when the resolver
        // invokes it.
        java.util.List<java.util.function.Supplier<Component>> sources = new java.util.ArrayList<>();
        for (CompatProvider p : providers) {
            sources.add(() -> p.itemKind(stack));
        }
        // Lower-case slot name for armor items, null otherwise.
        String armorSlot = stack.getItem() instanceof net.minecraft.world.item.ArmorItem armor
                ? armor.getEquipmentSlot().getName().toLowerCase(Locale.ROOT) : null;
        // The language's has check lets the resolver test whether a translation key exists.
        return com.selberio.statscope.core.text.ItemKind.resolve(sources, eq.template(), armorSlot,
                slotName, net.minecraft.locale.Language.getInstance()::has);
    }

    /**
     * Source id activated whenever a durability row is added.
     */
    public static final String DURABILITY_SOURCE = "statscope:durability";

    private static void durability(ItemStack stack, DataOutput out) {
        if (!stack.isDamageableItem()) {
            return;
        }
        int max = stack.getMaxDamage();
        // Clamped at zero so an over-damaged stack shows 0; for example, max 250 with damage 260
        // gives 0/250, not -10.
        int cur = Math.max(0, max - stack.getDamageValue());
        // A footer row with order -10, whose payload carries the raw numbers alongside the
        // translated text.
        out.add(TooltipLine.data(Component.translatable("statscope.durability", cur, max),
                SectionId.FOOTER, "statscope", "data:durability", Visibility.ALWAYS)
                .withOrder(-10).withPayload(new Payload.Durability(cur, max)));
        out.activate(DURABILITY_SOURCE);
    }
}
