// Stand-in for Minecraft's NbtOps: DynamicOps over the NBT Tag family.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only booleans, ints, floats, doubles, strings, lists and maps are covered here, while
 * Minecraft's NbtOps also builds bytes, shorts, longs and typed arrays.
 */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    @Override public Tag createBoolean(boolean value) { return ByteTag.valueOf(value); }
    @Override public Tag createInt(int value) { return IntTag.valueOf(value); }
    @Override public Tag createFloat(float value) { return FloatTag.valueOf(value); }
    @Override public Tag createDouble(double value) { return DoubleTag.valueOf(value); }
    @Override public Tag createString(String value) { return StringTag.valueOf(value); }

    @Override
    public Tag createList(List<Tag> values) {
        ListTag l = new ListTag();
        l.addAll(values);
        return l;
    }

    @Override
    public Tag createMap(Map<String, Tag> values) {
        CompoundTag c = new CompoundTag();
        values.forEach(c::put);
        return c;
    }

    /** A byte (or any number) is true when it is not 0. */
    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber().doubleValue() != 0);
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        if (input instanceof NumericTag n) return DataResult.success(n.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        if (input instanceof StringTag s) return DataResult.success(s.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<Tag>> getList(Tag input) {
        if (input instanceof ListTag l) return DataResult.success(new ArrayList<>(l));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> out = new LinkedHashMap<>();
        c.getAllKeys().forEach(k -> out.put(k, c.get(k)));
        return DataResult.success(out);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
