// Stand-in for Minecraft's Player: the parts the mod reads (inventory, equipment, base attribute values, level, messages).
package net.minecraft.world.entity.player;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.spell_engine.api.item.set.EquipmentSet;

/** Spell Engine adds its worn-set lookup to players: here as {@link EquipmentSet.Owner}'s default. */
public class Player implements EquipmentSet.Owner {
    private final Level level;
    private final Inventory inventory = new Inventory(this);

    public Player(Level level) {
        this.level = level;
    }

    public Level level() { return level; }

    public Inventory getInventory() { return inventory; }

    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> getMainHandItem();
            case OFFHAND -> inventory.offhand.get(0);
            case BODY -> ItemStack.EMPTY;
            default -> inventory.getArmor(slot.getIndex());
        };
    }

    /** Where the item is worn: armour in its slot, shields in the off hand, elytras on the chest, all else in the main hand. */
    public EquipmentSlot getEquipmentSlotForItem(ItemStack stack) {
        if (stack.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() != EquipmentSlot.BODY) return armor.getEquipmentSlot();
        if (stack.getItem() instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        if (stack.getItem() instanceof ElytraItem) return EquipmentSlot.CHEST;
        return EquipmentSlot.MAINHAND;
    }

    /** A player's base value: attack damage 1, the attribute's default otherwise. */
    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attribute.is(Attributes.ATTACK_DAMAGE) ? 1.0 : attribute.value().getDefaultValue();
    }

    /** Chat (false) or action bar (true); the client's player shows it, this base prints it. */
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
    }
}
