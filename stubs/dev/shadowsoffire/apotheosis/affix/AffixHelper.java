// Stand-in for Apotheosis' AffixHelper: reads an item's affixes and rarity from its data components.
package dev.shadowsoffire.apotheosis.affix;

import java.util.Map;
import java.util.stream.Stream;

import dev.shadowsoffire.apotheosis.Apoth;
import dev.shadowsoffire.apotheosis.loot.LootRarity;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class AffixHelper {

    private AffixHelper() {
    }

    /** One instance per affix in the item's "apotheosis:affixes" whose id is registered, in data order. */
    public static Stream<AffixInstance> streamAffixes(ItemStack stack) {
        Map<ResourceLocation, Float> affixes = stack.get(Apoth.Components.AFFIXES);
        if (affixes == null || affixes.isEmpty()) return Stream.empty();
        DynamicHolder<LootRarity> rarity = getRarity(stack);
        return affixes.entrySet().stream()
                .map(e -> new AffixInstance(AffixRegistry.INSTANCE.holder(e.getKey()), stack, rarity, e.getValue()))
                .filter(inst -> inst.affix().isBound());
    }

    /** The holder of the item's "apotheosis:rarity"; unbound when it has none. */
    public static DynamicHolder<LootRarity> getRarity(ItemStack stack) {
        ResourceLocation id = stack.get(Apoth.Components.RARITY);
        return id == null ? DynamicHolder.empty() : RarityRegistry.INSTANCE.holder(id);
    }
}
