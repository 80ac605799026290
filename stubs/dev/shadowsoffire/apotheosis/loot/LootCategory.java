// Stand-in for Apotheosis' LootCategory: the equipment kind of an item (from its item class), with the slots it is worn in.
package dev.shadowsoffire.apotheosis.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * The categories here are a fixed list built in code, while Apotheosis keeps its loot categories
 * in a registry that other mods can add to.
 */
public final class LootCategory {

    private static final List<LootCategory> VALUES = new ArrayList<>();

    private static final EntitySlotGroup MAINHAND = slots("mainhand");

    private static final LootCategory NONE = new LootCategory("none", MAINHAND, s -> false);

    static {
        register("bow", MAINHAND, s -> s.getItem() instanceof BowItem);
        register("crossbow", MAINHAND, s -> s.getItem() instanceof CrossbowItem);
        register("trident", MAINHAND, s -> s.getItem() instanceof TridentItem);
        register("shield", slots("offhand"), s -> s.getItem() instanceof ShieldItem);
        register("helmet", slots("head"), armor(EquipmentSlot.HEAD));
        register("chestplate", slots("chest"), armor(EquipmentSlot.CHEST));
        register("leggings", slots("legs"), armor(EquipmentSlot.LEGS));
        register("boots", slots("feet"), armor(EquipmentSlot.FEET));
        register("melee_weapon", MAINHAND, s -> s.getItem() instanceof SwordItem);
        register("breaker", MAINHAND, s -> s.getItem() instanceof DiggerItem);
    }

    private final ResourceLocation key;
    private final EntitySlotGroup slots;
    private final Predicate<ItemStack> validator;

    private LootCategory(String name, EntitySlotGroup slots, Predicate<ItemStack> validator) {
        this.key = ResourceLocation.fromNamespaceAndPath("apotheosis", name);
        this.slots = slots;
        this.validator = validator;
    }

    private static void register(String name, EntitySlotGroup slots, Predicate<ItemStack> validator) {
        VALUES.add(new LootCategory(name, slots, validator));
    }

    private static EntitySlotGroup slots(String name) {
        return new EntitySlotGroup(ResourceLocation.withDefaultNamespace(name));
    }

    private static Predicate<ItemStack> armor(EquipmentSlot slot) {
        return s -> s.getItem() instanceof ArmorItem a && a.getEquipmentSlot() == slot;
    }

    /** The first category whose test accepts the item, or NONE. */
    public static LootCategory forItem(ItemStack stack) {
        if (stack.isEmpty()) return NONE;
        for (LootCategory c : VALUES)
            if (c.validator.test(stack)) return c;
        return NONE;
    }

    public ResourceLocation getKey() {
        return key;
    }

    public String getDescId() {
        return "text.apotheosis.category." + key.getPath();
    }

    public EntitySlotGroup getSlots() {
        return slots;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
