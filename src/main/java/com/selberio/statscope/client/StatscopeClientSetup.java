/*
 * Sets up the whole client side in one call. It registers the client config and its in-game config
 * screen, and hooks key, rule and renderer registration to mod-bus events. It then starts compat
 * and the tooltip, compare, style and side-by-side listeners, and clears TooltipHandler's cache
 * whenever this config reloads or the player joins or leaves a world.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.client.render.HybridRenderers;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** Client-side registration: config, keys, events, renderers and compat. */
public final class StatscopeClientSetup {

    private StatscopeClientSetup() {}

    public static void init(IEventBus modBus, ModContainer container) {
        // CLIENT type keeps these settings on the client; the reload listener below compares
        // against this same SPEC instance.
        container.registerConfig(ModConfig.Type.CLIENT, StatscopeConfig.SPEC);
        // The mod list's config button opens NeoForge's generic ConfigurationScreen, which is
        // built from the registered spec.
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);

        // Each of these mod-bus listeners gets its event type from its method's parameter.
        modBus.addListener(StatscopeKeys::register);
        modBus.addListener(RulesLoader::register);
        modBus.addListener(HybridRenderers::register);
        // The identity check means reloads of any other config of this container leave the tooltip
        // cache alone.
        modBus.addListener(ModConfigEvent.Reloading.class,
                e -> { if (e.getConfig().getSpec() == StatscopeConfig.SPEC) TooltipHandler.invalidate(); });

        // Compat starts before the tooltip listeners are added; SideBySide, for one, asks
        // CompatManager for its active providers while drawing.
        CompatManager.init();
        TooltipHandler.register();
        CompareSupport.register();
        StyleSupport.register();
        SideBySide.register();
        // FMLClientSetupEvent can run off the main thread, so both checks are queued with
        // enqueueWork to run on it later.
        modBus.addListener(FMLClientSetupEvent.class,
                e -> e.enqueueWork(() -> { CompareSupport.checkTooltipOverhaul(); HeaderSupport.check(); }));

        // Client commands are registered on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class, StatscopeCommands::register);
        // Drop cached tooltips on join and logout.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, e -> TooltipHandler.invalidate());
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> TooltipHandler.invalidate());
    }
}
