// Stand-in for Minecraft's Registry: a map-backed id <-> value registry with holders and bound tags.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

/** Filled by {@link #register} (built-in content, or data-driven content such as enchantments) and {@link #bindTag}. */
public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }

    /** Adds an entry; an id can be registered once. */
    public synchronized Holder.Reference<T> register(ResourceLocation id, T value) {
        // Only the id is checked here, so registering the same value twice silently repoints its
        // reverse lookup to the newer holder, and this stub never freezes, so registering always
        // works. Minecraft's mapped registries also throw on a duplicate value and when
        // registering after they are frozen.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** Makes {@code tag} hold exactly {@code holders}, in this order; the holders learn the tag. */
    public synchronized void bindTag(TagKey<T> tag, List<? extends Holder<T>> holders) {
        HolderSet.Named<T> set = tags.computeIfAbsent(tag, HolderSet.Named::new);
        set.contents.forEach(h -> { if (h instanceof Holder.Reference<T> r) r.tags.remove(tag); });
        set.contents.clear();
        for (Holder<T> h : holders) {
            set.contents.add(h);
            if (h instanceof Holder.Reference<T> r) r.tags.add(tag);
        }
    }

    @Nullable public T get(@Nullable ResourceLocation id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        return ref == null ? null : ref.value();
    }

    @Nullable public ResourceLocation getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().location();
    }

    public Optional<Holder.Reference<T>> getHolder(@Nullable ResourceLocation id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    /** The registered holder of a value, if it has one. */
    public Optional<Holder.Reference<T>> getHolderOf(T value) {
        return Optional.ofNullable(byValue.get(value));
    }

    public Stream<Holder.Reference<T>> holders() { return List.copyOf(byId.values()).stream(); }

    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return getHolder(key.location()); }

    @Override public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return Optional.ofNullable(tags.get(tag)); }

    @Override public Stream<Holder.Reference<T>> listElements() { return holders(); }

    /** Holders by their id string. */
    public Codec<Holder<T>> holderByNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(id -> getHolder(id).<DataResult<Holder<T>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key.location() + ": " + id)),
                h -> h.unwrapKey().orElseThrow(() -> new IllegalStateException("Unregistered holder: " + h)).location());
    }

    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
