/*
 * Holds data-driven rules for classifying enchantment effects, decoded through Mojang
 * serialization codecs. The rules are a map from effect component id to a Category, a list of
 * conditional rules and a map of per-enchantment overrides. Each nested record carries its own
 * codec, and the Match and ConditionRule codecs validate after decoding, so a malformed entry
 * fails with a message instead of yielding an unusable rule. category() normalises a component id
 * before lookup and falls back by namespace, while forcedCategory() reads only an override's
 * category.
 */
package com.selberio.statscope.core.enchant;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Enchantment classification data.
 *
 * <p>{@code effects} maps an enchantment effect component id to its {@link Category Category}.
 */
public record EnchantRules(Map<String, Category> effects,
        List<ConditionRule> conditions,
        Map<String, Override> overrides) {

    public enum Category {
        DAMAGE,
        ATTRIBUTE,
        PROTECTION,
        OTHER,
        FLAG,
        CODE;

        /**
         * Decoding upper-cases with Locale.ROOT, so "damage" and "Damage" both give DAMAGE, and
         * encoding writes the lower-case name, so a round trip normalises case; an unknown name
         * becomes a DataResult error, not an exception.
         */
        public static final Codec<Category> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    try {
                        return DataResult.success(Category.valueOf(s.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        // The error message is supplied lazily, so the string is built only when
                        // the error is read.
                        return DataResult.error(() -> "Unknown enchantment category: " + s);
                    }
                },
                c -> c.name().toLowerCase(Locale.ROOT));
    }

    /**
     * What a condition matches: {@code entity} together with {@code type}, or {@code damage_tag},
     * or {@code damage_direct}.
     */
    public record Match(Optional<String> entity, Optional<String> type, Optional<String> damageTag,
            Optional<Boolean> damageDirect) {
        /**
         * Rejects a match that has neither damage_tag nor damage_direct unless entity and type are
         * both present: {"entity":"x"} alone fails, while {"damage_direct":false} passes.
         */
        public static final Codec<Match> CODEC = RecordCodecBuilder.<Match>create(i -> i.group(
                Codec.STRING.optionalFieldOf("entity").forGetter(Match::entity),
                Codec.STRING.optionalFieldOf("type").forGetter(Match::type),
                Codec.STRING.optionalFieldOf("damage_tag").forGetter(Match::damageTag),
                Codec.BOOL.optionalFieldOf("damage_direct").forGetter(Match::damageDirect))
                .apply(i, Match::new))
                .validate(m -> m.damageTag().isEmpty() && m.damageDirect().isEmpty()
                && (m.entity().isEmpty() || m.type().isEmpty())
                ? DataResult.error(() -> "Condition match needs \"entity\" with \"type\","
                + " \"damage_tag\" or \"damage_direct\"")
                : DataResult.success(m));
    }

    /** A conditional rule; unless disabled it needs a {@code match}. */
    public record ConditionRule(String id, Optional<Match> match, Optional<String> text,
            boolean always, Optional<String> damageKind, boolean disabled) {
        /**
         * A disabled rule may omit match; always and disabled default to false when absent.
         */
        public static final Codec<ConditionRule> CODEC = RecordCodecBuilder.<ConditionRule>create(i -> i.group(
                Codec.STRING.fieldOf("id").forGetter(ConditionRule::id),
                Match.CODEC.optionalFieldOf("match").forGetter(ConditionRule::match),
                Codec.STRING.optionalFieldOf("text").forGetter(ConditionRule::text),
                Codec.BOOL.optionalFieldOf("always", false).forGetter(ConditionRule::always),
                Codec.STRING.optionalFieldOf("damage_kind").forGetter(ConditionRule::damageKind),
                Codec.BOOL.optionalFieldOf("disabled", false).forGetter(ConditionRule::disabled))
                .apply(i, ConditionRule::new))
                .validate(r -> r.match().isEmpty() && !r.disabled()
                ? DataResult.error(() -> "Condition " + r.id() + " needs \"match\"") : DataResult.success(r));
    }

    /** Per-enchantment override of the classification. */
    public record Override(Optional<Category> category, boolean disabled) {
        /**
         * Category is optional, so an override may only set disabled.
         */
        public static final Codec<Override> CODEC = RecordCodecBuilder.create(i -> i.group(
                Category.CODEC.optionalFieldOf("category").forGetter(Override::category),
                Codec.BOOL.optionalFieldOf("disabled", false).forGetter(Override::disabled))
                .apply(i, Override::new));
    }

    /** Returns the category for an effect {@code component} (bare or namespaced). */
    public Category category(String component) {
        // A bare id gets the "minecraft:" prefix, so "damage" and "minecraft:damage" look up the
        // same key; any id with a colon is used unchanged, so keys in effects must be namespaced
        // to match.
        String c = component.contains(":") ? component : "minecraft:" + component;
        var cat = effects.get(c);
        if (cat != null) return cat;
        // Not in the rules: vanilla components count as FLAG, anything else as CODE.
        return c.startsWith("minecraft:") ? Category.FLAG : Category.CODE;
    }

    /** Forced category for an enchantment id, or {@code null}. */
    @Nullable
    public Category forcedCategory(String enchantment) {
        var o = overrides.get(enchantment);
        // Gives null both when there is no override and when the override has no category; the
        // disabled flag is not consulted here.
        return o == null ? null : o.category().orElse(null);
    }

    /**
     * With no effects, every lookup falls back by namespace, and with no overrides, forcedCategory
     * always gives null.
     */
    public static final EnchantRules EMPTY = new EnchantRules(Map.of(), List.of(), Map.of());
}
