// Stand-in for Minecraft's ResourceManagerReloadListener: called with the resources after each reload.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager resourceManager);
}
