// Stand-in for Minecraft's Component: a text node (contents + style) followed by sibling nodes.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    ComponentContents getContents();

    List<Component> getSiblings();

    /** A new node with the same contents and style and a new list of the same siblings. */
    default MutableComponent copy() {
        MutableComponent c = MutableComponent.create(getContents()).setStyle(getStyle());
        c.getSiblings().addAll(getSiblings());
        return c;
    }

    /** Contents first, then every sibling in order. */
    @Override default <T> Optional<T> visit(ContentConsumer<T> consumer) {
        Optional<T> r = getContents().visit(consumer);
        for (int i = 0; r.isEmpty() && i < getSiblings().size(); i++) r = getSiblings().get(i).visit(consumer);
        return r;
    }

    /** As {@link #visit(ContentConsumer)}, this node's style over {@code parent} applying to contents and siblings. */
    @Override default <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(consumer, style);
        for (int i = 0; r.isEmpty() && i < getSiblings().size(); i++) r = getSiblings().get(i).visit(consumer, style);
        return r;
    }

    default FormattedCharSequence getVisualOrderText() {
        return Language.getInstance().getVisualOrder(this);
    }

    static MutableComponent empty() {
        return MutableComponent.create(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return MutableComponent.create(PlainTextContents.create(text));
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(new TranslatableContents(key, null, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(new TranslatableContents(key, null, args));
    }

    /** Shows {@code fallback} when the language lacks {@code key}. */
    static MutableComponent translatableWithFallback(String key, String fallback) {
        return MutableComponent.create(new TranslatableContents(key, fallback, new Object[0]));
    }

    static MutableComponent keybind(String name) {
        return MutableComponent.create(new KeybindContents(name));
    }
}
