// Stand-in for Minecraft's ListTag: an ordered list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * Holds tags in order; copy deep-copies each element in turn.
 */
public final class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public ListTag copy() {
        ListTag l = new ListTag();
        forEach(t -> l.add(t.copy()));
        return l;
    }

    @Override
    public String getAsString() {
        return stream().map(Tag::toString).collect(Collectors.joining(",", "[", "]"));
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
