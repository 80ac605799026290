// Stand-in for Apotheosis' GemInstance: one socket of an item, with its gem, the item's category and the socket index.
package dev.shadowsoffire.apotheosis.socket.gem;

import java.util.function.Consumer;

import dev.shadowsoffire.apotheosis.affix.EnchantmentAffix;
import dev.shadowsoffire.apotheosis.loot.LootCategory;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

public record GemInstance(DynamicHolder<Gem> gem, LootCategory category, ItemStack gemStack, int slot) {

    /** A registered gem in an item that has a loot category. */
    public boolean isValid() {
        return gem.isBound() && !category.isNone() && !gemStack.isEmpty();
    }

    /** "<gem id>_modifier_<slot group>_<socket>": the id of the gem's modifier on the item. */
    public ResourceLocation modifierId() {
        return ResourceLocation.parse(gem.getId() + "_modifier_" + category.getSlots().id().toShortLanguageKey() + "_" + slot);
    }

    /** The gem's bonus text: its modifier line, then "+N <enchantment>"; empty for an invalid gem. */
    public Component getSocketBonusTooltip(AttributeTooltipContext ctx) {
        MutableComponent c = Component.empty();
        if (!isValid()) return c;
        Gem g = gem.get();
        if (g.attribute() != null)
            c.append(g.attribute().value().toComponent(new AttributeModifier(modifierId(), g.amount(), g.operation()), ctx.flag()));
        if (g.enchantment() != null) {
            if (g.attribute() != null) c.append(", ");
            c.append(Component.literal("+" + g.levels() + " ").append(Component.translatable(
                    "enchantment." + g.enchantment().getNamespace() + "." + g.enchantment().getPath())));
        }
        return c;
    }

    public void getEnchantmentLevels(GetEnchantmentLevelEvent event) {
        if (isValid() && gem.get().enchantment() != null)
            EnchantmentAffix.addLevels(event, gem.get().enchantment(), gem.get().levels());
    }

    /** The gem modifier's id, for the item tooltip to show it rather than skip it. */
    public void skipModifierIds(Consumer<ResourceLocation> out) {
        if (isValid() && gem.get().attribute() != null) out.accept(modifierId());
    }
}
