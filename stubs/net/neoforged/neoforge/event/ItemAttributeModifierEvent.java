// Stand-in for NeoForge's ItemAttributeModifierEvent: fired when a stack's attribute modifiers are computed; listeners change them.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final ItemAttributeModifiers defaults;
    private final List<ItemAttributeModifiers.Entry> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, ItemAttributeModifiers defaults) {
        this.stack = stack;
        this.defaults = defaults;
        this.modifiers = new ArrayList<>(defaults.modifiers());
    }

    public ItemStack getItemStack() {
        return stack;
    }

    /** The modifiers as they stand now, in order. */
    public List<ItemAttributeModifiers.Entry> getModifiers() {
        return List.copyOf(modifiers);
    }

    /** Puts {@code modifier} in place of the one with the same attribute and id (kept in its position), else adds it. */
    public void replaceModifier(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        ItemAttributeModifiers.Entry entry = new ItemAttributeModifiers.Entry(attribute, modifier, slot);
        for (int i = 0; i < modifiers.size(); i++) {
            ItemAttributeModifiers.Entry e = modifiers.get(i);
            if (e.attribute().equals(attribute) && e.modifier().id().equals(modifier.id())) {
                modifiers.set(i, entry);
                return;
            }
        }
        modifiers.add(entry);
    }

    /** Host hook: the modifiers after every listener ran. */
    public ItemAttributeModifiers build() {
        return new ItemAttributeModifiers(modifiers, defaults.showInTooltip());
    }
}
