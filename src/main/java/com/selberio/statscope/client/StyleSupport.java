package com.selberio.statscope.client;

import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.style.StyleOrder;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The style cycle key: switches to the next loaded style (order from
 *  {@link StyleOrder}) and saves the choice in the config file. The
 *  playerCanSwitchStyle config option can lock it. */
public final class StyleSupport {

    private StyleSupport() {}

    static void register() {
        // While a screen is open, key presses reach the screen, not the mapping's click counter,
        // so they are caught here.
        NeoForge.EVENT_BUS.addListener(ScreenEvent.KeyPressed.Pre.class, e -> {
            if (StatscopeKeys.CYCLE_STYLE.matches(e.getKeyCode(), e.getScanCode())) {
                cycle();
            }
        });
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, e -> {
            // Outside screens, every queued click is drained, so two presses in one tick cycle
            // twice.
            while (StatscopeKeys.CYCLE_STYLE.consumeClick()) {
                cycle();
            }
        });
    }

    static void cycle() {
        Minecraft mc = Minecraft.getInstance();
        // Switching is locked: tell the player instead of ignoring the key.
        if (!StatscopeConfig.STYLE_PLAYER_SWITCH.get()) {
            if (mc.player != null) {
                mc.player.displayClientMessage(Component.translatable("statscope.style.locked"), true);
            }
            // The flash also reaches the player when there is no player entity, for example in
            // menus.
            TooltipHandler.flash(Component.translatable("statscope.style.locked"));
            return;
        }
        // The next style after the current one, in StyleOrder's order over all loaded ids.
        String next = StyleOrder.next(RulesLoader.styleIds(), RulesLoader.styleId());
        StatscopeConfig.STYLE.set(next);
        // Saving writes the choice to the config file, so it survives a restart.
        StatscopeConfig.SPEC.save();
        // Announce the new style by its display name, or its id when it has none.
        StyleDef st = RulesLoader.style(next);
        String name = st != null ? st.name() : next;
        if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("statscope.style.switched", name), true);
        }
        TooltipHandler.flash(Component.translatable("statscope.style.flash", name));
    }
}
