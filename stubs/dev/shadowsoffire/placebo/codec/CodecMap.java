// Stand-in for Placebo's CodecMap: a codec that picks a sub-codec by the "type" id of the data.
package dev.shadowsoffire.placebo.codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class CodecMap<V> implements Codec<V> {

    private final String name;
    private final Function<V, Codec<? extends V>> codecOf;
    private final Map<ResourceLocation, Codec<? extends V>> codecs = new LinkedHashMap<>();

    /** {@code codecOf} gives the codec a value was made by, for encoding. */
    public CodecMap(String name, Function<V, Codec<? extends V>> codecOf) {
        this.name = name;
        this.codecOf = codecOf;
    }

    public void register(ResourceLocation key, Codec<? extends V> codec) {
        if (codecs.putIfAbsent(key, codec) != null)
            throw new IllegalArgumentException("Duplicate " + name + " codec " + key);
    }

    public @Nullable ResourceLocation getKey(Codec<?> codec) {
        for (Map.Entry<ResourceLocation, Codec<? extends V>> e : codecs.entrySet())
            if (e.getValue() == codec) return e.getKey();
        return null;
    }

    @Override
    public <T> DataResult<V> parse(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            T type = map.get("type");
            if (type == null) return DataResult.error(() -> "No type in " + name + " data");
            return ResourceLocation.CODEC.parse(ops, type).flatMap(key -> {
                Codec<? extends V> codec = codecs.get(key);
                if (codec == null) return DataResult.error(() -> "Unknown " + name + " type " + key);
                return codec.parse(ops, input).map(v -> (V) v);
            });
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, V value) {
        Codec<V> codec = (Codec<V>) codecOf.apply(value);
        ResourceLocation key = getKey(codec);
        if (key == null) return DataResult.error(() -> "Unregistered " + name + " codec for " + value);
        return codec.encodeStart(ops, value).flatMap(ops::getMap).map(fields -> {
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(key.toString()));
            out.putAll(fields);
            return ops.createMap(out);
        });
    }
}
