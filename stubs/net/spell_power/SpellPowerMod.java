// Stand-in for Spell Power's mod class: on construction its schools register their attributes.
package net.spell_power;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.spell_power.api.SpellSchools;

@Mod("spell_power")
public final class SpellPowerMod {

    public SpellPowerMod(IEventBus modBus, ModContainer container) {
        SpellSchools.all(); // registers the school attributes
    }
}
