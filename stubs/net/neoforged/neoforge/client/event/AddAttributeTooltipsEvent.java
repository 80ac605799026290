// Stand-in for NeoForge's AddAttributeTooltipsEvent: listeners append lines right after the attribute block.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

public class AddAttributeTooltipsEvent extends Event {
    private final ItemStack stack;
    private final Consumer<Component> tooltip;
    private final AttributeTooltipContext context;

    public AddAttributeTooltipsEvent(ItemStack stack, Consumer<Component> tooltip, AttributeTooltipContext context) {
        this.stack = stack;
        this.tooltip = tooltip;
        this.context = context;
    }

    public ItemStack getStack() {
        return stack;
    }

    public AttributeTooltipContext getContext() {
        return context;
    }

    /** Whether the stack's attribute modifiers are shown in its tooltip (the component's flag). */
    public boolean shouldShow() {
        return stack.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY).showInTooltip();
    }

    /** Appends the lines, in order, to the tooltip. */
    public void addTooltipLines(Component... lines) {
        for (Component line : lines) tooltip.accept(line);
    }
}
