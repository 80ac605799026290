// Stand-in for Minecraft's ResourceManager: the merged view of the loaded resource packs.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every file under assets/<namespace>/<path>/ whose id (namespace:path/...) passes the filter; the top pack wins. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
