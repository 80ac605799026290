// Stand-in for NeoForge's RegisterClientTooltipComponentFactoriesEvent: pairs tooltip data classes with their drawers (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientTooltipComponentFactoriesEvent extends Event implements IModBusEvent {
    private final Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories;

    /** The map is filled in place; ClientHooks hands its own one in. */
    public RegisterClientTooltipComponentFactoriesEvent(
            Map<Class<? extends TooltipComponent>, Function<TooltipComponent, ClientTooltipComponent>> factories) {
        this.factories = factories;
    }

    @SuppressWarnings("unchecked")
    public <T extends TooltipComponent> void register(Class<T> type,
            Function<? super T, ? extends ClientTooltipComponent> factory) {
        if (factories.putIfAbsent(type, c -> factory.apply((T) c)) != null) {
            throw new IllegalStateException("Tooltip component factory for " + type.getName() + " is already registered");
        }
    }
}
