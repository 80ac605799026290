// Stand-in for Apotheosis' Gem: what a socketed gem gives, an attribute modifier and/or enchantment levels.
package dev.shadowsoffire.apotheosis.socket.gem;

import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/** {@code attribute} null: no modifier; {@code enchantment} null: no levels. */
public record Gem(@Nullable Holder<Attribute> attribute, AttributeModifier.Operation operation, double amount,
                  @Nullable ResourceLocation enchantment, int levels) {

    /** Data: optional "attribute" with "operation" (default add_value) and "amount", optional "enchantment" with "levels". */
    public static final Codec<Gem> CODEC = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ATTRIBUTE.holderByNameCodec().optionalFieldOf("attribute").forGetter((Gem g) -> Optional.ofNullable(g.attribute())),
            AttributeModifier.Operation.CODEC.optionalFieldOf("operation", AttributeModifier.Operation.ADD_VALUE).forGetter(Gem::operation),
            Codec.DOUBLE.optionalFieldOf("amount", 0D).forGetter(Gem::amount),
            ResourceLocation.CODEC.optionalFieldOf("enchantment").forGetter((Gem g) -> Optional.ofNullable(g.enchantment())),
            Codec.INT.optionalFieldOf("levels", 0).forGetter(Gem::levels)
    ).apply(i, (attribute, operation, amount, enchantment, levels) ->
            new Gem(attribute.orElse(null), operation, amount, enchantment.orElse(null), levels)));
}
