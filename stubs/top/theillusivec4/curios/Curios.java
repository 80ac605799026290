// Stand-in for Curios' mod class: what it sets up when NeoForge constructs it (its item data component).
package top.theillusivec4.curios;

import java.util.Objects;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosDataComponents;

@Mod("curios")
public final class Curios {

    public Curios(IEventBus modBus, ModContainer container) {
        // the component type registers as its class loads
        Objects.requireNonNull(CuriosDataComponents.ATTRIBUTE_MODIFIERS);
    }
}
