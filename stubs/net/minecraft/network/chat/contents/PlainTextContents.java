// Stand-in for Minecraft's PlainTextContents: the contents of a literal text component.
package net.minecraft.network.chat.contents;

import java.util.Optional;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public interface PlainTextContents extends ComponentContents {
    /** The contents of {@code Component.empty()}: no text. */
    PlainTextContents EMPTY = new LiteralContents("");

    String text();

    /** Contents holding {@code text}; the empty string gives {@link #EMPTY}. */
    static PlainTextContents create(String text) {
        return text.isEmpty() ? EMPTY : new LiteralContents(text);
    }

    @Override default <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        return consumer.accept(text());
    }

    @Override default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        return consumer.accept(style, text());
    }

    record LiteralContents(String text) implements PlainTextContents {
        public LiteralContents {
            java.util.Objects.requireNonNull(text);
        }
    }
}
