// Stand-in for Minecraft's MouseHandler: the mouse position in window pixels, set by the game stand-in.
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    /** Host hook: moves the mouse (window pixels). */
    public void setPos(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }
}
