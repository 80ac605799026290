// Stand-in for NeoForge's AttributeTooltipContext: who sees an attribute tooltip, in which level context, with which flag.
package net.neoforged.neoforge.common.util;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public record AttributeTooltipContext(@Nullable Player player, Item.TooltipContext tooltipContext, TooltipFlag flag) {
    public static AttributeTooltipContext of(@Nullable Player player, Item.TooltipContext tooltipContext, TooltipFlag flag) {
        return new AttributeTooltipContext(player, tooltipContext, flag);
    }
}
