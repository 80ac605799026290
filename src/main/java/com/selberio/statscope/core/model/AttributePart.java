package com.selberio.statscope.core.model;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/** One contribution to an attribute entry — affix, enchantment, gem or item base. */
public record AttributePart(Kind kind, ResourceLocation modifierId, AttributeModifier.Operation operation,
                            double amount, @Nullable Component label, boolean star) {

    /** Source of the contribution. */
    public enum Kind { BASE, POWER, AFFIX, GEM, ENCHANT }

    /** BASE and POWER parts count as base. */
    public boolean isBaseLike() {
        // Only BASE and POWER count. AFFIX, GEM and ENCHANT parts are never base-like.
        return kind == Kind.BASE || kind == Kind.POWER;
    }
}
