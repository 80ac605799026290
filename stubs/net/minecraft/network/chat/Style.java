// Stand-in for Minecraft's Style: immutable text formatting where each unset value inherits from the parent.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null, null, null, null);
    private static final ResourceLocation DEFAULT_FONT = ResourceLocation.withDefaultNamespace("default");

    final TextColor color;
    final Boolean bold, italic, underlined, strikethrough, obfuscated;
    final ClickEvent clickEvent;
    final HoverEvent hoverEvent;
    final ResourceLocation font;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
                  Boolean obfuscated, ClickEvent clickEvent, HoverEvent hoverEvent, ResourceLocation font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    static Style create(Optional<TextColor> color, Optional<Boolean> bold, Optional<Boolean> italic,
                        Optional<Boolean> underlined, Optional<Boolean> strikethrough, Optional<Boolean> obfuscated,
                        Optional<ClickEvent> click, Optional<HoverEvent> hover, Optional<ResourceLocation> font) {
        Style s = new Style(color.orElse(null), bold.orElse(null), italic.orElse(null), underlined.orElse(null),
                strikethrough.orElse(null), obfuscated.orElse(null), click.orElse(null), hover.orElse(null), font.orElse(null));
        return s.isEmpty() ? EMPTY : s;
    }

    public TextColor getColor() { return color; }

    public boolean isBold() { return bold == Boolean.TRUE; }

    public boolean isItalic() { return italic == Boolean.TRUE; }

    public ClickEvent getClickEvent() { return clickEvent; }

    public HoverEvent getHoverEvent() { return hoverEvent; }

    /** The font, minecraft:default when unset. */
    public ResourceLocation getFont() { return font != null ? font : DEFAULT_FONT; }

    /**
     * This compares by value, so a style built by a with method that equals EMPTY still counts as
     * empty; Minecraft's Style checks for identity with EMPTY instead.
     */
    public boolean isEmpty() { return this.equals(EMPTY); }

    public Style withColor(TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public Style withColor(ChatFormatting f) { return withColor(f == null ? null : TextColor.fromLegacyFormat(f)); }

    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }

    public Style withUnderlined(Boolean v) {
        return new Style(color, bold, italic, v, strikethrough, obfuscated, clickEvent, hoverEvent, font);
    }

    public Style withClickEvent(ClickEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent, font);
    }

    public Style withHoverEvent(HoverEvent e) {
        return new Style(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e, font);
    }

    /** A colour format sets the colour, a format code sets its flag, RESET gives EMPTY. */
    public Style applyFormat(ChatFormatting f) {
        if (f.isColor()) return withColor(f);
        return switch (f) {
            case BOLD -> new Style(color, true, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
            case ITALIC -> new Style(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font);
            case UNDERLINE -> withUnderlined(true);
            case STRIKETHROUGH -> new Style(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent, font);
            case OBFUSCATED -> new Style(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent, font);
            default -> EMPTY;
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }

    /** This style over {@code parent}: values set here win, unset ones come from the parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic, underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                font != null ? font : parent.font);
    }

    private Object[] values() {
        return new Object[]{color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, font};
    }

    @Override public boolean equals(Object o) {
        return o instanceof Style s && java.util.Arrays.equals(values(), s.values());
    }

    @Override public int hashCode() { return java.util.Arrays.hashCode(values()); }

    @Override public String toString() {
        String[] names = {"color", "bold", "italic", "underlined", "strikethrough", "obfuscated", "clickEvent", "hoverEvent", "font"};
        StringBuilder sb = new StringBuilder("Style{");
        Object[] v = values();
        for (int i = 0; i < v.length; i++) if (v[i] != null) sb.append(sb.length() > 6 ? ", " : "").append(names[i]).append('=').append(v[i]);
        return sb.append('}').toString();
    }

    /** JSON form of a style: "color", "bold", "italic", "underlined", "strikethrough", "obfuscated", "click_event", "hover_event", "font". */
    public static final class Serializer {
        /**
         * There is no insertion field here, unlike Minecraft's style codec, so an insertion key in
         * the input is ignored on decoding.
         */
        public static final Codec<Style> CODEC = RecordCodecBuilder.create(i -> i.group(
                TextColor.CODEC.optionalFieldOf("color").forGetter(s -> Optional.ofNullable(s.color)),
                Codec.BOOL.optionalFieldOf("bold").forGetter(s -> Optional.ofNullable(s.bold)),
                Codec.BOOL.optionalFieldOf("italic").forGetter(s -> Optional.ofNullable(s.italic)),
                Codec.BOOL.optionalFieldOf("underlined").forGetter(s -> Optional.ofNullable(s.underlined)),
                Codec.BOOL.optionalFieldOf("strikethrough").forGetter(s -> Optional.ofNullable(s.strikethrough)),
                Codec.BOOL.optionalFieldOf("obfuscated").forGetter(s -> Optional.ofNullable(s.obfuscated)),
                ClickEvent.CODEC.optionalFieldOf("click_event").forGetter(s -> Optional.ofNullable(s.clickEvent)),
                HoverEvent.CODEC.optionalFieldOf("hover_event").forGetter(s -> Optional.ofNullable(s.hoverEvent)),
                ResourceLocation.CODEC.optionalFieldOf("font").forGetter(s -> Optional.ofNullable(s.font))
        ).apply(i, Style::create));

        private Serializer() {}
    }
}
