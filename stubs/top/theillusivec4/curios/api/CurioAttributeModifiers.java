// Stand-in for Curios' CurioAttributeModifiers: an item's attribute modifiers while worn in curio slots.
package top.theillusivec4.curios.api;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public record CurioAttributeModifiers(List<Entry> modifiers) {

    /**
     * Only the bare list form decodes here, with no show_in_tooltip flag, whereas Curios also
     * accepts an object holding the list and that flag.
     */
    public static final Codec<CurioAttributeModifiers> CODEC =
            Entry.CODEC.listOf().xmap(CurioAttributeModifiers::new, CurioAttributeModifiers::modifiers);

    /** One modifier; {@code slot} is the slot type id it applies in, "" for every slot type. */
    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, String slot) {

        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ATTRIBUTE.holderByNameCodec().fieldOf("type").forGetter(Entry::attribute),
                ResourceLocation.CODEC.fieldOf("id").forGetter((Entry e) -> e.modifier().id()),
                Codec.DOUBLE.fieldOf("amount").forGetter((Entry e) -> e.modifier().amount()),
                AttributeModifier.Operation.CODEC.fieldOf("operation").forGetter((Entry e) -> e.modifier().operation()),
                Codec.STRING.optionalFieldOf("slot", "").forGetter(Entry::slot)
        ).apply(i, (attribute, id, amount, operation, slot) ->
                new Entry(attribute, new AttributeModifier(id, amount, operation), slot)));
    }
}
