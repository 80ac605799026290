// Stand-in for Curios' SlotContext: one curio slot (slot type id, index) of an entity (here a Player; null when none).
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public record SlotContext(String identifier, @Nullable Player entity, int index, boolean cosmetic, boolean visible) {
}
