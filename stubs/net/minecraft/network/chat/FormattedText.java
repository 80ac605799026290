// Stand-in for Minecraft's FormattedText: text that can be walked part by part, with or without styles.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Walks the plain parts; a present result stops the walk and is returned. */
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    /** Walks the parts with their styles merged onto {@code parent}; a present result stops the walk. */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent);

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(s -> {
            sb.append(s);
            return Optional.empty();
        });
        return sb.toString();
    }

    /** Unstyled text. */
    static FormattedText of(String text) {
        return of(text, Style.EMPTY);
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override public <T> Optional<T> visit(ContentConsumer<T> c) { return c.accept(text); }

            @Override public <T> Optional<T> visit(StyledContentConsumer<T> c, Style parent) {
                return c.accept(style.applyTo(parent), text);
            }

            @Override public String toString() { return text; }
        };
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String text);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
