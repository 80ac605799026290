// Stand-in for Minecraft's ClientLevel: the world as the client sees it (its registries).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(RegistryAccess registryAccess) {
        super(registryAccess, true);
    }
}
