// Stand-in for Better Combat's mod class: on construction its weapon attributes component registers.
package net.bettercombat;

import net.bettercombat.logic.WeaponRegistry;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

@Mod("bettercombat")
public final class BetterCombatMod {

    public BetterCombatMod(IEventBus modBus, ModContainer container) {
        WeaponRegistry.COMPONENT.toString(); // registers the component type
    }
}
