// Stand-in for Minecraft's HolderSet: an ordered set of registry entries, either listed directly or a named tag.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();

    int size();

    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        return new Direct<>(List.of(holders));
    }

    class Direct<T> implements HolderSet<T> {
        final List<Holder<T>> contents;

        Direct(List<Holder<T>> contents) { this.contents = contents; }

        @Override public Iterator<Holder<T>> iterator() { return contents.iterator(); }

        @Override public Stream<Holder<T>> stream() { return contents.stream(); }

        @Override public int size() { return contents.size(); }

        @Override public boolean contains(Holder<T> holder) { return contents.contains(holder); }
    }

    /** The contents of a tag, in the order they were bound. */
    class Named<T> extends Direct<T> {
        Named(TagKey<T> key) {
            super(new ArrayList<>());
        }
    }
}
