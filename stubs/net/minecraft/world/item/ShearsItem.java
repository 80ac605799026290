// Stand-in for Minecraft's ShearsItem: shears, which dig like shears.
package net.minecraft.world.item;

import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return ability == ItemAbilities.SHEARS_DIG;
    }
}
