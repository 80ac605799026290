// Stand-in for Minecraft's HoverEvent: what hovering a piece of chat text shows (here: a text).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Objects;

/**
 * Only the show_text action exists in this stub, and its codec rejects any other action;
 * Minecraft's HoverEvent also has show_item and show_entity.
 */
public class HoverEvent {
    /** {"action": "show_text", "contents": component} */
    public static final Codec<HoverEvent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.comapFlatMap(s -> Action.SHOW_TEXT.name.equals(s) ? DataResult.success(Action.SHOW_TEXT)
                    : DataResult.<Action<Component>>error(() -> "Unknown hover action: " + s), a -> a.name)
                    .fieldOf("action").forGetter(e -> Action.SHOW_TEXT),
            ComponentSerialization.CODEC.fieldOf("contents").forGetter(e -> e.getValue(Action.SHOW_TEXT))
    ).apply(i, HoverEvent::new));

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    /** The value when this event is of {@code a}, else null. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return action == a ? (T) value : null; }

    @Override public boolean equals(Object o) {
        return o instanceof HoverEvent e && e.action == action && Objects.equals(e.value, value);
    }

    @Override public int hashCode() { return Objects.hash(action, value); }

    @Override public String toString() { return "HoverEvent{" + action.name + ", " + value + "}"; }

    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");

        private final String name;

        private Action(String name) { this.name = name; }
    }
}
