package com.selberio.statscope.core.rules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;

/** One {@code categories.tags} entry: an item tag → the template it maps to. */
public record TagTemplate(ResourceLocation tag, String template) {

    /**
     * Both fields are required; a later entry with the same tag replaces the earlier one in the
     * rule set.
     */
    public static final Codec<TagTemplate> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.fieldOf("tag").forGetter(TagTemplate::tag),
            Codec.STRING.fieldOf("template").forGetter(TagTemplate::template)
    ).apply(i, TagTemplate::new));
}
