// Stand-in for Minecraft's RegistryOps: a DynamicOps that also carries the registries, for codecs of registry entries.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DelegatingOps;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/**
 * Pairs a DynamicOps with a HolderLookup.Provider so that codecs can reach registries. create
 * unwraps a RegistryOps passed in as the delegate. holderCodec reads and writes holders as id
 * strings, and parsing fails under any other ops. convert recursively rewrites maps, lists,
 * strings, numbers and booleans into another format: Floats stay floats, whole non-Double numbers
 * within int range become ints, and all other numbers become doubles.
 */
public final class RegistryOps<T> extends DelegatingOps<T> {
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        super(delegate);
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate instanceof RegistryOps<T> r ? r.delegate : delegate, registries);
    }

    public <E> Optional<HolderLookup.RegistryLookup<E>> lookup(ResourceKey<? extends Registry<? extends E>> registryKey) {
        return registries.lookup(registryKey);
    }

    /** Entries of a registry reached through the RegistryOps in use (for data-driven registries), by id string. */
    public static <E> Codec<Holder<E>> holderCodec(ResourceKey<? extends Registry<E>> registryKey) {
        return new Codec<>() {
            public <V> DataResult<Holder<E>> parse(DynamicOps<V> ops, V input) {
                if (!(ops instanceof RegistryOps<V> r)) return DataResult.error(() -> "Not a registry ops: " + ops);
                return ResourceLocation.CODEC.parse(ops, input).flatMap(id -> r.<E>lookup(registryKey)
                        .flatMap(l -> l.get(ResourceKey.create(registryKey, id)))
                        .<DataResult<Holder<E>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown element in " + registryKey.location() + ": " + id)));
            }

            public <V> DataResult<V> encodeStart(DynamicOps<V> ops, Holder<E> value) {
                return value.unwrapKey().map(k -> ResourceLocation.CODEC.encodeStart(ops, k.location()))
                        .orElseGet(() -> DataResult.error(() -> "Unregistered holder: " + value));
            }
        };
    }

    /** Rewrites a value from one format into another (maps, lists, strings, numbers, booleans). */
    public static <A, B> DataResult<B> convert(DynamicOps<A> from, A value, DynamicOps<B> to) {
        var map = from.getMap(value);
        if (map.isSuccess()) {
            Map<String, B> out = new LinkedHashMap<>();
            for (Map.Entry<String, A> e : map.getOrThrow().entrySet()) {
                var v = convert(from, e.getValue(), to);
                if (v.isError()) return v;
                out.put(e.getKey(), v.getOrThrow());
            }
            return DataResult.success(to.createMap(out));
        }
        var list = from.getList(value);
        if (list.isSuccess()) {
            List<B> out = new ArrayList<>();
            for (A a : list.getOrThrow()) {
                var v = convert(from, a, to);
                if (v.isError()) return v;
                out.add(v.getOrThrow());
            }
            return DataResult.success(to.createList(out));
        }
        var s = from.getStringValue(value);
        if (s.isSuccess()) return DataResult.success(to.createString(s.getOrThrow()));
        var n = from.getNumberValue(value);
        if (n.isSuccess()) {
            Number x = n.getOrThrow();
            double d = x.doubleValue();
            if (x instanceof Float f) return DataResult.success(to.createFloat(f));
            boolean whole = !(x instanceof Double) && d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE;
            return DataResult.success(whole ? to.createInt((int) d) : to.createDouble(d));
        }
        var b = from.getBooleanValue(value);
        if (b.isSuccess()) return DataResult.success(to.createBoolean(b.getOrThrow()));
        return DataResult.error(() -> "Cannot convert " + value);
    }
}
