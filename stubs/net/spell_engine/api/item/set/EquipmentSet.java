// Stand-in for Spell Engine's EquipmentSet: a set of items (each tagged with the set's id) and the bonuses for wearing several.
package net.spell_engine.api.item.set;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.spell_engine.api.spell.SpellDataComponents;

public record EquipmentSet(List<Holder<Item>> items, List<Bonus> bonuses) {

    /** {"items": [item ids], "bonuses": [{"required_piece_count": n, "attributes": [{"type", "id", "amount", "operation"}]}]}. */
    public static final Codec<EquipmentSet> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.holderByNameCodec().listOf().fieldOf("items").forGetter(EquipmentSet::items),
            Bonus.CODEC.listOf().optionalFieldOf("bonuses", List.of()).forGetter(EquipmentSet::bonuses)
    ).apply(i, EquipmentSet::new));

    /** Attribute modifiers granted while at least {@code requiredPieceCount} pieces are worn. */
    public record Bonus(int requiredPieceCount, Multimap<Holder<Attribute>, AttributeModifier> attributes) {
        static final Codec<Bonus> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("required_piece_count").forGetter(Bonus::requiredPieceCount),
                ItemAttributeModifiers.Entry.CODEC.listOf().<Multimap<Holder<Attribute>, AttributeModifier>>xmap(l -> {
                    Multimap<Holder<Attribute>, AttributeModifier> m = LinkedHashMultimap.create();
                    l.forEach(e -> m.put(e.attribute(), e.modifier()));
                    return m;
                }, m -> m.entries().stream().map(e -> new ItemAttributeModifiers.Entry(e.getKey(), e.getValue(), EquipmentSlotGroup.ANY)).toList())
                        .fieldOf("attributes").forGetter(Bonus::attributes)
        ).apply(i, Bonus::new));
    }

    /** A set the player wears, with the worn pieces. */
    public record Result(Holder<EquipmentSet> set, List<ItemStack> items) {
    }

    /**
     * What Spell Engine adds to players: their worn sets. A player class implements this; the default
     * counts the worn stacks (armour and hands) by their "spell_engine:equipment_set" id.
     */
    public interface Owner {
        default List<Result> getActiveEquipmentSets() {
            Player player = (Player) this;
            Map<ResourceLocation, List<ItemStack>> worn = new LinkedHashMap<>();
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack stack = player.getItemBySlot(slot);
                ResourceLocation id = stack.get(SpellDataComponents.EQUIPMENT_SET);
                if (id != null) worn.computeIfAbsent(id, k -> new ArrayList<>()).add(stack);
            }
            List<Result> out = new ArrayList<>();
            var registry = EquipmentSetRegistry.from(player.level());
            worn.forEach((id, stacks) -> registry.getHolder(id).ifPresent(h -> out.add(new Result(h, List.copyOf(stacks)))));
            return out;
        }
    }

    /** "equipment_set.<namespace>.<path>.name" of the set's id. */
    public static String translationKey(Holder<EquipmentSet> set) {
        ResourceLocation id = set.unwrapKey().orElseThrow().location();
        return "equipment_set." + id.getNamespace() + "." + id.getPath() + ".name";
    }
}
