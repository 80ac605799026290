// Stand-in for Spell Engine's SpellDataComponents: its item data components (registered under "spell_engine:").
package net.spell_engine.api.spell;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.spell_engine.api.spell.container.SpellContainer;

public final class SpellDataComponents {

    /** The spells an item grants. */
    public static final DataComponentType<SpellContainer> SPELL_CONTAINER = register("spell_container", SpellContainer.CODEC);
    /** The id of the equipment set an item belongs to (see EquipmentSetRegistry). */
    public static final DataComponentType<ResourceLocation> EQUIPMENT_SET = register("equipment_set", ResourceLocation.CODEC);

    private SpellDataComponents() {
    }

    private static <T> DataComponentType<T> register(String id, Codec<T> codec) {
        DataComponentType<T> type = DataComponentType.<T>builder().persistent(codec).build();
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("spell_engine", id), type);
        return type;
    }
}
