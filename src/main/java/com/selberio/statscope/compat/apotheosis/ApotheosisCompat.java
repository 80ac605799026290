/*
 * Turns Apotheosis loot data on an item (loot category, affixes, socketed gems, rarity and
 * durability bonus) into this mod's tooltip model. The identity methods resolve the item's loot
 * category. describeModifiers and enchantmentLevels credit attribute parts and enchantment levels
 * to the affix or gem that supplies them. contribute writes tooltip lines into a DataOutput:
 * affixes first, then sockets only when the style asks for them, then the durability footer,
 * activating a source key for each kind of content it emits. No state is kept between calls; each
 * method works only on the stack and context it is given.
 */
package com.selberio.statscope.compat.apotheosis;

import com.selberio.statscope.client.CompatManager;
import com.selberio.statscope.client.ModifierAmounts;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.AttributePart;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.text.Texts;

import dev.shadowsoffire.apotheosis.AdventureConfig;
import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.affix.Affix;
import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.affix.AffixInstance;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.client.AdventureKeys;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.socket.gem.GemInstance;
import dev.shadowsoffire.placebo.codec.CodecMap;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The Apotheosis adapter.
 */
public final class ApotheosisCompat implements CompatProvider {

    /**
     * Keys passed to out.activate: SOURCE once any affix exists, SOCKETS once the item has at
     * least one socket, and DURABILITY once a positive durability bonus is shown.
     */
    public static final String SOURCE = "apotheosis:affixes";
    public static final String SOCKETS = "apotheosis:sockets";
    public static final String DURABILITY = "apotheosis:durability_bonus";

    /** Description text that marks a stoneforming affix. */
    private static final String STONEFORMING_MARKER = "APOTH_STONEFORMING_MARKER";

    @Override
    public String id() {
        return "apotheosis";
    }

    // ---- identity: equipment kind ----

    @Override
    public @Nullable String category(ItemStack stack) {
        // Gives the loot category's registry key as a string, or null when lootCategory finds no
        // real category.
        LootCategory cat = lootCategory(stack);
        return cat == null ? null : cat.getKey().toString();
    }

    @Override
    public @Nullable Component itemKind(ItemStack stack) {
        LootCategory cat = lootCategory(stack);
        return cat == null ? null : Component.translatable(cat.getDescId());
    }

    /**
     * Turns both failure cases into one null: forItem throwing UnsupportedOperationException, and
     * the "none" category. Callers therefore only need a null check.
     */
    private static @Nullable LootCategory lootCategory(ItemStack stack) {
        LootCategory cat;
        try {
            cat = LootCategory.forItem(stack);
        } catch (UnsupportedOperationException e) {
            return null;
        }
        return cat == null || cat.isNone() ? null : cat;
    }

    // ---- attribution / glance: the value SOURCES ----

    @Override
    public void describeModifiers(ItemStack stack, StyleDef style, ModifierSink sink) {
        // describeModifiers receives no DataContext, so the context is built from the client's
        // current player and level with the normal tooltip flag.
        AttributeTooltipContext ctx = clientContext();

        AffixHelper.streamAffixes(stack).forEach(inst -> {
            ResourceLocation id = inst.affix().getId();
            // Each part's key is the affix id followed by "_modifier_". The star flag is set when
            // the roll is above 1.0, and the info line includes the affix name.
            sink.part(AttributePart.Kind.AFFIX, id + "_modifier_", inst.getName(true),
                    inst.level() > 1F, info(inst, ctx, style, true));
        });
        // Only valid gems are reported. They never get a star or an info component, and the key is
        // built from the gem id in the same way as for affixes.
        SocketHelper.getGems(stack).streamValidGems()
                .forEach(g -> sink.part(AttributePart.Kind.GEM, g.gem().getId() + "_modifier_",
                        g.gemStack().getHoverName(), false, null));
    }

    // ---- collection ----

