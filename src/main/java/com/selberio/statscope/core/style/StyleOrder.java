package com.selberio.statscope.core.style;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Display order of styles. Built-ins keep a fixed order; any other style is appended
 * alphabetically.
 */
public final class StyleOrder {
    /** Built-in styles in their fixed order. */
    public static final List<String> BUILT_IN = List.of("hybrid", "diablo", "poe", "vanilla_plus");

    private StyleOrder() {}

    /** The present built-ins in their fixed order, followed by all other ids sorted by id. */
    public static List<String> order(Collection<String> ids) {
        List<String> out = new ArrayList<>();
        // Walking BUILT_IN rather than ids keeps the fixed order whatever order ids iterates in,
        // and adds each built-in at most once.
        for (String id : BUILT_IN) if (ids.contains(id)) out.add(id);
        ids.stream().filter(id -> !BUILT_IN.contains(id)).sorted().forEach(out::add);
        return out;
    }

    /**
     * The style that follows {@code current} in {@code ordered}, wrapping around; an unknown current
     * yields the first entry, an empty list returns current unchanged.
     */
    public static String next(List<String> ordered, String current) {
        if (ordered.isEmpty()) return current;
        int i = ordered.indexOf(current);
        // An unknown current gives index -1, so (-1 + 1) % size picks the first entry; with four
        // styles, index 3 wraps to (3 + 1) % 4 = 0.
        return ordered.get((i + 1) % ordered.size());
    }
}
