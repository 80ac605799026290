// Stand-in for Curios' SlotResult: a stack in (or tested for) a curio slot.
package top.theillusivec4.curios.api;

import net.minecraft.world.item.ItemStack;

public record SlotResult(SlotContext slotContext, ItemStack stack) {
}
