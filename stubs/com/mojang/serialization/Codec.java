// Stand-in for DataFixerUpper's Codec: decodes a value from, and encodes it to, any DynamicOps format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

/**
 * Decoding failures here keep no partial value, whereas DataFixerUpper returns an error together
 * with whatever did decode. Messages also gain a path prefix such as "name: " or "[2]: " from
 * MapCodec.at, which DataFixerUpper's messages do not carry.
 */
public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<String> parse(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
        public String toString() { return "String"; }
    };

    Codec<Boolean> BOOL = new Codec<>() {
        public <T> DataResult<Boolean> parse(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
        public String toString() { return "Bool"; }
    };

    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
        public String toString() { return "Int"; }
    };

    Codec<Float> FLOAT = new Codec<>() {
        public <T> DataResult<Float> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::floatValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Float v) { return DataResult.success(ops.createFloat(v)); }
        public String toString() { return "Float"; }
    };

    Codec<Double> DOUBLE = new Codec<>() {
        public <T> DataResult<Double> parse(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Double v) { return DataResult.success(ops.createDouble(v)); }
        public String toString() { return "Double"; }
    };

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    static Codec<Float> floatRange(float min, float max) {
        return FLOAT.validate(v -> v >= min && v <= max ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    /** A map whose keys are strings in the data, decoded and encoded by {@code keyCodec}. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T in) {
                return ops.getMap(in).flatMap(m -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    m.forEach((k, v) -> {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(k));
                        DataResult<V> value = valueCodec.parse(ops, v);
                        // The "key k: " and "k: " prefixes are added only by this stub. Any error
                        // discards the whole map, while DataFixerUpper keeps the entries that
                        // decoded as a partial result.
                        key.error().ifPresent(e -> errors.add(MapCodec.at("key " + k, e.message())));
                        value.error().ifPresent(e -> errors.add(MapCodec.at(k, e.message())));
                        if (key.isSuccess() && value.isSuccess()) out.put(key.getOrThrow(), value.getOrThrow());
                    });
                    return errors.isEmpty() ? DataResult.success(Collections.unmodifiableMap(out))
                            : DataResult.error(() -> String.join("; ", errors));
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> value) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : value.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return key.<T>map(k -> null).mapError(m -> MapCodec.at("key " + e.getKey(), m));
                    DataResult<T> v = valueCodec.encodeStart(ops, e.getValue());
                    if (v.isError()) return v.mapError(m -> MapCodec.at(key.getOrThrow(), m));
                    out.put(key.getOrThrow(), v.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T in) {
                return ops.getList(in).flatMap(list -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        DataResult<A> r = self.parse(ops, list.get(i));
                        int at = i;
                        // One bad element drops the whole list here, where DataFixerUpper keeps
                        // the good elements as a partial result. For example, a JSON string at
                        // index 2 of an INT list gives "[2]: Not a number: ...".
                        r.error().ifPresentOrElse(e -> errors.add(MapCodec.at("[" + at + "]", e.message())), () -> out.add(r.getOrThrow()));
                    }
                    return errors.isEmpty() ? DataResult.success(List.copyOf(out))
                            : DataResult.error(() -> String.join("; ", errors));
                });
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>();
                for (int i = 0; i < value.size(); i++) {
                    DataResult<T> r = self.encodeStart(ops, value.get(i));
                    int at = i;
                    if (r.isError()) return r.mapError(m -> MapCodec.at("[" + at + "]", m));
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    /** Decodes through this codec, then {@code to}, which may fail; encodes through {@code from}. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<S> parse(DynamicOps<T> ops, T in) {
                return self.parse(ops, in).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return self.encodeStart(ops, from.apply(value));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Runs {@code check} on each decoded value and on each value before it is encoded. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<A> parse(DynamicOps<T> ops, T in) {
                return self.parse(ops, in).flatMap(check);
            }

            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return check.apply(value).flatMap(v -> self.encodeStart(ops, v));
            }
        };
    }

    /** A required field {@code name}; its absence is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.error(() -> "No key " + name + " in " + ops.createMap(input));
                // Only this stub puts the field name before the message. DataFixerUpper passes the
                // element codec's message through unchanged.
                return self.parse(ops, v).mapError(m -> MapCodec.at(name, m));
            }

            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> out) {
                return put(out, name, self.encodeStart(ops, value));
            }
        };
    }

    /** An optional field: absent gives empty; present but invalid is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                if (v == null) return DataResult.success(Optional.empty());
                return self.parse(ops, v).map(Optional::of).mapError(m -> MapCodec.at(name, m));
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> out) {
                return value.isEmpty() ? DataResult.success(out) : put(out, name, self.encodeStart(ops, value.get()));
            }
        };
    }

    /** An optional field: absent gives {@code def}; present but invalid is an error. {@code def} is not written. */
    default MapCodec<A> optionalFieldOf(String name, A def) {
        return optionalFieldOf(name).xmap(o -> o.orElse(def), a -> Objects.equals(a, def) ? Optional.empty() : Optional.of(a));
    }
}
