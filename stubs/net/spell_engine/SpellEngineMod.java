// Stand-in for Spell Engine's mod class: on construction its item data components register and it names its data-pack registries.
package net.spell_engine;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.spell_engine.api.item.set.EquipmentSet;
import net.spell_engine.api.item.set.EquipmentSetRegistry;
import net.spell_engine.api.spell.Spell;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.registry.SpellRegistry;

@Mod("spell_engine")
public final class SpellEngineMod {

    public SpellEngineMod(IEventBus modBus, ModContainer container) {
        SpellDataComponents.SPELL_CONTAINER.toString(); // registers the component types
        modBus.addListener(DataPackRegistryEvent.NewRegistry.class, e -> {
            e.dataPackRegistry(SpellRegistry.KEY, Spell.CODEC);
            e.dataPackRegistry(EquipmentSetRegistry.KEY, EquipmentSet.CODEC);
        });
    }
}
