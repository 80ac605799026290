// Stand-in for Minecraft's DefaultTooltipPositioner: right of and above the mouse, flipped left / moved up to stay on screen.
package net.minecraft.client.gui.screens.inventory.tooltip;

import org.joml.Vector2i;
import org.joml.Vector2ic;

public class DefaultTooltipPositioner implements ClientTooltipPositioner {
    public static final ClientTooltipPositioner INSTANCE = new DefaultTooltipPositioner();

    @Override
    public Vector2ic positionTooltip(int screenWidth, int screenHeight, int mouseX, int mouseY, int tooltipWidth,
            int tooltipHeight) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + tooltipWidth > screenWidth) x = Math.max(x - 24 - tooltipWidth, 4);
        if (y + tooltipHeight + 3 > screenHeight) y = screenHeight - tooltipHeight - 3;
        return new Vector2i(x, y);
    }
}
