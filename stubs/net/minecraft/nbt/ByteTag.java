// Stand-in for Minecraft's ByteTag: a byte (booleans are stored as 0 or 1).
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    private final byte value;

    private ByteTag(byte value) {
        this.value = value;
    }

    public static ByteTag valueOf(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public String getAsString() {
        return value + "b";
    }
}
