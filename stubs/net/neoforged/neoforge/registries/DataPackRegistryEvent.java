// Stand-in for NeoForge's DataPackRegistryEvent: mods name the registries filled from data packs (data/<ns>/<registry ns>/<registry path>/*.json).
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {

    /** Fired on the mod bus while the mods load. */
    public static class NewRegistry extends DataPackRegistryEvent {
        /** One data-driven registry and the codec of its entries. */
        public record Entry<T>(ResourceKey<Registry<T>> key, Codec<T> codec) {}

        private final List<Entry<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            registries.add(new Entry<>(key, codec));
        }

        /** Host hook: the registries asked for, in order. */
        public List<Entry<?>> getRegistries() {
            return List.copyOf(registries);
        }
    }
}
