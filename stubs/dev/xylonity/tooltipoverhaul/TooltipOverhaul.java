// Stand-in for Tooltip Overhaul's mod class: what it sets up on the client when NeoForge constructs it (its custom frames from resource packs, its tooltip animation capture).
package dev.xylonity.tooltipoverhaul;

import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameManager;
import dev.xylonity.tooltipoverhaul.client.render.TooltipAnimationState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "tooltipoverhaul", dist = Dist.CLIENT)
public final class TooltipOverhaul {

    public TooltipOverhaul(IEventBus modBus, ModContainer container) {
        modBus.addListener(RegisterClientReloadListenersEvent.class, e -> e.registerReloadListener(CustomFrameManager::load));
        NeoForge.EVENT_BUS.addListener(RenderTooltipEvent.Pre.class, TooltipAnimationState::capture);
    }
}
