// Stand-in for Placebo's DynamicHolder: a lazy reference by id into a DynamicRegistry, bound once the id is registered.
package dev.shadowsoffire.placebo.reload;

import java.util.NoSuchElementException;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class DynamicHolder<T> {

    private final @Nullable DynamicRegistry<T> registry;
    private final @Nullable ResourceLocation id;

    DynamicHolder(@Nullable DynamicRegistry<T> registry, @Nullable ResourceLocation id) {
        this.registry = registry;
        this.id = id;
    }

    /** A holder that never binds. */
    public static <T> DynamicHolder<T> empty() {
        return new DynamicHolder<>(null, null);
    }

    public @Nullable ResourceLocation getId() {
        return id;
    }

    public boolean isBound() {
        return registry != null && id != null && registry.getValue(id) != null;
    }

    public T get() {
        T value = registry == null || id == null ? null : registry.getValue(id);
        if (value == null) throw new NoSuchElementException("Unbound holder " + id);
        return value;
    }
}
