/*
 * Client-only entry point for the same mod id; its constructor passes the mod event bus and
 * container on to the client setup.
 */
package com.selberio.statscope;

import com.selberio.statscope.client.StatscopeClientSetup;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod(value = Statscope.MODID, dist = Dist.CLIENT)
public class StatscopeClient {

    public StatscopeClient(IEventBus modBus, ModContainer container) {
        StatscopeClientSetup.init(modBus, container);
    }
}
