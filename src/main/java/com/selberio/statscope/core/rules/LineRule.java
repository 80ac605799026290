/*
 * Describes one line-classification rule that is decoded from data through the nested codecs and
 * checked by validate before it is accepted. A rule bundles match criteria (exact key, key prefix,
 * key regex, outer-key regex, component class, style, literal-text regex) with the target section,
 * visibility, priority, order and flags. Regexes are compiled while decoding, so a bad pattern
 * makes the rule fail to load. After loading, keyMatches, outerMatches and isStyleOnly test the
 * criteria, and sectionFor and sourceOr resolve values that may be absent.
 */
package com.selberio.statscope.core.rules;

import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.Visibility;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Zuordnung einer Eingangszeile zu einer Sektion, geladen über {@link #CODEC}.
 */
public record LineRule(
        String id,
        Optional<String> source,
        Match match,
        Optional<SectionId> section,
        Map<String, SectionId> sectionByTemplate,
        Visibility visibility,
        int priority,
        int order,
        Optional<String> replacedBy,
        boolean join,
        boolean drop,
        Optional<Block> block,
        boolean disabled) {

    /** Kompiliertes Regex; eine ungültige Quelle ist ein Ladefehler, kein Runtime-Fehler. */
    public static final Codec<Pattern> PATTERN = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    // Each pattern is compiled once, while decoding. Encoding writes back
                    // Pattern::pattern, the source string, so the data survives a round trip.
                    return DataResult.success(Pattern.compile(s));
                } catch (PatternSyntaxException e) {
                    // The message carries both the source text and the parser's description, so a
                    // broken rule file points straight at the faulty regex.
                    return DataResult.error(() -> "Invalid pattern '" + s + "': " + e.getDescription());
                }
            },
            Pattern::pattern);

    public enum Scope {
        /** Top-level key only. */
        OUTER,
        /** Any translatable in the tree. */
        TREE,
        /** Don't care what it is (e.g. pure style matches). */
        ANY;

        /**
         * Decoding ignores case ("tree", "Tree" → TREE), and encoding always writes the lower-case
         * name.
         */
        public static final Codec<Scope> CODEC = Codec.STRING.comapFlatMap(
                s -> {
                    try {
                        // Locale.ROOT keeps the upper-casing independent of the JVM's default
                        // locale.
                        return DataResult.success(Scope.valueOf(s.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        return DataResult.error(() -> "Unknown scope: " + s);
                    }
                },
                s -> s.name().toLowerCase(Locale.ROOT));
    }

    /** Style criterion; each field is optional. */
    public record StyleMatch(
            Optional<TextColor> color,
            Optional<ResourceLocation> font,
            Optional<Boolean> bold,
            Optional<Boolean> italic) {

        /**
         * Every key is optional, and a missing one decodes to Optional.empty() instead of failing.
         */
        public static final Codec<StyleMatch> CODEC = RecordCodecBuilder.create(i -> i.group(
                        TextColor.CODEC.optionalFieldOf("color").forGetter(StyleMatch::color),
                        ResourceLocation.CODEC.optionalFieldOf("font").forGetter(StyleMatch::font),
                        Codec.BOOL.optionalFieldOf("bold").forGetter(StyleMatch::bold),
                        Codec.BOOL.optionalFieldOf("italic").forGetter(StyleMatch::italic))
                .apply(i, StyleMatch::new));
    }

    /** Match criteria. At least one condition is required (checked when validating the rule). */
    public record Match(
            Optional<String> key,
            Optional<String> keyPrefix,
            Optional<Pattern> keyPattern,
            Scope scope,
            Optional<Pattern> outerKeyPattern,
            Optional<String> componentClass,
            Optional<StyleMatch> style,
            /** Regex against the line's literal text. */
            Optional<Pattern> literalPattern) {

        /**
         * An omitted scope becomes ANY, and all other missing fields stay empty. The decoder does
         * not require any condition; validate enforces that.
         */
        public static final Codec<Match> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Codec.STRING.optionalFieldOf("key").forGetter(Match::key),
                        Codec.STRING.optionalFieldOf("key_prefix").forGetter(Match::keyPrefix),
                        PATTERN.optionalFieldOf("key_pattern").forGetter(Match::keyPattern),
                        Scope.CODEC.optionalFieldOf("scope", Scope.ANY).forGetter(Match::scope),
                        PATTERN.optionalFieldOf("outer_key_pattern").forGetter(Match::outerKeyPattern),
                        Codec.STRING.optionalFieldOf("component_class").forGetter(Match::componentClass),
                        StyleMatch.CODEC.optionalFieldOf("style").forGetter(Match::style),
                        PATTERN.optionalFieldOf("literal_pattern").forGetter(Match::literalPattern))
                .apply(i, Match::new));

        /** Whether any key condition is set. */
        public boolean hasKeyCondition() {
            // Only the four key-based fields count here. componentClass, style and literalPattern
            // are checked on their own in validate and isStyleOnly.
            return key.isPresent() || keyPrefix.isPresent() || keyPattern.isPresent() || outerKeyPattern.isPresent();
        }

        /** {@code outer_key_pattern}: an absent outer key doesn't match when the pattern is set. */
        public boolean outerMatches(@Nullable String outerText) {
            // find() is an unanchored search. With pattern "^item" and outerText "item.foo" the
            // result is true; with outerText null it is false; with no pattern it is true for any
            // input, null included.
            return outerKeyPattern.isEmpty()
                    || (outerText != null && outerKeyPattern.get().matcher(outerText).find());
        }

        /** Matched exclusively via {@code style}/{@code literal_pattern}, without key or component class? */
        public boolean isStyleOnly() {
            // For a rule that passed validation, true means only style and/or literalPattern are
            // set.
            return !hasKeyCondition() && componentClass.isEmpty();
        }

        /**
         * All the conditions that are set must hold together, and an unset condition passes. With
         * no key condition at all the result is true. outerKeyPattern is not checked here;
         * outerMatches handles it separately.
         */
        public boolean keyMatches(String key) {
            if (this.key.isPresent() && !this.key.get().equals(key)) {
                return false;
            }
            // Example: prefix "attribute.name." passes "attribute.name.generic.armor" and rejects
            // "item.foo".
            if (this.keyPrefix.isPresent() && !key.startsWith(this.keyPrefix.get())) {
                return false;
            }
            // find() succeeds if the regex matches anywhere in the key, so a pattern needs ^ or $
            // to pin it to the start or end.
            return this.keyPattern.isEmpty() || this.keyPattern.get().matcher(key).find();
        }
    }

    /**
     * Block holds three independent optional overrides with no defaults; a missing field stays
     * empty.
     */
    public record Block(Optional<Visibility> visibility, Optional<SectionId> section, Optional<Visibility> keyedVisibility) {

        public static final Codec<Block> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Visibility.CODEC.optionalFieldOf("visibility").forGetter(Block::visibility),
                        SectionId.CODEC.optionalFieldOf("section").forGetter(Block::section),
                        Visibility.CODEC.optionalFieldOf("keyed_visibility").forGetter(Block::keyedVisibility))
                .apply(i, Block::new));
    }

    /**
     * An omitted match becomes an all-empty Match with scope ANY. validate rejects that for any
     * rule that is not disabled. visibility defaults to ALWAYS, and priority and order default to
     * 0.
     */
    public static final Codec<LineRule> CODEC = RecordCodecBuilder.<LineRule>create(i -> i.group(
                    Codec.STRING.fieldOf("id").forGetter(LineRule::id),
                    Codec.STRING.optionalFieldOf("source").forGetter(LineRule::source),
                    Match.CODEC.optionalFieldOf("match", new Match(Optional.empty(), Optional.empty(), Optional.empty(), Scope.ANY, Optional.empty(), Optional.empty(), Optional.empty(), Optional.empty()))
                            .forGetter(LineRule::match),
                    // Optional: rules with "drop": true need no section
                    SectionId.CODEC.optionalFieldOf("section").forGetter(LineRule::section),
                    Codec.unboundedMap(Codec.STRING, SectionId.CODEC)
                            .optionalFieldOf("section_by_template", Map.of())
                            .forGetter(LineRule::sectionByTemplate),
                    Visibility.CODEC.optionalFieldOf("visibility", Visibility.ALWAYS).forGetter(LineRule::visibility),
                    Codec.INT.optionalFieldOf("priority", 0).forGetter(LineRule::priority),
                    Codec.INT.optionalFieldOf("order", 0).forGetter(LineRule::order),
                    Codec.STRING.optionalFieldOf("replaced_by").forGetter(LineRule::replacedBy),
                    Codec.BOOL.optionalFieldOf("join", false).forGetter(LineRule::join),
                    Codec.BOOL.optionalFieldOf("drop", false).forGetter(LineRule::drop),
                    Block.CODEC.optionalFieldOf("block").forGetter(LineRule::block),
                    Codec.BOOL.optionalFieldOf("disabled", false).forGetter(LineRule::disabled))
            .apply(i, LineRule::new))
            .validate(LineRule::validate);

    /**
     * Runs after a successful decode. Its error turns the whole LineRule decode into a failure
     * that names the rule id.
     */
    private static DataResult<LineRule> validate(LineRule r) {
        // Disabled rules skip validation, so minimal entries still load.
        if (r.disabled()) {
            return DataResult.success(r);
        }
        var m = r.match();
        // Scope alone is not a condition: a match holding only "scope" still counts as empty.
        if (!m.hasKeyCondition()
                && m.componentClass().isEmpty()
                && m.style().isEmpty()
                && m.literalPattern().isEmpty()) {
            return DataResult.error(() -> "Rule " + r.id() + " has no match condition");
        }
        // section_by_template does not satisfy this check. A rule with only template overrides
        // still needs a section or "drop": true.
        if (r.section().isEmpty() && !r.drop()) {
            return DataResult.error(() -> "Rule " + r.id() + " needs a section or \"drop\": true");
        }
        return DataResult.success(r);
    }

    /** Effective section — per-template override, else the rule's own one, else none. */
    @Nullable
    public SectionId sectionFor(String template) {
        // Example: with section_by_template {"a": X} and section Y, "a" gives X and any other
        // template gives Y. Without a section the result is null, which only a drop rule can reach
        // after validation.
        SectionId override = sectionByTemplate.get(template);
        return override != null ? override : section.orElse(null);
    }

    /**
     * Returns the configured source if present, otherwise the fallback the caller supplies.
     */
    public String sourceOr(String fallback) {
        return source.orElse(fallback);
    }
}
