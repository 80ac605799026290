// Stand-in for DataFixerUpper's DynamicOps: reads and writes one data format (JSON, NBT) for the codecs.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Primitives, strings, lists and string-keyed maps of one format {@code T}. */
public interface DynamicOps<T> {
    T createBoolean(boolean value);

    T createInt(int value);

    T createFloat(float value);

    T createDouble(double value);

    T createString(String value);

    T createList(List<T> values);

    /** Keys keep the map's iteration order. */
    T createMap(Map<String, T> values);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** The entries of a map in their order; entries holding a null value are left out. */
    DataResult<Map<String, T>> getMap(T input);
}
