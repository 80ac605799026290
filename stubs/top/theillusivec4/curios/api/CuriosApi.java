// Stand-in for Curios' CuriosApi: the curio slot types, which slots an item fits, its modifiers there, and each player's curio inventory.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {

    private static final String MODID = "curios";
    /** The validator that accepts items in the item tag "curios:<slot type id>". */
    private static final ResourceLocation TAG_VALIDATOR = ResourceLocation.fromNamespaceAndPath(MODID, "tag");

    /**
     * Slot types are a fixed set built in code here, whereas Curios loads them from data packs.
     */
    private static final Map<String, ISlotType> SLOTS = new LinkedHashMap<>();
    private static final Map<Player, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    static {
        for (String id : new String[] {"back", "belt", "body", "bracelet", "charm", "hands", "head", "necklace"})
            SLOTS.put(id, new SlotType(id, 1, Set.of(TAG_VALIDATOR)));
        SLOTS.put("ring", new SlotType("ring", 2, Set.of(TAG_VALIDATOR)));
    }

    private CuriosApi() {
    }

    /** The slot types by id (the same on both sides here). */
    public static Map<String, ISlotType> getSlots(boolean isClient) {
        // The isClient argument is ignored in this stub, whereas Curios keeps separate client and
        // server slot maps.
        return Collections.unmodifiableMap(SLOTS);
    }

    /** The slot types whose validators accept the item. */
    public static Map<String, ISlotType> getItemStackSlots(ItemStack stack, @Nullable Player entity) {
        Map<String, ISlotType> out = new LinkedHashMap<>();
        for (ISlotType type : SLOTS.values())
            if (testCurioPredicates(type.getValidators(),
                    new SlotResult(new SlotContext(type.getIdentifier(), entity, 0, false, true), stack)))
                out.put(type.getIdentifier(), type);
        return out;
    }

    /** True when one of the validators accepts the stack for the slot. */
    public static boolean testCurioPredicates(Set<ResourceLocation> predicates, SlotResult slotResult) {
        // Only the "curios:tag" validator can pass here; any other validator id, such as Curios'
        // "curios:all", never matches in this stub.
        for (ResourceLocation p : predicates)
            if (p.equals(TAG_VALIDATOR) && slotResult.stack().is(TagKey.create(Registries.ITEM,
                    ResourceLocation.fromNamespaceAndPath(MODID, slotResult.slotContext().identifier()))))
                return true;
        return false;
    }

    /** "curios:<slot type id>/<index>". */
    public static ResourceLocation getSlotId(SlotContext slotContext) {
        return ResourceLocation.fromNamespaceAndPath(MODID, slotContext.identifier() + "/" + slotContext.index());
    }

    /** The item's "curios:attribute_modifiers" entries for the context's slot type (or for every slot type). */
    public static Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext,
                                                                                       ResourceLocation id, ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> out = LinkedListMultimap.create();
        // Only the data component is read and the id argument is unused, whereas Curios also asks
        // the item's curio implementation and fires a modifier event.
        CurioAttributeModifiers mods = stack.get(CuriosDataComponents.ATTRIBUTE_MODIFIERS);
        if (mods == null) return out;
        for (CurioAttributeModifiers.Entry e : mods.modifiers())
            if (e.slot().isEmpty() || e.slot().equals(slotContext.identifier())) out.put(e.attribute(), e.modifier());
        return out;
    }

    /** The player's curio inventory: one stacks handler per slot type, all empty at first. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(@Nullable Player entity) {
        if (entity == null) return Optional.empty();
        synchronized (INVENTORIES) {
            // Each player's inventory lives only in this in-memory map, whereas Curios attaches it
            // to the entity and saves it.
            return Optional.of(INVENTORIES.computeIfAbsent(entity, p -> {
                Map<String, ICurioStacksHandler> handlers = new LinkedHashMap<>();
                SLOTS.forEach((slotId, type) -> handlers.put(slotId, new Stacks(type.getSize())));
                return identifier -> Optional.ofNullable(handlers.get(identifier));
            }));
        }
    }

    private record SlotType(String getIdentifier, int getSize, Set<ResourceLocation> getValidators) implements ISlotType {
    }

    private static final class Stacks implements ICurioStacksHandler, IDynamicStackHandler {
        private final ItemStack[] stacks;

        Stacks(int size) {
            stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.EMPTY);
        }

        @Override public int getSlots() { return stacks.length; }

        @Override public IDynamicStackHandler getStacks() { return this; }

        @Override public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks[slot] = stack; }
    }
}
