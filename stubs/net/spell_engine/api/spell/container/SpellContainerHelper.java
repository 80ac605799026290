// Stand-in for Spell Engine's SpellContainerHelper: reads the spell container of an item.
package net.spell_engine.api.spell.container;

import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.SpellDataComponents;

import org.jetbrains.annotations.Nullable;

public final class SpellContainerHelper {

    private SpellContainerHelper() {
    }

    /** The item's "spell_engine:spell_container", or null. */
    public static @Nullable SpellContainer containerFromItemStack(ItemStack stack) {
        return stack.isEmpty() ? null : stack.get(SpellDataComponents.SPELL_CONTAINER);
    }
}
