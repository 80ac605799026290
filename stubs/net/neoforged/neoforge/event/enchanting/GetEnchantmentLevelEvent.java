// Stand-in for NeoForge's GetEnchantmentLevelEvent: listeners change the enchantment levels an item counts as having.
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public class GetEnchantmentLevelEvent extends Event {
    private final ItemStack stack;
    private final ItemEnchantments.Mutable enchantments;
    private final @Nullable Holder<Enchantment> targetEnchant;
    private final HolderLookup.RegistryLookup<Enchantment> lookup;

    public GetEnchantmentLevelEvent(ItemStack stack, ItemEnchantments.Mutable enchantments,
            @Nullable Holder<Enchantment> targetEnchant, HolderLookup.RegistryLookup<Enchantment> lookup) {
        this.stack = stack;
        this.enchantments = enchantments;
        this.targetEnchant = targetEnchant;
        this.lookup = lookup;
    }

    public ItemStack getStack() {
        return stack;
    }

    /** The levels, changeable in place. */
    public ItemEnchantments.Mutable getEnchantments() {
        return enchantments;
    }

    /** The one enchantment asked for, or null when all are. */
    public @Nullable Holder<Enchantment> getTargetEnchant() {
        return targetEnchant;
    }

    public HolderLookup.RegistryLookup<Enchantment> getLookup() {
        return lookup;
    }
}
