// Stand-in for NeoForge's RegisterClientReloadListenersEvent: collects resource reload listeners (mod bus).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** Host hook: the listeners, in registration order, to run on each resource reload. */
    public List<ResourceManagerReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
