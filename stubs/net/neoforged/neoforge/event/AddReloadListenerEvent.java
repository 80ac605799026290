// Stand-in for NeoForge's AddReloadListenerEvent: mods add the listeners of the server's data reload (data/<namespace>/...).
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void addListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    /** Host hook: the listeners, in the order added, to run on each data reload. */
    public List<ResourceManagerReloadListener> getListeners() {
        return List.copyOf(listeners);
    }
}
