/*
 * Exposes Curios slots to tooltips. itemSlots decides which curio slots accept an item;
 * attributeGroups turns each of those slots into a named group of attribute modifiers, and
 * equippedSlots reports what the player holds in them. Slot titles use the Curios translation key
 * with a capitalized fallback. A slot whose reading throws a RuntimeException is left out, and a
 * shared concurrent set ensures each slot name is logged only once for the life of the process.
 * The optional isClient setter is looked up on first use and cached in static fields.
 */
package com.selberio.statscope.compat.curios;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.SlotGroups;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.ISlotType;

public final class CuriosCompat implements CompatProvider {

    /**
     * Source tag attached to every attribute group this provider emits.
     */
    public static final String SOURCE = "curios:attributes";

    @Override
    public String id() {
        return "curios";
    }

    /**
     * One group per curio slot whose validators accept this item, named after
     * the slot.
     */
    @Override
    public void attributeGroups(ItemStack stack, Player player,
                                 CompatProvider.GroupSink sink) {
        // SlotGroups.read gets the slot names, a reader for one slot's modifiers, the skip logger
        // and a consumer that emits each slot's group.
        SlotGroups.read(itemSlots(stack, player).keySet(),
                slot -> {
                    // One context at index 0 is built per slot, so modifiers are read once per
                    // slot type and not once per slot index.
                    var ctx = new SlotContext(slot, player, 0, false, true);
                    return CuriosApi.getAttributeModifiers(ctx, CuriosApi.getSlotId(ctx), stack);
                },
                CuriosCompat::skipped,
                (slot, mods) -> {
                    // For a slot named ring, the group id is curios:ring and the fallback title is
                    // Ring.
                    var key = "curios.identifier." + slot;
                    sink.group("curios:" + slot,
                            Component.translatableWithFallback(key, capitalize(slot)),
                            mods, SOURCE);
                });
    }

    /**
     * Reports every stack the player has in each curio slot the item fits; a
     * slot that throws while being read is skipped.
     */
    @Override
    public void equippedSlots(ItemStack hovered, Player player,
                               CompatProvider.SlotSink sink) {
        var slots = itemSlots(hovered, player);
        // Returns before fetching the inventory when the item fits no slot.
        if (slots.isEmpty()) return;
        // Nothing is reported when the player has no Curios inventory.
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            for (var slot : slots.keySet()) {
                // The try sits inside the loop, so one failing handler does not stop the remaining
                // slots.
                try {
                    inv.getStacksHandler(slot).ifPresent(h -> {
                        var name = Component.translatableWithFallback(
                                "curios.identifier." + slot, capitalize(slot));
                        // Every index of the handler is reported, empty stacks included; the title
                        // is built once per slot.
                        for (int i = 0; i < h.getSlots(); i++)
                            sink.slot(slot, i, name, h.getStacks().getStackInSlot(i));
                    });
                } catch (RuntimeException e) {
                    skipped(slot, e);
                }
            }
        });
    }

    /**
     * The slots the item fits. When Curios' own {@code getItemStackSlots}
     * throws, every slot of the player's side is tested against the item one
     * by one, and a slot that throws is left out.
     */
    private static java.util.Map<String, ISlotType> itemSlots(
            ItemStack stack, Player player) {
        try {
            return CuriosApi.getItemStackSlots(stack, player);
        } catch (RuntimeException e) {
            // The fallback reads the slot definitions for the side the player is on.
            boolean client = player.level().isClientSide();
            var result = new java.util.LinkedHashMap<String, ISlotType>();
            for (var en : CuriosApi.getSlots(client).entrySet()) {
                try {
                    // No entity is given, since only the slot's validators are tested against the
                    // stack.
                    var ctx = new SlotContext(en.getKey(), null, 0, false, true);
                    // Marks the context's side before testing, where the loaded Curios has that
                    // setter.
                    markClient(ctx, client);
                    if (CuriosApi.testCurioPredicates(en.getValue().getValidators(),
                            new top.theillusivec4.curios.api.SlotResult(ctx, stack)))
                        result.put(en.getKey(), en.getValue());
                } catch (RuntimeException slotError) {
                    skipped(en.getKey(), slotError);
                }
            }
            // The LinkedHashMap keeps the order in which getSlots returned the slots.
            return result;
        }
    }

    // SlotContext's isClient(boolean) setter is not present in every Curios
    // version; look it up once and skip it when missing.
    private static Method markClient;
    /**
     * Records that the lookup already ran, so a null markClient afterwards means the method is
     * absent and the search is not repeated.
     */
    private static boolean markClientLooked;

    private static void markClient(SlotContext ctx, boolean client) {
        if (!markClientLooked) {
            markClientLooked = true;
            try {
                markClient = SlotContext.class.getMethod(
                        "isClient", boolean.class);
            } catch (NoSuchMethodException none) {
                markClient = null;
            }
        }
        if (markClient == null) return;
        try {
            // The setter's return value is ignored; only its effect on ctx matters.
            markClient.invoke(ctx, client);
        } catch (ReflectiveOperationException e) {
            // Wrapped in IllegalStateException, a RuntimeException, which the per-slot catch in
            // itemSlots then treats as a skipped slot.
            throw new IllegalStateException(e);
        }
    }

    private static final java.util.Set<String> SKIPPED =
            java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static void skipped(String slot, RuntimeException e) {
        // add returns false for a name already logged, so each slot is logged at most once.
        if (SKIPPED.add(slot))
            Statscope.LOGGER.info(
                    "Statscope: curio slot '{}' cannot be read here and is "
                    + "left out: {}", slot, e.toString());
    }

    private static String capitalize(String s) {
        // Uppercases only the first letter and turns underscores into spaces, so hands_extra
        // becomes Hands extra; an empty string is returned unchanged.
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1).replace('_', ' ');
    }
}
