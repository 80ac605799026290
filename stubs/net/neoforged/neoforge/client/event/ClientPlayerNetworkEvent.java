// Stand-in for NeoForge's ClientPlayerNetworkEvent: the client player joined or left a world.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.LocalPlayer;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public abstract class ClientPlayerNetworkEvent extends Event {
    /**
     * Only the player is kept; NeoForge's event also carries the game mode controller and the
     * connection.
     */
    private final @Nullable LocalPlayer player;

    protected ClientPlayerNetworkEvent(@Nullable LocalPlayer player) {
        this.player = player;
    }

    public @Nullable LocalPlayer getPlayer() {
        return player;
    }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(LocalPlayer player) {
            super(player);
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(@Nullable LocalPlayer player) {
            super(player);
        }
    }
}
