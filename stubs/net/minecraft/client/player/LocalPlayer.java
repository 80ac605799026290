// Stand-in for Minecraft's LocalPlayer: the client's own player; keeps the chat and action-bar messages it is shown.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** One message shown to the player: in the chat, or on the action bar. */
    public record Message(Component text, boolean actionBar) {}

    /** The messages in the order shown; the game stand-in prints and clears them. */
    public final List<Message> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level) {
        super(level);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(new Message(message, actionBar));
    }
}
