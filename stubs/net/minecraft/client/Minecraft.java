// Stand-in for Minecraft's client main object: window, font, options, player, level, open screen, resources.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    /** Set by the game stand-in when a world is joined; null in menus. */
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    /** The open screen; null while playing. */
    public @Nullable Screen screen;

    private final Window window;
    private final ResourceManager resourceManager;
    private final Thread gameThread;

    /** Constructed once by the game stand-in on its main thread, which becomes the client thread. */
    public Minecraft(Window window, ResourceManager resourceManager) {
        this.window = window;
        this.resourceManager = resourceManager;
        this.gameThread = Thread.currentThread();
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** True on the client thread. */
    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }
}
