// Stand-in for Placebo's DynamicRegistry: values by id (filled by register, as the real one fills itself from data), read through DynamicHolders.
package dev.shadowsoffire.placebo.reload;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class DynamicRegistry<V> {

    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    /** Adds or replaces the value under {@code id}; holders of that id bind to it at once. */
    public void register(ResourceLocation id, V value) {
        values.put(id, value);
    }

    public @Nullable V getValue(ResourceLocation id) {
        return values.get(id);
    }

    public @Nullable ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : values.entrySet())
            if (e.getValue() == value) return e.getKey();
        return null;
    }

    public DynamicHolder<V> holder(ResourceLocation id) {
        return new DynamicHolder<>(this, id);
    }
}
