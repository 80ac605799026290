/*
 * Asks Rarity Core for an item's rarity level. When the API accepts that level as valid, the code
 * hands the output a rarity record and activates SOURCE. The record holds a translated name, the
 * level's color, a component prebuilt by Rarity Core and the RULE id.
 */
package com.selberio.statscope.compat.raritycore;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.yanbwe.raritycore.api.RarityCoreAPI;
import org.yanbwe.raritycore.util.ComponentBuilder;

/**
 * Bridge to Rarity Core.
 */
public final class RarityCoreCompat implements CompatProvider {

    /** Activated when the item carries a valid Rarity Core rarity. */
    public static final String SOURCE = "raritycore:rarity";
    /** Rule id handed along with the rarity. */
    public static final String RULE = "raritycore_tier";

    @Override
    public String id() {
        return "raritycore";
    }

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        int level = RarityCoreAPI.getRarity(stack);
        // A level that Rarity Core rejects adds nothing and leaves SOURCE inactive.
        if (!RarityCoreAPI.isValidRarity(level)) return;

        int color = RarityCoreAPI.getRarityColor(level);
        // The name key is built from the number, so level 3 looks up rarity.core.3.
        out.rarity(new DataOutput.Rarity(
                Component.translatable("rarity.core." + level),
                color, ComponentBuilder.buildRarityComponent(level, color), RULE));
        out.activate(SOURCE);
    }
}
