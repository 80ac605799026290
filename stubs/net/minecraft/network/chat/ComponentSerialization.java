// Stand-in for Minecraft's ComponentSerialization: the JSON codec of components.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ComponentSerialization {
    /**
     * {"text": ...} or {"translate": key, "fallback": ..., "with": [components]} or {"keybind": name}, plus the
     * style's fields ("color", "bold", ..., "click_event", "hover_event", "font") and "extra": [siblings].
     * Arguments that are not components are written as literal components. A bare string reads as a literal.
     */
    public static final Codec<Component> CODEC = new Codec<>() {
        // Only a bare string or an object is read here, while Minecraft also reads a JSON list as
        // its first element with the rest appended as siblings.
        @Override public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
            DataResult<String> s = Codec.STRING.parse(ops, input);
            return s.isSuccess() ? s.<Component>map(Component::literal) : full().parse(ops, input);
        }

        // This always writes an object, while Minecraft writes an unstyled plain text with no
        // siblings as a bare string.
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component value) { return full().encodeStart(ops, value); }
    };

    private static Codec<Component> full;

    private ComponentSerialization() {}

    /** Built on first use: the codec refers to itself (arguments, siblings, hover text). */
    private static synchronized Codec<Component> full() {
        // Only text, translate and keybind contents are known here, and there is no insertion
        // field, while Minecraft's codec also handles insertion and score, selector and nbt
        // contents.
        if (full == null) full = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("text").forGetter(c ->
                        c.getContents() instanceof PlainTextContents p ? Optional.of(p.text()) : Optional.empty()),
                Codec.STRING.optionalFieldOf("translate").forGetter(c -> translatable(c).map(TranslatableContents::getKey)),
                Codec.STRING.optionalFieldOf("fallback").forGetter(c ->
                        translatable(c).flatMap(t -> Optional.ofNullable(t.getFallback()))),
                CODEC.listOf().optionalFieldOf("with").forGetter(c -> translatable(c)
                        .filter(t -> t.getArgs().length > 0).map(t -> Arrays.stream(t.getArgs())
                                .map(a -> a instanceof Component ac ? ac : Component.literal(String.valueOf(a))).toList())),
                Codec.STRING.optionalFieldOf("keybind").forGetter(c ->
                        c.getContents() instanceof KeybindContents k ? Optional.of(k.getName()) : Optional.empty()),
                TextColor.CODEC.optionalFieldOf("color").forGetter(style(s -> s.color)),
                Codec.BOOL.optionalFieldOf("bold").forGetter(style(s -> s.bold)),
                Codec.BOOL.optionalFieldOf("italic").forGetter(style(s -> s.italic)),
                Codec.BOOL.optionalFieldOf("underlined").forGetter(style(s -> s.underlined)),
                Codec.BOOL.optionalFieldOf("strikethrough").forGetter(style(s -> s.strikethrough)),
                Codec.BOOL.optionalFieldOf("obfuscated").forGetter(style(s -> s.obfuscated)),
                ClickEvent.CODEC.optionalFieldOf("click_event").forGetter(style(s -> s.clickEvent)),
                HoverEvent.CODEC.optionalFieldOf("hover_event").forGetter(style(s -> s.hoverEvent)),
                net.minecraft.resources.ResourceLocation.CODEC.optionalFieldOf("font").forGetter(style(s -> s.font)),
                CODEC.listOf().optionalFieldOf("extra").forGetter(c ->
                        c.getSiblings().isEmpty() ? Optional.empty() : Optional.of(c.getSiblings()))
        ).apply(i, (text, key, fallback, with, keybind, color, bold, italic, underlined, strike, obf, click, hover, font, extra) -> {
            MutableComponent c = key.isPresent()
                    ? MutableComponent.create(new TranslatableContents(key.get(), fallback.orElse(null),
                            with.map(List::toArray).orElse(new Object[0])))
                    : keybind.isPresent() ? Component.keybind(keybind.get()) : Component.literal(text.orElse(""));
            c.setStyle(Style.create(color, bold, italic, underlined, strike, obf, click, hover, font));
            extra.ifPresent(l -> c.getSiblings().addAll(l));
            return c;
        }));
        return full;
    }

    private static Optional<TranslatableContents> translatable(Component c) {
        return c.getContents() instanceof TranslatableContents t ? Optional.of(t) : Optional.empty();
    }

    private static <V> Function<Component, Optional<V>> style(Function<Style, V> field) {
        return c -> Optional.ofNullable(field.apply(c.getStyle()));
    }
}
