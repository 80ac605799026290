package com.selberio.statscope.core.rules;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

/**
 * A core stat: the attributes it draws from and how one of them is picked (see {@link CorePick}).
 * At least one of {@code attributes}, {@code first_attribute} or {@code schools} must be given.
 */
public record CoreStatSpec(List<ResourceLocation> attributes, Pick pick, boolean firstAttribute, boolean schools) {

    /**
     * Shortcut for specs that do not draw from schools; schools is false.
     */
    public CoreStatSpec(List<ResourceLocation> attributes, Pick pick, boolean firstAttribute) {
        this(attributes, pick, firstAttribute, false);
    }

    public enum Pick {
        /** First matching modifier in attribute order. */
        FIRST,
        /** The modifier with the highest total. */
        MAX;

        /**
         * Parsing ignores case; an unknown name is a load error, not a fallback to FIRST.
         */
        public static final Codec<Pick> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    try {
                        // Parsing ignores case, so "max" and "Max" both give MAX. Values are
                        // always written back in lower case.
                        return DataResult.success(Pick.valueOf(s.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        return DataResult.error(() -> "Unknown pick: " + s);
                    }
                },
                p -> p.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Every field is optional and pick defaults to FIRST. The validation step rejects a spec that
     * has no attributes and has neither first_attribute nor schools set.
     */
    public static final Codec<CoreStatSpec> CODEC = RecordCodecBuilder.<CoreStatSpec>create(i -> i.group(
                    ResourceLocation.CODEC.listOf().optionalFieldOf("attributes", List.of())
                            .forGetter(CoreStatSpec::attributes),
                    Pick.CODEC.optionalFieldOf("pick", Pick.FIRST).forGetter(CoreStatSpec::pick),
                    Codec.BOOL.optionalFieldOf("first_attribute", false).forGetter(CoreStatSpec::firstAttribute),
                    Codec.BOOL.optionalFieldOf("schools", false).forGetter(CoreStatSpec::schools))
            .apply(i, CoreStatSpec::new))
            .validate(s -> s.attributes.isEmpty() && !s.firstAttribute && !s.schools
                    ? DataResult.error(() -> "Core stat needs \"attributes\", \"first_attribute\": true or "
                            + "\"schools\": true") : DataResult.success(s));
}
