package com.selberio.statscope.core.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import org.jetbrains.annotations.Nullable;

/// Bounded LRU cache for layouted tooltips, keyed by item hash, input state, language, style and pipeline generation.
/// Invalidate = bump generation and clear. Not synchronized; meant for use from a single thread.
public final class TooltipCache<V> {

    public record Key(int itemHash, int count, int keyState, boolean advanced, String language, String style,
                      int inputSize, boolean takenOver, int generation, int compare) {
        public Key(int itemHash, int count, int keyState, boolean advanced, String language, String style,
                   int inputSize, boolean takenOver, int generation) {
            this(itemHash, count, keyState, advanced, language, style, inputSize, takenOver, generation, 0);
        }
    }
    private record Entry<V>(V value, long expiresAt) {}

    private final int capacity;
    private final LongSupplier clock;
    private final Map<Key, Entry<V>> map;
    private int generation;
    private long hits, misses;

    public TooltipCache(int capacity, LongSupplier clock) {
        this.capacity = capacity;
        this.clock = clock;
        // Access order makes get() move an entry to the tail, so the eldest is the least recently
        // used one, and it is dropped once size exceeds capacity. Twice the capacity as initial
        // size avoids a resize before the cache is full, e.g. 100 gives 200 buckets and a
        // threshold of 150. A capacity of 0 keeps nothing.
        this.map = new LinkedHashMap<>(capacity * 2, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<Key, TooltipCache.Entry<V>> eldest) {
                return size() > TooltipCache.this.capacity;
            }
        };
    }

    public int generation() {
        return generation;
    }

    public @Nullable V get(Key key) {
        var e = map.get(key);
        // An entry is still live at exactly expiresAt; an expired entry is removed here and
        // counted as a miss.
        if (e != null && e.expiresAt >= clock.getAsLong()) { hits++; return e.value; }
        if (e != null) map.remove(key);
        misses++;
        return null;
    }

    public void put(Key key, V value, long ttlMillis) {
        // negative ttl = never expires; kept until invalidate() or LRU eviction
        map.put(key, new Entry<>(value, ttlMillis < 0 ? Long.MAX_VALUE : clock.getAsLong() + ttlMillis));
    }

    /// Clear cache and bump the generation. Subsequent lookups miss.
    public void invalidate() {
        map.clear();
        // Generation is part of Key equality, so keys built from the old generation cannot match
        // entries put afterwards.
        generation++;
    }

    public int size() { return map.size(); }
    public long hits() { return hits; }
    public long misses() { return misses; }
}
