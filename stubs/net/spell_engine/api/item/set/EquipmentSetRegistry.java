// Stand-in for Spell Engine's EquipmentSetRegistry: the equipment sets by id, a data-pack registry (data/<ns>/spell_engine/equipment_set/*.json).
package net.spell_engine.api.item.set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class EquipmentSetRegistry {

    public static final ResourceKey<Registry<EquipmentSet>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "equipment_set"));

    private EquipmentSetRegistry() {
    }

    /** The set registry of the level's world. */
    public static Registry<EquipmentSet> from(Level level) {
        return level.registryAccess().registryOrThrow(KEY);
    }
}