    @Override
    public void enchantmentLevels(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup,
                                  LevelSink sink) {
        // The item's own enchantments are the baseline for every source. Each gem and affix is
        // diffed against this same baseline, so a source's reported levels never include what an
        // earlier source added.
        ItemEnchantments own = stack.getEnchantments();
        SocketHelper.getGems(stack).streamValidGems()
                .forEach(g -> diff(stack, lookup, own, g::getEnchantmentLevels, g.gemStack().getHoverName(), sink));
        AffixHelper.streamAffixes(stack)
                .forEach(inst -> diff(stack, lookup, own, inst::getEnchantmentLevels, inst.getName(true), sink));
    }

    /** What the source added on top of the item's own enchantments, attributed to the source. */
    private static void diff(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> lookup,
                             ItemEnchantments own, Consumer<GetEnchantmentLevelEvent> source,
                             Component name, LevelSink sink) {
        // A mutable copy of the item's own enchantments is passed through a fresh
        // GetEnchantmentLevelEvent, and then the source's hook runs on it. Every enchantment whose
        // level changed is reported as a delta under the source's name. Example: own Sharpness 2,
        // and the affix raises it to 4, so the sink gets +2. Reductions are reported as negative
        // deltas, since only zero is skipped.
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(own);
        source.accept(new GetEnchantmentLevelEvent(stack, m, null, lookup));
        for (Holder<Enchantment> h : m.keySet()) {
            int added = m.getLevel(h) - own.getLevel(h);
            if (added != 0) sink.level(h, added, name);
        }
    }

    @Override
    public @Nullable Component rarityWord(ItemStack stack) {
        // Returns null when the rarity holder is unbound, for example on an item with no
        // Apotheosis rarity.
        DynamicHolder<LootRarity> holder = AffixHelper.getRarity(stack);
        return holder.isBound() ? holder.get().toComponent() : null;
    }

    // ---- conflict ----

    @Override
    public @Nullable String compareConflict(String ourKey) {
        // A conflict message is returned only when Apotheosis comparison is enabled, its key is
        // bound, and that key's saved string equals ourKey. In every other case this returns null.
        if (!AdventureConfig.enableEquipmentCompare) return null;
        KeyMapping key = AdventureKeys.COMPARE_EQUIPMENT;
        if (key.isUnbound() || !key.saveString().equals(ourKey)) return null;
        return "Apotheosis' equipment comparison uses the same key (" + ourKey
                + "), so two comparisons show. Unbind '" + Component.translatable(key.getName()).getString()
                + "' or set \"Enable Equipment Comparisons\" to false in config/apotheosis/apotheosis.cfg.";
    }

    @Override
    public void exemptSkippedIds(ItemStack stack, Consumer<ResourceLocation> out) {
        // Each valid gem reports, through out, the modifier ids that should be exempt from
        // skipping.
        SocketHelper.getGems(stack).streamValidGems().forEach(g -> g.skipModifierIds(out));
    }

    // ---- content ----

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        // Unlike describeModifiers, the attribute context here comes from the supplied DataContext
        // rather than from the client instance.
        AttributeTooltipContext actx = AttributeTooltipContext.of(ctx.player(), ctx.tooltipContext(), ctx.flag());
        StyleDef style = ctx.style();

        affixes(stack, ctx, actx, style, out);

        // Sockets come from the data only when the style asks for it.
        if (style.sockets().fromData()) sockets(stack, actx, style, out);

