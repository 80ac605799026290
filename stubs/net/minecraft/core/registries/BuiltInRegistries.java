// Stand-in for Minecraft's BuiltInRegistries: the static item, attribute and data component registries.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;

/** ATTRIBUTE and DATA_COMPONENT_TYPE hold the constants of Attributes and DataComponents; ITEM is filled by the game (register). */
public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<Attribute> ATTRIBUTE = new Registry<>(Registries.ATTRIBUTE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);

    static {
        Attributes.bootstrap();
        DataComponents.bootstrap();
    }

    private BuiltInRegistries() {}
}
