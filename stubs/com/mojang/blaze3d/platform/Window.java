// Stand-in for Mojang's Window: the game window's size and GUI scale (no native window is opened).
package com.mojang.blaze3d.platform;

public final class Window {
    private final int screenWidth;
    private final int screenHeight;
    private final double guiScale;

    /** A window of {@code screenWidth} x {@code screenHeight} pixels drawn at GUI scale {@code guiScale}. */
    public Window(int screenWidth, int screenHeight, double guiScale) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.guiScale = guiScale;
    }

    /** The native handle; here a fixed non-zero id, since key state comes from {@link InputConstants#setHeld}. */
    public long getWindow() {
        return 1L;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public double getGuiScale() {
        return guiScale;
    }

    /** The width in GUI units: the pixel width divided by the scale, rounded up. */
    public int getGuiScaledWidth() {
        return (int) Math.ceil(screenWidth / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(screenHeight / guiScale);
    }
}
