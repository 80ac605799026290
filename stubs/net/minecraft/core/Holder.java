// Stand-in for Minecraft's Holder: a registry entry (value, key, tags) as items and components refer to it.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Optional<ResourceKey<T>> unwrapKey();

    boolean is(TagKey<T> tag);

    /** The same entry: the same key, or for unkeyed holders the same value. */
    default boolean is(Holder<T> other) {
        return unwrapKey().isPresent() ? unwrapKey().equals(other.unwrapKey()) : value() == other.value();
    }

    /** A registered entry; one instance per key, so references compare by identity. */
    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        final Set<TagKey<T>> tags = new LinkedHashSet<>();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }

        @Override public T value() { return value; }

        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }

        @Override public boolean is(TagKey<T> tag) { return tags.contains(tag); }

        @Override public String toString() { return "Reference{" + key.location() + "=" + value + "}"; }
    }
}
