/*
 * Drives a two-entry TooltipCache with a hand-set clock to check expiry by ttl, invalidation by
 * generation, and least-recently-used eviction.
 */
package com.selberio.statscope.core.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class TooltipCacheTest {

    private static TooltipCache.Key key(int hash, int generation) {
        // Only the hash and the generation vary; every other key field is fixed, so keys differ
        // just by those two.
        return new TooltipCache.Key(hash, 1, 0, false, "en_us", "hybrid", 3, true, generation);
    }

    @Test
    void expiresAfterTtlInvalidatesByGenerationAndEvictsTheLeastRecentlyUsed() {
        AtomicLong now = new AtomicLong(1000);
        TooltipCache<String> cache = new TooltipCache<>(2, now::get);
        cache.put(key(1, 0), "one", 100);
        cache.put(key(2, 0), "forever", -1);
        now.set(1100);
        // Expiry is inclusive: put at 1000 with ttl 100, the entry is still returned at 1100 and
        // gone at 1101.
        assertEquals("one", cache.get(key(1, 0)), "live at exactly its expiry time");
        now.set(1101);
        assertNull(cache.get(key(1, 0)));
        assertEquals(1, cache.size(), "the expired entry is removed");
        now.set(Long.MAX_VALUE - 1);
        assertEquals("forever", cache.get(key(2, 0)), "a negative ttl never expires");

        cache.invalidate();
        assertEquals(1, cache.generation());
        // invalidate() bumps the generation to 1, so a key built with generation 0 misses, and the
        // cache is left empty.
        assertNull(cache.get(key(2, 0)));
        assertEquals(0, cache.size());

        int g = cache.generation();
        cache.put(key(1, g), "a", -1);
        cache.put(key(2, g), "b", -1);
        // Reading key 1 makes key 2 the least recently used, so adding key 3 to the full cache
        // evicts key 2.
        cache.get(key(1, g));
        cache.put(key(3, g), "c", -1);
        assertEquals(2, cache.size());
        assertNull(cache.get(key(2, g)), "b was used least recently");
        assertEquals("a", cache.get(key(1, g)));
        assertEquals("c", cache.get(key(3, g)));
    }
}
