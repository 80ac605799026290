// Stand-in for NeoForge's AttributeUtil: the attribute block of an item tooltip, with the skip and add events.
package net.neoforged.neoforge.common.util;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.AddAttributeTooltipsEvent;
import net.neoforged.neoforge.client.event.GatherSkippedAttributeTooltipsEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class AttributeUtil {
    /** The id of a modifier made up to show several merged ones as one. */
    public static final ResourceLocation FAKE_MERGED_ID = ResourceLocation.fromNamespaceAndPath("neoforge", "fake_merged_modifier");

    private static final Comparator<Holder<Attribute>> BY_ID =
            Comparator.comparing(h -> h.unwrapKey().map(k -> k.location().toString()).orElse(""));

    private AttributeUtil() {}

    /**
     * The attribute lines of a tooltip. {@link GatherSkippedAttributeTooltipsEvent} is posted once; unless it
     * skips everything, each slot group with shown modifiers adds an empty line, its grey header and one line per
     * modifier (the item's base modifier of an attribute as a base-value line). Then
     * {@link AddAttributeTooltipsEvent} is posted, whose lines follow.
     */
    public static void addAttributeTooltips(ItemStack stack, Consumer<Component> tooltip, AttributeTooltipContext ctx) {
        GatherSkippedAttributeTooltipsEvent skips = NeoForge.EVENT_BUS.post(new GatherSkippedAttributeTooltipsEvent(stack, ctx));
        if (!skips.isSkippingAll()) {
            for (EquipmentSlotGroup group : EquipmentSlotGroup.values()) {
                if (skips.isSkipped(group)) continue;
                Multimap<Holder<Attribute>, AttributeModifier> mods = getSortedModifiers(stack, group);
                mods.values().removeIf(m -> skips.isSkipped(m.id()));
                if (mods.isEmpty()) continue;
                tooltip.accept(Component.empty());
                tooltip.accept(Component.translatable("item.modifiers." + group.getSerializedName()).withStyle(ChatFormatting.GRAY));
                mods.forEach((attr, mod) -> tooltip.accept(line(attr, mod, ctx)));
            }
        }
        NeoForge.EVENT_BUS.post(new AddAttributeTooltipsEvent(stack, tooltip, ctx));
    }

    private static Component line(Holder<Attribute> attr, AttributeModifier mod, AttributeTooltipContext ctx) {
        Attribute a = attr.value();
        if (ctx.player() != null && mod.id().equals(a.getBaseId())) {
            double entityBase = ctx.player().getAttributeBaseValue(attr);
            return a.toBaseComponent(mod.amount() + entityBase, entityBase, false, ctx.flag())
                    .withStyle(ChatFormatting.DARK_GREEN);
        }
        return a.toComponent(mod, ctx.flag());
    }

    /** The stack's modifiers for one slot group, sorted by attribute id (each attribute's in item order); mutable. */
    public static Multimap<Holder<Attribute>, AttributeModifier> getSortedModifiers(ItemStack stack, EquipmentSlotGroup group) {
        Multimap<Holder<Attribute>, AttributeModifier> map = Multimaps.newListMultimap(new TreeMap<>(BY_ID), ArrayList::new);
        stack.forEachModifier(group, map::put);
        return map;
    }
}
