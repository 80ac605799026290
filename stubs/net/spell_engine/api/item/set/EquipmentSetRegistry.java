// Stand-in for Spell Engine's EquipmentSetRegistry: the equipment sets by id (filled with register, as the real one is filled from data packs).
package net.spell_engine.api.item.set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class EquipmentSetRegistry {

    private static final Registry<EquipmentSet> SETS = new Registry<>(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "equipment_set")));

    private EquipmentSetRegistry() {
    }

    /** The set registry of the level's world (one shared registry here). */
    public static Registry<EquipmentSet> from(Level level) {
        return SETS;
    }
}
