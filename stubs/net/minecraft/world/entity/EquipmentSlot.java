// Stand-in for Minecraft's EquipmentSlot: the hand, armour and body slots of an entity.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND(0, false), OFFHAND(1, false), FEET(0, true), LEGS(1, true), CHEST(2, true), HEAD(3, true), BODY(0, true);

    private final int index;
    private final boolean armor;

    EquipmentSlot(int index, boolean armor) {
        this.index = index;
        this.armor = armor;
    }

    /** The index within its kind (armour: 0 feet .. 3 head, as in the inventory's armour list). */
    public int getIndex() { return index; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }

    /** Humanoid and animal (body) armour slots. */
    public boolean isArmor() { return armor; }
}
