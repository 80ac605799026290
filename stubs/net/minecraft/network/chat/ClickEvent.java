// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does (open a URL or file, run a command...).
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Locale;

public class ClickEvent {
    /** {"action": "open_file", "value": "..."} */
    public static final Codec<ClickEvent> CODEC = RecordCodecBuilder.create(i -> i.group(
            Action.CODEC.fieldOf("action").forGetter(ClickEvent::getAction),
            Codec.STRING.fieldOf("value").forGetter(ClickEvent::getValue)
    ).apply(i, ClickEvent::new));

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }

    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent e && e.action == action && e.value.equals(value);
    }

    @Override public int hashCode() { return 31 * action.hashCode() + value.hashCode(); }

    @Override public String toString() { return "ClickEvent{" + action.getName() + ", " + value + "}"; }

    public enum Action {
        /**
         * There is no CHANGE_PAGE here, while Minecraft's click actions include it.
         */
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD;

        /**
         * This accepts every action by name, open_file included, while Minecraft's codec refuses
         * actions not allowed from a server, such as open_file.
         */
        static final Codec<Action> CODEC = Codec.STRING.comapFlatMap(s -> {
            for (Action a : values()) if (a.getName().equals(s)) return DataResult.success(a);
            return DataResult.error(() -> "Unknown click action: " + s);
        }, Action::getName);

        public String getName() { return name().toLowerCase(Locale.ROOT); }
    }
}
