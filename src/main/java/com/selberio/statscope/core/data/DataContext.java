package com.selberio.statscope.core.data;

import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.style.StyleDef;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

/**
 * What a provider may read when building a tooltip.
 */
public record DataContext(Player player, Item.TooltipContext tooltipContext, TooltipFlag flag,
                          boolean alt, boolean ctrl, StyleDef style, RuleSet rules, String template) {
}
