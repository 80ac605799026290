// Stand-in for Minecraft's AnimalArmorItem: armour for an animal's body slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class AnimalArmorItem extends ArmorItem {
    public AnimalArmorItem(Properties properties) {
        super(EquipmentSlot.BODY, properties);
    }
}
