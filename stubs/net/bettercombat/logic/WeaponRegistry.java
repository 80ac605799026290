// Stand-in for Better Combat's WeaponRegistry: a weapon's attributes, read from the item's "bettercombat:weapon_attributes" component.
package net.bettercombat.logic;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class WeaponRegistry {

    /** Registered when this class loads (Better Combat's construction). */
    public static final DataComponentType<WeaponAttributes> COMPONENT =
            DataComponentType.<WeaponAttributes>builder().persistent(WeaponAttributes.CODEC).build();

    static {
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("bettercombat", "weapon_attributes"), COMPONENT);
    }

    private WeaponRegistry() {
    }

    /** The item's weapon attributes, or null when it is no Better Combat weapon. */
    public static @Nullable WeaponAttributes getAttributes(ItemStack stack) {
        return stack.get(COMPONENT);
    }
}
