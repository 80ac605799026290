// Stand-in for Minecraft's ItemAttributeModifiers: the attribute modifiers an item gives, each for a slot group.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record ItemAttributeModifiers(List<Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);
    /** Up to two decimals, '.' as separator: 1.5, 7, 0.33. */
    public static final DecimalFormat ATTRIBUTE_MODIFIER_FORMAT = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private static final Codec<ItemAttributeModifiers> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            Entry.CODEC.listOf().fieldOf("modifiers").forGetter(ItemAttributeModifiers::modifiers),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemAttributeModifiers::showInTooltip)
    ).apply(i, ItemAttributeModifiers::new));

    /** Reads {"modifiers": [...], "show_in_tooltip": b} or a bare list; writes the first form. */
    public static final Codec<ItemAttributeModifiers> CODEC = new Codec<>() {
        public <T> DataResult<ItemAttributeModifiers> parse(DynamicOps<T> ops, T input) {
            return ops.getList(input).isSuccess()
                    ? Entry.CODEC.listOf().parse(ops, input).map(l -> new ItemAttributeModifiers(l, true))
                    : FULL_CODEC.parse(ops, input);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemAttributeModifiers value) {
            return FULL_CODEC.encodeStart(ops, value);
        }
    };

    public ItemAttributeModifiers {
        modifiers = List.copyOf(modifiers);
    }

    /** Visits the modifiers listed for exactly this slot group, in order. */
    public void forEach(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> consumer) {
        for (Entry e : modifiers) {
            if (e.slot() == group) consumer.accept(e.attribute(), e.modifier());
        }
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("type").forGetter(Entry::attribute),
                ResourceLocation.CODEC.fieldOf("id").forGetter(e -> e.modifier().id()),
                Codec.DOUBLE.fieldOf("amount").forGetter(e -> e.modifier().amount()),
                AttributeModifier.Operation.CODEC.fieldOf("operation").forGetter(e -> e.modifier().operation()),
                EquipmentSlotGroup.CODEC.optionalFieldOf("slot", EquipmentSlotGroup.ANY).forGetter(Entry::slot)
        ).apply(i, (attr, id, amount, op, slot) -> new Entry(attr, new AttributeModifier(id, amount, op), slot)));
    }
}
