// Stand-in for NeoForge's KeyConflictContext: where a key mapping is active (in screens, in the world, everywhere).
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    /** Active everywhere. */
    UNIVERSAL,
    /** Active while a screen is open. */
    GUI,
    /** Active while no screen is open. */
    IN_GAME;

    public boolean isActive() {
        return switch (this) {
            case UNIVERSAL -> true;
            case GUI -> Minecraft.getInstance().screen != null;
            case IN_GAME -> Minecraft.getInstance().screen == null;
        };
    }
}
