// Stand-in for Spell Engine's SpellRegistry: the spells by id (filled with register, as the real one is filled from data packs).
package net.spell_engine.api.spell.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;

public final class SpellRegistry {

    private static final ResourceKey<Registry<Spell>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "spell"));
    private static final Registry<Spell> SPELLS = new Registry<>(KEY);

    private SpellRegistry() {
    }

    /** The spell registry of the level's world (one shared registry here). */
    public static Registry<Spell> from(Level level) {
        return SPELLS;
    }
}
