// Stand-in for Apotheosis' slot group of a loot category (returned by LootCategory.getSlots()).
package dev.shadowsoffire.apotheosis.loot;

import net.minecraft.resources.ResourceLocation;

public record EntitySlotGroup(ResourceLocation id) {
}
