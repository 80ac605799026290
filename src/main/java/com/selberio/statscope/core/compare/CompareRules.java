package com.selberio.statscope.core.compare;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Where the slot partner comes from for a given item template: the configured rules
 * name slots and how to match them. The default match is {@link Match#CATEGORY}.
 *
 * <p>Also holds numeric <b>polarity</b> overrides (higher/lower/neutral per attribute
 * key).
 *
 * <p>Pure data; resolution against the player is the pipeline's job.
 */
public record CompareRules(Map<String, PartnerRule> partners, Map<String, Polarity> polarity) {

    /**
     * With no partner rules and no polarity overrides, partner() and polarityOf() return null for
     * every key.
     */
    public static final CompareRules EMPTY = new CompareRules(Map.of(), Map.of());

    /** Slot names used in partner rules. */
    public static final String MAINHAND = "mainhand";
    public static final String OFFHAND = "offhand";
    /** The hovered item's own slot(s). */
    public static final String SAME_SLOT = "same_slot";
    public static final String CURIOS = "curios";

    /** How a partner item is matched against the hovered one. */
    public enum Match {
        /** Same item category. */
        CATEGORY,
        /** Same template only. */
        TEMPLATE,
        /** Same tool kind. */
        TOOL_KIND,
        /** Same equipment slot. */
        SLOT;

        /**
         * Decoding ignores case because it upper-cases with Locale.ROOT, which keeps the result
         * the same in any default locale. Encoding writes lower case, so "Tool_Kind" comes back as
         * "tool_kind". An unknown name becomes a DataResult error listing the accepted names
         * instead of an exception.
         */
        public static final Codec<Match> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    try {
                        return DataResult.success(valueOf(s.toUpperCase(java.util.Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        return DataResult.error(() -> "Unknown match: " + s
                                + " (category, template, tool_kind, slot)");
                    }
                },
                m -> m.name().toLowerCase(java.util.Locale.ROOT));
    }

    /** Whether a higher number is better, worse, or neither. */
    public enum Polarity {
        HIGHER,
        LOWER,
        NEUTRAL;

        /**
         * This parses the same way as Match.CODEC: it ignores case on read, writes lower case, and
         * turns unknown names into a DataResult error.
         */
        public static final Codec<Polarity> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    try {
                        return DataResult.success(valueOf(s.toUpperCase(java.util.Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        return DataResult.error(() -> "Unknown polarity: " + s + " (higher, lower, neutral)");
                    }
                },
                p -> p.name().toLowerCase(java.util.Locale.ROOT));
    }

    public record PartnerRule(List<String> slots, Match match) {
        /**
         * "slots" is required. "match" may be left out, and then defaults to CATEGORY.
         */
        public static final Codec<PartnerRule> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.listOf().fieldOf("slots").forGetter(PartnerRule::slots),
                Match.CODEC.optionalFieldOf("match", Match.CATEGORY).forGetter(PartnerRule::match))
                .apply(i, PartnerRule::new));
    }

    /** The partner rule for a hovered template, if any is configured. */
    public @Nullable PartnerRule partner(String template) {
        // This is an exact key lookup, and null means no rule is configured for the template.
        return partners.get(template);
    }

    /** Configured polarity for a normalized attribute key, or null if unknown. */
    public @Nullable Polarity polarityOf(String attributeId) {
        // This is an exact lookup, so callers must pass the normalized key. Null means no
        // override, and the caller picks the default.
        return polarity.get(attributeId);
    }
}
