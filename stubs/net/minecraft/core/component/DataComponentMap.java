// Stand-in for Minecraft's DataComponentMap: a read-only set of component values by type.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.jetbrains.annotations.Nullable;

/**
 * Gives read-only lookup of component values by type: of() snapshots a map into an unmodifiable
 * copy, Builder collects values, a null one removing its type, and has() checks for a non-null
 * value.
 */
public interface DataComponentMap extends Iterable<TypedDataComponent<?>> {
    DataComponentMap EMPTY = of(Map.of());

    @Nullable <T> T get(DataComponentType<? extends T> type);

    Set<DataComponentType<?>> keySet();

    default boolean has(DataComponentType<?> type) { return get(type) != null; }

    default <T> T getOrDefault(DataComponentType<? extends T> type, T def) {
        T v = get(type);
        return v != null ? v : def;
    }

    default int size() { return keySet().size(); }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    default Iterator<TypedDataComponent<?>> iterator() {
        return keySet().stream().<TypedDataComponent<?>>map(t -> new TypedDataComponent(t, get(t))).iterator();
    }

    /** A map over a snapshot of {@code values} (in its order). */
    static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        Map<DataComponentType<?>, Object> copy = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        return new DataComponentMap() {
            @Override @SuppressWarnings("unchecked") public <T> T get(DataComponentType<? extends T> type) { return (T) copy.get(type); }

            @Override public Set<DataComponentType<?>> keySet() { return copy.keySet(); }

            @Override public String toString() { return copy.toString(); }
        };
    }

    static Builder builder() {
        return new Builder();
    }

    final class Builder {
        private final Map<DataComponentType<?>, Object> values = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, @Nullable T value) {
            if (value == null) values.remove(type);
            else values.put(type, value);
            return this;
        }

        public DataComponentMap build() { return of(values); }
    }
}
