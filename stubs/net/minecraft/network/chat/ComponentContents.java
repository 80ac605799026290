// Stand-in for Minecraft's ComponentContents: the own text of one component node (literal, translation, key bind).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer);

    /** Visits the node's own text, {@code style} being the node's style already merged with its parents'. */
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
