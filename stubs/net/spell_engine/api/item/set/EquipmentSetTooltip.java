// Stand-in for Spell Engine's EquipmentSetTooltip: the tooltip lines of one set bonus.
package net.spell_engine.api.item.set;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public final class EquipmentSetTooltip {

    private EquipmentSetTooltip() {
    }

    /**
     * The first line is the count label ("equipment_set.logic.bonus.count" with the required pieces) followed
     * by the first modifier; each further modifier is its own indented line. Grey while inactive.
     */
    public static List<Component> bonusText(Player player, ItemStack stack, EquipmentSet.Bonus bonus, boolean active) {
        List<Component> lines = new ArrayList<>();
        for (var e : bonus.attributes().entries()) {
            Component text = e.getKey().value().toComponent(e.getValue(), TooltipFlag.Default.NORMAL);
            if (!active) text = text.copy().withStyle(ChatFormatting.GRAY);
            MutableComponent line = lines.isEmpty()
                    ? Component.translatable("equipment_set.logic.bonus.count", bonus.requiredPieceCount())
                    : Component.literal("  ");
            lines.add(line.append(text));
        }
        return lines;
    }
}
