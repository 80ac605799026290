// Stand-in for Spell Power's SpellSchool: a school of spells (id, archetype) and the attribute that holds its power.
package net.spell_power.api;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

import org.jetbrains.annotations.Nullable;

public class SpellSchool {

    public enum Archetype { MAGIC, HEALING }

    public final Archetype archetype;
    public final ResourceLocation id;
    @Nullable private final Holder<Attribute> attributeEntry;

    public SpellSchool(Archetype archetype, ResourceLocation id, @Nullable Holder<Attribute> attributeEntry) {
        this.archetype = archetype;
        this.id = id;
        this.attributeEntry = attributeEntry;
    }

    /** The registered power attribute, or null for a school without one. */
    public @Nullable Holder<Attribute> getAttributeEntry() {
        return attributeEntry;
    }
}
