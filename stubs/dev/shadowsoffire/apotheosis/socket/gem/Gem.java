// Stand-in for Apotheosis' Gem: what a socketed gem gives, an attribute modifier and/or enchantment levels.
package dev.shadowsoffire.apotheosis.socket.gem;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/** {@code attribute} null: no modifier; {@code enchantment} null: no levels. */
public record Gem(@Nullable Holder<Attribute> attribute, AttributeModifier.Operation operation, double amount,
                  @Nullable ResourceLocation enchantment, int levels) {
}
