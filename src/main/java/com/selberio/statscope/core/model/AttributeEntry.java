package com.selberio.statscope.core.model;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

import org.jetbrains.annotations.Nullable;

/** The merged breakdown of one attribute, plus the capabilities of its entries. */
public record AttributeEntry(ResourceLocation attribute, String slotGroup, @Nullable AttributeModifier.Operation operation,
                             double total, List<AttributePart> parts, boolean improved, boolean star) {

    /** A base-like part takes part. */
    public boolean hasBase() {
        // True as soon as one BASE or POWER part appears; false when there are no parts.
        for (var p : parts) {
            if (p.isBaseLike()) return true;
        }
        return false;
    }

    /** A gem part was merged in. */
    public boolean hasGem() {
        // False when there are no parts.
        for (var p : parts) {
            if (p.kind() == AttributePart.Kind.GEM) return true;
        }
        return false;
    }

    /** Entirely fed by enchantments. */
    public boolean enchantOnly() {
        // An entry without parts does not count as enchant-only.
        if (parts.isEmpty()) return false;
        for (var p : parts) {
            if (p.kind() != AttributePart.Kind.ENCHANT) return false;
        }
        return true;
    }

    /** Entirely fed by affixes. */
    public boolean affixOnly() {
        // As with enchantOnly, no parts gives false, and so does any single non-affix part.
        if (parts.isEmpty()) return false;
        for (var p : parts) {
            if (p.kind() != AttributePart.Kind.AFFIX) return false;
        }
        return true;
    }

}
