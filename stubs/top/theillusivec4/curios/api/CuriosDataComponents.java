// Stand-in for Curios' CuriosDataComponents: its item data component (registered under "curios:").
package top.theillusivec4.curios.api;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class CuriosDataComponents {

    public static final DataComponentType<CurioAttributeModifiers> ATTRIBUTE_MODIFIERS =
            DataComponentType.<CurioAttributeModifiers>builder().persistent(CurioAttributeModifiers.CODEC).build();

    static {
        // Registration happens directly when the class loads, whereas Curios registers through
        // NeoForge's deferred registers.
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(
                ResourceLocation.fromNamespaceAndPath("curios", "attribute_modifiers"), ATTRIBUTE_MODIFIERS);
    }

    private CuriosDataComponents() {
    }
}
