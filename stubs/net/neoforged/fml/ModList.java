// Stand-in for FML's ModList: which mods are loaded, as the game stand-in sets it.
package net.neoforged.fml;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host hook: the ids of the mods that count as loaded. */
    public static void setLoaded(Collection<String> modIds) {
        INSTANCE.loaded.clear();
        INSTANCE.loaded.addAll(modIds);
    }
}