        // The bonus is a fraction shown as a rounded percentage. For example, 0.25 becomes 25.
        // Zero, negative or absent values add no line and leave DURABILITY inactive.
        Float bonus = stack.get(Apoth.Components.DURABILITY_BONUS);
        if (bonus != null && bonus > 0F) {
            out.add(TooltipLine.data(
                            Component.translatable("statscope.durability.ignores", Math.round(100F * bonus))
                                    .withStyle(ChatFormatting.YELLOW),
                            SectionId.FOOTER, "apotheosis", "data:durability_bonus", Visibility.ALWAYS)
                    .withOrder(20)
                    .withIdent(TooltipLine.Ident.of("durability_bonus", null, Math.round(100F * bonus))));
            out.activate(DURABILITY);
        }
    }

    private void affixes(ItemStack stack, DataContext ctx, AttributeTooltipContext actx, StyleDef style,
                         DataOutput out) {
        // The affixes are copied into an ArrayList because Stream.toList returns an unmodifiable
        // list, and the list is sorted in place below.
        List<AffixInstance> affixes = new ArrayList<>(AffixHelper.streamAffixes(stack).toList());
        if (affixes.isEmpty()) return;
        // SOURCE is activated as soon as the item has affixes, even if every description later
        // turns out empty and no line is added.
        out.activate(SOURCE);

        // Group by definition type; ties by id.
        affixes.sort(Comparator.comparingInt((AffixInstance i) -> i.getAffix().definition().type().ordinal())
                .thenComparing(i -> i.affix().getId()));

        // Stoneforming lines are added after all other affixes.
        List<TooltipLine> stoneforming = new ArrayList<>();

        for (AffixInstance inst : affixes) {
            MutableComponent desc = inst.getDescription(actx);
            // Skips an affix whose description is the shared empty-text instance (checked by
            // reference) with no siblings. Such an affix adds no lines, info or explanation.
            if (desc.getContents() == PlainTextContents.EMPTY && desc.getSiblings().isEmpty()) continue;

            Affix affix = inst.getAffix();
            String affixKey = "affix:" + inst.affix().getId();
            // The rules choose a section from the affix's codec id and definition type name. When
            // they give no section, the affix goes to EFFECTS.
            SectionId section = ctx.rules().affixSection(
                    codecId(affix), affix.definition().type().getSerializedName());
            if (section == null) section = SectionId.EFFECTS;

            boolean star = inst.level() > 1F;
            TextColor nameColor = style.colors().legendaryName();

            // A description whose full string equals the marker is treated as stoneforming. Its
            // lines always go to LEGENDARY and are held until the loop ends. The name line carries
            // no star suffix, the info line omits the name, and no explanation line is added
            // because the continue skips it.
            if (STONEFORMING_MARKER.equals(desc.getString())) {
                Component name = inst.getName(true).copy().withStyle(Style.EMPTY.withColor(nameColor));
                stoneforming.add(TooltipLine.data(name, SectionId.LEGENDARY, "apotheosis",
                                "data:affix_name", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph("legendary_name", name, star, null))
                        .withIdent(TooltipLine.Ident.of(affixKey, inst.getName(true))));
                stoneforming.add(TooltipLine.data(info(inst, actx, style, false), SectionId.LEGENDARY,
                        "apotheosis", "data:affix_info", Visibility.CTRL));
                continue;
            }

            // Can be null. explanation returns early in that case, so the paragraph payloads just
            // carry a null key.
            String effectKey = Texts.effectKey(desc);
            if (section == SectionId.LEGENDARY) {
                Component name = inst.getName(true).copy().withStyle(Style.EMPTY.withColor(nameColor));
                // The star bullet is appended only to the displayed text. The payload keeps the
                // plain name and passes the star as a separate flag.
                out.add(TooltipLine.data(name.copy()
                                        .append(star ? Component.literal(" " + style.bullets().star()) : Component.empty()),
                                section, "apotheosis", "data:affix_name", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph("legendary_name", name, star, null))
                        .withIdent(TooltipLine.Ident.of(affixKey, inst.getName(true))));
                // A colour already set on the description is kept. Only uncoloured text takes the
                // style's legendary text colour.
                Component body = desc.getStyle().getColor() == null
                        ? desc.copy().withStyle(Style.EMPTY.withColor(style.hybridColors().legendaryText()))
                        : desc;
                // The text ident appends "#text" to the affix key so it stays distinct from the
                // name line's ident.
                out.add(TooltipLine.data(Component.literal("  ").append(body), section, "apotheosis",
                                "data:affix", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph("legendary_text", body, false, effectKey))
                        .withIdent(TooltipLine.Ident.of(affixKey + "#text", inst.getName(true))));
                // The name is left out of this info line because the name line just above already
                // shows it.
                out.add(TooltipLine.data(info(inst, actx, style, false), section, "apotheosis",
                        "data:affix_info", Visibility.CTRL));
            } else {
                // Resistance lines always use the resistance bullet. Other sections pick the star
                // or plain effect bullet based on the roll.
                boolean resistance = section == SectionId.RESISTANCES;
                String bullet = resistance
                        ? style.bullets().resistance()
                        : (star ? style.bullets().effectStar() : style.bullets().effect());
                Component body = desc.copy().withStyle(Style.EMPTY.withColor(
                        resistance ? style.hybridColors().resistance() : style.hybridColors().effect()));
                out.add(TooltipLine.data(Component.literal(bullet).append(body), section, "apotheosis",
                                "data:affix", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph(resistance ? "resistance" : "effect", body, star, effectKey))
                        .withIdent(TooltipLine.Ident.of(affixKey, inst.getName(true))));
                // Here the info line includes the affix name, because these sections show only the
                // description, never the name.
                out.add(TooltipLine.data(info(inst, actx, style, true), section, "apotheosis",
                        "data:affix_info", Visibility.CTRL));
            }
            // Runs for every non-stoneforming affix, placing the explanation in the same section
            // as the affix lines.
            explanation(effectKey, section, style, out);
        }

        // Stoneforming lines are added in sorted affix order, after all other affix lines.
        stoneforming.forEach(out::add);
    }

    /**
     * An ALT line explaining the effect, only where the language has a description for it.
     */
    private static void explanation(@Nullable String effectKey, SectionId section, StyleDef style,
                                    DataOutput out) {
        // Nothing is added when no effect key was found or the language has no ".description"
        // entry for it.
        if (effectKey == null) return;
        String key = effectKey + ".description";
        if (!Language.getInstance().has(key)) return;
        Component c = Component.translatable("statscope.explanation",
                Component.translatable(effectKey), Component.translatable(key))
                .withStyle(Style.EMPTY.withColor(style.colors().dim()));
        out.add(TooltipLine.data(c, section, "apotheosis", "data:effect_explanation", Visibility.ALT)
                .withPayload(new Payload.Paragraph("explanation", c, false, effectKey)));
    }

    private static void sockets(ItemStack stack, AttributeTooltipContext actx, StyleDef style, DataOutput out) {
        // An item with no sockets returns before activating SOCKETS.
        int sockets = SocketHelper.getSockets(stack);
        if (sockets <= 0) return;

        ModifierAmounts mods = ModifierAmounts.of(stack, CompatManager.active(), actx.player());
        int empty = 0;
        // Occurrences by gem id, so repeated gems get distinct idents.
        Map<String, Integer> seen = new HashMap<>();
        // Every gem slot is visited. Invalid entries only increase the empty count and emit no
        // lines of their own.
        for (GemInstance g : SocketHelper.getGems(stack)) {
            if (!g.isValid()) {
                empty++;
                continue;
            }
            Component bonus = g.getSocketBonusTooltip(actx);
            Component name = g.gemStack().getHoverName();
            String gemId = g.gem().getId().toString();
            // Counts the occurrences of each gem id. The first gem keeps the bare ident, and later
            // copies get "#2", "#3" and so on, so two identical gems give "gem:<id>" and
            // "gem:<id>#2".
            int n = seen.merge(gemId, 1, Integer::sum);
            String suffix = n > 1 ? "#" + n : "";

            out.add(TooltipLine.data(
                            Component.literal(style.bullets().socketFilled() + " ").append(name),
                            SectionId.SOCKETS, "apotheosis", "data:socket", Visibility.ALWAYS)
                    .withPayload(new Payload.Gem(g.gemStack(), bonus, name))
                    .withIdent(TooltipLine.Ident.of("gem:" + gemId + suffix, name)));

            // The gem's own target line, on CTRL.
            String socketPrefix = g.gem().getId() + "_modifier_" + g.category().getSlots().id()
                    .toShortLanguageKey() + "_" + g.slot();
            Component info = mods.socketInfo(socketPrefix, bonus, actx.flag(), style);
            Style dim = Style.EMPTY.withColor(style.hybridColors().status());
            out.add(TooltipLine.data(Component.literal("   ").append(
                                    Component.empty().append(info).withStyle(dim)),
                            SectionId.SOCKETS, "apotheosis", "data:socket_info", Visibility.CTRL)
                    .withPayload(new Payload.Paragraph("socket_info", Component.empty().append(info).withStyle(dim),
                            false, null)));

            // The bonus as its own effect line, where one is needed.
            if (mods.gemNeedsEffectLine(gemId, bonus)) {
                Component body = Component.empty().append(bonus)
                        .withStyle(Style.EMPTY.withColor(style.hybridColors().effect()));
                out.add(TooltipLine.data(Component.literal(style.bullets().gemEffect()).append(body),
                                SectionId.EFFECTS, "apotheosis", "data:gem_effect", Visibility.ALWAYS)
                        .withPayload(new Payload.Paragraph("gem_effect", body, false, Texts.effectKey(bonus)))
                        .withIdent(TooltipLine.Ident.of("gem_effect:" + gemId + suffix, name)));
                out.add(TooltipLine.data(Component.literal("   ").append(
                                        Component.empty().append(name)),
                                SectionId.EFFECTS, "apotheosis", "data:gem_effect_info", Visibility.CTRL)
                        .withPayload(new Payload.Paragraph("gem_effect_info", Component.empty().append(name), false, null)));
            }
        }

        // Adds one line for all empty sockets: one empty-socket bullet per socket, then a singular
        // or plural count. Three empty sockets give three bullets followed by
        // "statscope.sockets.empty" with 3.
        if (empty > 0) {
            MutableComponent c = Component.empty();
            for (int i = 0; i < empty; i++) c.append(style.bullets().socketEmpty() + " ");
            c.append(Component.translatable(empty == 1 ? "statscope.sockets.empty.one" : "statscope.sockets.empty",
                    empty));
            out.add(TooltipLine.data(c.withStyle(Style.EMPTY.withColor(style.colors().dim())),
                            SectionId.SOCKETS, "apotheosis", "data:socket_empty", Visibility.ALWAYS)
                    .withPayload(new Payload.EmptySockets(empty))
                    .withIdent(TooltipLine.Ident.of("sockets_empty", null, empty)));
        }
        // SOCKETS is activated whenever the item has sockets, even if all of them are empty.
        out.activate(SOCKETS);
    }

    /** Optional name, the ranges and the roll, separated by {@code ·}. */
    private static Component info(AffixInstance inst, AttributeTooltipContext ctx, StyleDef style, boolean withName) {
        // Every segment shares the dim status colour, except the above-max note, which uses the
        // star colour.
        TextColor dim = style.hybridColors().status();
        MutableComponent c = Component.empty();
        boolean any = false;
        if (withName) {
            c.append(Component.empty().append(inst.getName(true)).withStyle(Style.EMPTY.withColor(dim)));
            any = true;
        }
        // Each range from the augmenting text becomes its own segment. A separator goes before a
        // segment only when something already precedes it.
        for (Component r : Texts.ranges(inst.getAugmentingText(ctx))) {
            if (any) c.append(Component.literal(" · ").withStyle(Style.EMPTY.withColor(dim)));
            c.append(r.copy().withStyle(Style.EMPTY.withColor(dim)));
            any = true;
        }
        if (any) c.append(Component.literal(" · ").withStyle(Style.EMPTY.withColor(dim)));
        // The roll is the level as a rounded percentage. With a name, two ranges and level 1.12,
        // the result reads "name · range · range · roll 112, above max".
        int roll = Math.round(inst.level() * 100f);
        c.append(Component.translatable("statscope.affix.roll", roll).withStyle(Style.EMPTY.withColor(dim)));
        if (inst.level() > 1F) {
            c.append(Component.literal(", ").withStyle(Style.EMPTY.withColor(dim)));
            c.append(Component.translatable("statscope.affix.above_max")
                    .withStyle(Style.EMPTY.withColor(style.hybridColors().star())));
        }
        return c;
    }

    private static @Nullable String codecId(Affix affix) {
        // A codec id exists only when the registry's element codec is a CodecMap that knows this
        // affix's codec. Otherwise this returns null, and the rules receive a null codec id.
        if (AffixRegistry.INSTANCE.elementCodec() instanceof CodecMap map) {
            ResourceLocation key = map.getKey(affix.getCodec());
            return key == null ? null : key.toString();
        }
        return null;
    }

    private static AttributeTooltipContext clientContext() {
        // Uses the client's current player and level with the normal, non-advanced tooltip flag.
        Minecraft mc = Minecraft.getInstance();
        return AttributeTooltipContext.of(mc.player, Item.TooltipContext.of(mc.level), TooltipFlag.Default.NORMAL);
    }
}
