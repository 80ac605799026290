// Stand-in for Rarity Core's mod class: on construction it registers its tooltip line (the rarity name and stars under the item name).
package org.yanbwe.raritycore;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.yanbwe.raritycore.api.RarityCoreAPI;
import org.yanbwe.raritycore.util.ComponentBuilder;

@Mod("raritycore")
public final class RarityCoreMod {

    public RarityCoreMod(IEventBus modBus, ModContainer container) {
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class, RarityCoreMod::tooltip);
    }

    /** "rarity.core.<level>" in the level's colour, then its stars. */
    private static void tooltip(ItemTooltipEvent event) {
        int level = RarityCoreAPI.getRarity(event.getItemStack());
        if (!RarityCoreAPI.isValidRarity(level) || event.getToolTip().isEmpty()) return;
        int color = RarityCoreAPI.getRarityColor(level);
        event.getToolTip().add(1, Component.translatable("rarity.core." + level).withStyle(Style.EMPTY.withColor(color))
                .append(" ").append(ComponentBuilder.buildRarityComponent(level, color)));
    }
}
