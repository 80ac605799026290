// Stand-in for Minecraft's TooltipComponent: marker for non-text data an item adds to its tooltip.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
