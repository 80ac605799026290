// Stand-in for NeoForge's ClientTooltipFlag: a tooltip flag that marks a tooltip built on the client for display.
package net.neoforged.neoforge.client;

import net.minecraft.world.item.TooltipFlag;

public record ClientTooltipFlag(boolean isAdvanced, boolean isCreative) implements TooltipFlag {
    public static ClientTooltipFlag of(TooltipFlag flag) {
        return new ClientTooltipFlag(flag.isAdvanced(), flag.isCreative());
    }
}
