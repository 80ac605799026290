// Stand-in for Minecraft's Level: here only what the mod reads, its registries and its side.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;

public class Level {
    private final RegistryAccess registryAccess;
    private final boolean clientSide;

    public Level(RegistryAccess registryAccess, boolean clientSide) {
        this.registryAccess = registryAccess;
        this.clientSide = clientSide;
    }

    public RegistryAccess registryAccess() { return registryAccess; }

    public boolean isClientSide() { return clientSide; }
}
