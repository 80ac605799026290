/*
 * Common entry point registered under the statscope mod id; it exposes that id and a shared
 * logger, and its constructor does no setup.
 */
package com.selberio.statscope;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(Statscope.MODID)
public class Statscope {

    public static final String MODID = "statscope";

    public static final Logger LOGGER = LogUtils.getLogger();

    public Statscope(IEventBus modEventBus, ModContainer modContainer) {
    }
}
