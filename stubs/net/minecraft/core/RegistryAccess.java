// Stand-in for Minecraft's RegistryAccess: the registries a level can see, looked up by registry key.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

    public RegistryAccess(Registry<?>... registries) {
        for (Registry<?> r : registries) this.registries.put(r.key(), r);
    }

    /** The built-in registries plus a new, empty enchantment registry (data-driven: fill it with {@link Registry#register}). */
    public static RegistryAccess withBuiltIns() {
        return new RegistryAccess(BuiltInRegistries.ITEM, BuiltInRegistries.ATTRIBUTE, BuiltInRegistries.DATA_COMPONENT_TYPE,
                new Registry<>(Registries.ENCHANTMENT));
    }

    /** Host hook: adds an empty data-driven registry (one a mod asked for), to fill with {@link Registry#register}. */
    public <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> r = new Registry<>(key);
        registries.put(key, r);
        return r;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return Optional.ofNullable((HolderLookup.RegistryLookup<T>) registries.get(registryKey));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> registryKey) {
        Registry<T> r = (Registry<T>) registries.get(registryKey);
        if (r == null) throw new IllegalStateException("Missing registry: " + registryKey.location());
        return r;
    }

    public <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) {
        return RegistryOps.create(ops, this);
    }
}
