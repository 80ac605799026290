// Stand-in for Minecraft's KeybindContents: text naming the key bound to a key mapping.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import java.util.function.Function;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class KeybindContents implements ComponentContents {
    /** Maps a key mapping's name to the text of its bound key; the client sets it. Default: the name translated. */
    private static Function<String, Component> nameResolver = Component::translatable;

    private final String name;

    public KeybindContents(String name) { this.name = name; }

    /** Hook for the client: resolves a key mapping name (e.g. "key.jump") to its bound key's text. */
    public static void setNameResolver(Function<String, Component> resolver) { nameResolver = resolver; }

    public String getName() { return name; }

    private Component resolve() { return nameResolver.apply(name); }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return resolve().visit(consumer);
    }

    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return resolve().visit(consumer, style);
    }

    @Override public boolean equals(Object o) { return o instanceof KeybindContents k && k.name.equals(name); }

    @Override public int hashCode() { return name.hashCode(); }

    @Override public String toString() { return "keybind{" + name + "}"; }
}
