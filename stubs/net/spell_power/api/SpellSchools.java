// Stand-in for Spell Power's SpellSchools: the built-in schools; each registers its "spell_power:<name>" attribute.
package net.spell_power.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class SpellSchools {

    private static final List<SpellSchool> ALL = new ArrayList<>();

    public static final SpellSchool GENERIC = register(SpellSchool.Archetype.MAGIC, "generic");

    static {
        for (String name : List.of("arcane", "fire", "frost", "lightning", "soul"))
            register(SpellSchool.Archetype.MAGIC, name);
        register(SpellSchool.Archetype.HEALING, "healing");
    }

    private SpellSchools() {
    }

    private static SpellSchool register(SpellSchool.Archetype archetype, String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("spell_power", name);
        var attribute = BuiltInRegistries.ATTRIBUTE.register(id, new Attribute("attribute.name.spell_power." + name, 0.0));
        SpellSchool school = new SpellSchool(archetype, id, attribute);
        ALL.add(school);
        return school;
    }

    /** Every school, in registration order. */
    public static List<SpellSchool> all() {
        return Collections.unmodifiableList(ALL);
    }
}
