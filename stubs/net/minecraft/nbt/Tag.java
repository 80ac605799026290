// Stand-in for Minecraft's NBT Tag: one value of the game's binary data tree (numbers, strings, lists, compounds).
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    /** Matches any numeric tag in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** The text form: a string tag's raw text, otherwise the SNBT that {@code toString} gives. */
    String getAsString();
}
