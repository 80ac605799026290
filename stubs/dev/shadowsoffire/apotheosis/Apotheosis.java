// Stand-in for Apotheosis' mod class: what it sets up when NeoForge constructs it (its components and gem item, its compare key, its data registries, the enchantment levels its affixes and gems add).
package dev.shadowsoffire.apotheosis;

import dev.shadowsoffire.apotheosis.affix.AffixHelper;
import dev.shadowsoffire.apotheosis.affix.AffixRegistry;
import dev.shadowsoffire.apotheosis.client.AdventureKeys;
import dev.shadowsoffire.apotheosis.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.socket.gem.GemRegistry;

import java.util.Objects;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;

@Mod("apotheosis")
public final class Apotheosis {

    public Apotheosis(IEventBus modBus, ModContainer container) {
        // the component types and the gem item register as their classes load
        Objects.requireNonNull(Apoth.Components.AFFIXES);
        Objects.requireNonNull(Apoth.Items.GEM);
        modBus.addListener(RegisterKeyMappingsEvent.class, e -> e.register(AdventureKeys.COMPARE_EQUIPMENT));
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, e -> {
            e.addListener(RarityRegistry.INSTANCE);
            e.addListener(AffixRegistry.INSTANCE);
            e.addListener(GemRegistry.INSTANCE);
        });
        NeoForge.EVENT_BUS.addListener(GetEnchantmentLevelEvent.class, e -> {
            AffixHelper.streamAffixes(e.getStack()).forEach(inst -> inst.getEnchantmentLevels(e));
            SocketHelper.getGems(e.getStack()).streamValidGems().forEach(g -> g.getEnchantmentLevels(e));
        });
    }
}
