// Stand-in for Minecraft's SwordItem: a melee weapon that can dig like a sword.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class SwordItem extends TieredItem {
    public SwordItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ability == ItemAbilities.SWORD_DIG;
    }
}
