// Stand-in for NeoForge's GatherSkippedAttributeTooltipsEvent: listeners hide attribute lines (by id, slot group, or all).
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;

public class GatherSkippedAttributeTooltipsEvent extends Event {
    private final ItemStack stack;
    private final AttributeTooltipContext context;
    private final Set<ResourceLocation> skippedIds = new HashSet<>();
    private final Set<EquipmentSlotGroup> skippedGroups = new HashSet<>();
    private boolean skipAll;

    public GatherSkippedAttributeTooltipsEvent(ItemStack stack, AttributeTooltipContext context) {
        this.stack = stack;
        this.context = context;
    }

    public ItemStack getStack() {
        return stack;
    }

    public AttributeTooltipContext getContext() {
        return context;
    }

    /** Hides the line of the modifier with this id. */
    public void skipId(ResourceLocation id) {
        skippedIds.add(id);
    }

    /** Hides the whole block of this slot group. */
    public void skipGroup(EquipmentSlotGroup group) {
        skippedGroups.add(group);
    }

    public boolean isSkipped(ResourceLocation id) {
        return skipAll || skippedIds.contains(id);
    }

    public boolean isSkipped(EquipmentSlotGroup group) {
        return skipAll || skippedGroups.contains(group);
    }

    /** Hides every attribute line. */
    public void setSkipAll(boolean skip) {
        skipAll = skip;
    }

    public boolean isSkippingAll() {
        return skipAll;
    }
}
