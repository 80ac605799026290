/*
 * Feeds the school sink one attribute location for each Spell Power school that CorePick accepts
 * and that has an attribute entry. Every location is paired with the generic school attribute's
 * description key.
 */
package com.selberio.statscope.compat.spellpower;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.rules.CorePick;

import net.minecraft.resources.ResourceLocation;
import net.spell_power.api.SpellSchool;
import net.spell_power.api.SpellSchools;

/** Registers Spell Power's spell schools for Statscope to adopt. */
public final class SpellPowerCompat implements CompatProvider {

	@Override
	public String id() {
		return "spell_power";
	}

	@Override
	public void spellSchools(SchoolSink sink) {
		// The generic key is computed once before the loop and shared by every reported school. It
		// is null when the generic school has no attribute entry.
		String genericKey = SpellSchools.GENERIC.getAttributeEntry() != null
				? SpellSchools.GENERIC.getAttributeEntry().value().getDescriptionId() : null;
		for (SpellSchool s : SpellSchools.all()) {
			if (CorePick.countsAsSchool(s.archetype.name(), s.id) && s.getAttributeEntry() != null) {
				// A holder that carries no resource key yields no location, so that school is
				// skipped instead of being sent with a null location.
				ResourceLocation attr = s.getAttributeEntry().unwrapKey()
						.map(k -> k.location()).orElse(null);
				if (attr != null) sink.school(attr, genericKey);
			}
		}
	}
}
