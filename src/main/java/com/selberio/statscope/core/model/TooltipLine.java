/*
 * An immutable tooltip line that carries either text or a tooltip component, tagged with its
 * section, origin and visibility plus assembly metadata such as the original index, merged
 * attribute, join flag, order, drop reason, payload and ident. Changes go through with-methods
 * that each build a new record copying every other field, so no line is mutated in place. The data
 * factories create lines with origin DATA and neutral metadata. text(), plain() and isText() read
 * the Either content.
 */
package com.selberio.statscope.core.model;

import com.mojang.datafixers.util.Either;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jetbrains.annotations.Nullable;

/** A tooltip line, tagged with where it came from. */
public record TooltipLine(
        Either<FormattedText, TooltipComponent> content,
        SectionId section,
        Origin origin,
        String source,
        String ruleId,
        Visibility visibility,
        int originalIndex,
        @Nullable AttributeEntry attribute,
        boolean join,
        int order,
        @Nullable DropReason drop,
        @Nullable Payload payload,
        @Nullable Ident ident) {

    public TooltipLine(Either<FormattedText, TooltipComponent> content, SectionId section, Origin origin,
                       String source, String ruleId, Visibility visibility, int originalIndex,
                       @Nullable AttributeEntry attribute, boolean join, int order,
                       @Nullable DropReason drop, @Nullable Payload payload) {
        // Leaves ident null.
        this(content, section, origin, source, ruleId, visibility, originalIndex, attribute, join, order, drop, payload, null);
    }

    public static TooltipLine data(Component text, SectionId section, String source, String ruleId,
                                   Visibility visibility) {
        // Marks the line as DATA with originalIndex -1, order 0, no join and null attribute, drop,
        // payload and ident.
        return new TooltipLine(Either.left(text), section, Origin.DATA, source, ruleId, visibility,
                -1, null, false, 0, null, null, null);
    }

    public static TooltipLine data(TooltipComponent comp, SectionId section, String source, String ruleId,
                                   Visibility visibility) {
        // Same defaults as the text factory, with the component on the right side of the Either.
        return new TooltipLine(Either.right(comp), section, Origin.DATA, source, ruleId, visibility,
                -1, null, false, 0, null, null, null);
    }

    /**
     * Each with-method lists every field; a field added to the record must be passed on here and
     * in the other with-methods and constructors, or copies will silently reset it.
     */
    public TooltipLine withAttribute(AttributeEntry entry) {
        return new TooltipLine(content, section, origin, source, ruleId, visibility, originalIndex, entry, join, order, drop, payload, ident);
    }

    public TooltipLine withJoin(boolean j) {
        return new TooltipLine(content, section, origin, source, ruleId, visibility, originalIndex, attribute, j, order, drop, payload, ident);
    }

    public TooltipLine withOrder(int o) {
        return new TooltipLine(content, section, origin, source, ruleId, visibility, originalIndex, attribute, join, o, drop, payload, ident);
    }

    public TooltipLine withPayload(@Nullable Payload p) {
        return new TooltipLine(content, section, origin, source, ruleId, visibility, originalIndex, attribute, join, order, drop, p, ident);
    }

    public TooltipLine withVisibility(Visibility v) {
        return new TooltipLine(content, section, origin, source, ruleId, v, originalIndex, attribute, join, order, drop, payload, ident);
    }

    public TooltipLine withIdent(@Nullable Ident i) {
        return new TooltipLine(content, section, origin, source, ruleId, visibility, originalIndex, attribute, join, order, drop, payload, i);
    }

    public TooltipLine withContent(Either<FormattedText, TooltipComponent> c) {
        return new TooltipLine(c, section, origin, source, ruleId, visibility, originalIndex, attribute, join, order, drop, payload, ident);
    }

    /**
     * Text lines hold the left side of the Either; component lines hold the right side.
     */
    public boolean isText() {
        return content.left().isPresent();
    }

    /** The text content (strings are approximated as a literal component). */
    @Nullable
    public Component text() {
        // A Component is returned as is; other FormattedText is rebuilt as a literal from its
        // string, so its styling is lost. Component content gives null.
        return content.left().map(t -> t instanceof Component c ? c : Component.literal(t.getString())).orElse(null);
    }

    /** Plain text; non-text content shows as its class name in angle brackets. */
    public String plain() {
        // Gives the string for text, or for a component a form such as "<a.b.SomeComponent>".
        return content.map(FormattedText::getString, c -> "<" + c.getClass().getName() + ">");
    }

    /**
     * Value wiring for the line-level options: a key, an optional alternative string, an optional
     * display name and a numeric value (NaN = no number recorded).
     */
    public record Ident(String key, @Nullable String alt, @Nullable Component name, double value) {
        public Ident(String key, @Nullable String alt, @Nullable Component name) {
            // NaN stands for "no value"; test it with Double.isNaN, since NaN never equals itself.
            this(key, alt, name, Double.NaN);
        }

        /**
         * Both of() factories leave alt null.
         */
        public static Ident of(String key, @Nullable Component name) {
            return new Ident(key, null, name, Double.NaN);
        }

        public static Ident of(String key, @Nullable Component name, double value) {
            return new Ident(key, null, name, value);
        }
    }

    @Nullable
    public AttributeEntry attribute() {
        return attribute;
    }

    @Nullable
    public DropReason drop() {
        return drop;
    }

    @Nullable
    public Payload payload() {
        return payload;
    }

    @Nullable
    public Ident ident() {
        return ident;
    }
}
