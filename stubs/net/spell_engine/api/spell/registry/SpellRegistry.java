// Stand-in for Spell Engine's SpellRegistry: the spells by id, a data-pack registry (data/<ns>/spell_engine/spell/*.json).
package net.spell_engine.api.spell.registry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.spell_engine.api.spell.Spell;

public final class SpellRegistry {

    public static final ResourceKey<Registry<Spell>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("spell_engine", "spell"));

    private SpellRegistry() {
    }

    /** The spell registry of the level's world. */
    public static Registry<Spell> from(Level level) {
        return level.registryAccess().registryOrThrow(KEY);
    }
}
