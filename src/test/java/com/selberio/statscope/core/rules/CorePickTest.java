package com.selberio.statscope.core.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.selberio.statscope.core.rules.CorePick.Candidate;
import com.selberio.statscope.core.rules.CoreStatSpec.Pick;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class CorePickTest {

    private static final ResourceLocation A = id("a"), B = id("b"), C = id("c"), S = id("school");

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("t", path);
    }

    @Test
    void firstFollowsSpecOrderAndMaxKeepsTheFirstFoundTypeAndTheEarlierOnATie() {
        Candidate a = new Candidate(A, 3, false, 0), b = new Candidate(B, 5, false, 1);
        CoreStatSpec first = new CoreStatSpec(List.of(B, A), Pick.FIRST, false);
        // the spec's attribute order, not the candidate list's, and taken candidates are skipped
        assertEquals(b, CorePick.pick(first, List.of(a, b), Set.of(), Set.of()));
        assertEquals(a, CorePick.pick(first, List.of(a, b), Set.of(b), Set.of()));
        assertNull(CorePick.pick(first, List.of(a, b), Set.of(a, b), Set.of()));

        // the school candidate comes first in the list but A is found first in spec order: the school
        // total 10 can't outvote, B's 5 replaces A's 3, and C's equal 5 doesn't replace B
        Candidate s = new Candidate(S, 10, false, 2), c = new Candidate(C, 5, false, 3);
        CoreStatSpec max = new CoreStatSpec(List.of(A, S, B, C), Pick.MAX, false);
        assertEquals(b, CorePick.pick(max, List.of(s, b, a, c), Set.of(), Set.of(S)));
        // a school found first keeps the pick among schools
        assertEquals(s, CorePick.pick(new CoreStatSpec(List.of(S, A), Pick.MAX, false),
                List.of(a, s), Set.of(), Set.of(S)));
    }
}
