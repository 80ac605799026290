// Stand-in for Minecraft's CustomData: free-form NBT data carried by an item.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;

public final class CustomData {
    /** A compound in any format (a JSON object, a compound tag). */
    public static final Codec<CustomData> CODEC = new Codec<>() {
        public <T> DataResult<CustomData> parse(DynamicOps<T> ops, T input) {
            return RegistryOps.convert(ops, input, NbtOps.INSTANCE).flatMap(t -> t instanceof CompoundTag c
                    ? DataResult.success(of(c)) : DataResult.error(() -> "Not a compound: " + input));
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CustomData value) {
            return RegistryOps.convert(NbtOps.INSTANCE, (Tag) value.tag, ops);
        }
    };

    private final CompoundTag tag;

    private CustomData(CompoundTag tag) {
        this.tag = tag;
    }

    /** Keeps a copy, so later changes to {@code tag} do not reach the item. */
    public static CustomData of(CompoundTag tag) {
        return new CustomData(tag.copy());
    }

    public boolean contains(String key) { return tag.contains(key); }

    public CompoundTag copyTag() { return tag.copy(); }

    @Override public boolean equals(Object o) { return o instanceof CustomData d && d.tag.equals(tag); }

    @Override public int hashCode() { return tag.hashCode(); }

    @Override public String toString() { return tag.toString(); }
}
