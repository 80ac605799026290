// Stand-in for Minecraft's EquipmentSlotGroup: the slot sets an attribute modifier can apply in.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HAND, FEET, LEGS, CHEST, HEAD, ARMOR, BODY;

    public static final Codec<EquipmentSlotGroup> CODEC = Codec.STRING.comapFlatMap(s -> {
        for (EquipmentSlotGroup g : values()) if (g.getSerializedName().equals(s)) return DataResult.success(g);
        return DataResult.error(() -> "Unknown slot group: " + s);
    }, EquipmentSlotGroup::getSerializedName);

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }

    /** The group of exactly one slot. */
    public static EquipmentSlotGroup bySlot(EquipmentSlot slot) {
        return valueOf(slot.name());
    }
}
