// Stand-in for Minecraft's DiggerItem: a pickaxe, axe, shovel or hoe, told by the dig ability it is made with.
package net.minecraft.world.item;

import java.util.Set;
import net.neoforged.neoforge.common.ItemAbility;

public class DiggerItem extends TieredItem {
    private final Set<ItemAbility> abilities;

    /** {@code abilities}: e.g. ItemAbilities.PICKAXE_DIG for a pickaxe. */
    public DiggerItem(Properties properties, ItemAbility... abilities) {
        super(properties);
        this.abilities = Set.of(abilities);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return abilities.contains(ability);
    }
}
