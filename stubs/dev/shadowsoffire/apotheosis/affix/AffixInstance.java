// Stand-in for Apotheosis' AffixInstance: an affix on one item, with the item's rarity and the rolled level (0..1, above 1 beyond max).
package dev.shadowsoffire.apotheosis.affix;

import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

public record AffixInstance(DynamicHolder<Affix> affix, ItemStack stack, DynamicHolder<LootRarity> rarity, float level) {

    public Affix getAffix() {
        return affix.get();
    }

    /** "affix.<namespace>.<path>" as a prefix name, with ".suffix" as a suffix name. */
    public MutableComponent getName(boolean prefix) {
        ResourceLocation id = affix.getId();
        return Component.translatable("affix." + id.getNamespace() + "." + id.getPath() + (prefix ? "" : ".suffix"));
    }

    public MutableComponent getDescription(AttributeTooltipContext ctx) {
        return getAffix().getDescription(this, ctx);
    }

    public Component getAugmentingText(AttributeTooltipContext ctx) {
        return getAffix().getAugmentingText(this, ctx);
    }

    public void getEnchantmentLevels(GetEnchantmentLevelEvent event) {
        getAffix().getEnchantmentLevels(this, event);
    }
}
