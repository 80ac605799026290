package com.selberio.statscope.core.rules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * {@link CoreStatSpec} evaluation as a pure function: which attribute of a core line is used.
 * The modifiers are reduced to plain data (the {@link Candidate}) so the choice can be tested
 * without a live server.
 */
public final class CorePick {

    private CorePick() {}

    /** Pure projection of a usable modifier: attribute, total, foldable flag and list position. */
    public record Candidate(ResourceLocation attribute, double total, boolean foldable, int index) {}

    /**
     * Which candidate does a core line draw its number from? With {@code FIRST}, the first
     * untaken candidate in the spec's attribute order. With {@code MAX}, the candidate with the
     * highest total among those of the <em>same type</em> (school or not) as the first one found;
     * on a tie the earlier one stays.
     */
    @Nullable
    public static Candidate pick(
            CoreStatSpec spec, List<Candidate> candidates, Set<Candidate> taken, Set<ResourceLocation> schools) {
        Candidate best = null;
        // Fixed by the first untaken match in attribute order; any later candidate of the other
        // type is skipped, even one with a higher total. A null value means nothing has matched
        // yet.
        Boolean schoolKind = null;
        for (ResourceLocation id : spec.attributes()) {
            for (Candidate c : candidates) {
                if (taken.contains(c) || !c.attribute().equals(id)) {
                    continue;
                }
                // Returns on the first untaken match, so the spec's attribute order takes
                // precedence over the order of the candidate list.
                if (spec.pick() == CoreStatSpec.Pick.FIRST) {
                    return c;
                }
                boolean school = schools.contains(id);
                if (schoolKind == null) {
                    schoolKind = school;
                } else if (schoolKind != school) {
                    continue;  // a different type never outvotes the chosen one
                }
                // only a strictly higher total replaces the current choice
                if (best == null || c.total() > best.total()) {
                    best = c;
                }
            }
        }
        // Null when no untaken candidate carries any of the spec's attributes, which includes an
        // empty attribute list.
        return best;
    }

    /**
     * The untaken candidates of the given school attributes, deduplicated, strongest first
     * (by total).
     */
    public static List<Candidate> schools(
            List<Candidate> candidates, Set<Candidate> taken, Set<ResourceLocation> schools) {
        List<Candidate> found = new ArrayList<>();
        for (ResourceLocation id : schools) {
            for (Candidate c : candidates) {
                // Deduplication relies on record equality: candidates that are equal in attribute,
                // total, foldable flag and index are added once.
                if (!taken.contains(c) && !found.contains(c) && c.attribute().equals(id)) {
                    found.add(c);
                }
            }
        }
        // Negating the total sorts in descending order. List.sort is stable, so equal totals keep
        // the order in which they were found.
        found.sort(Comparator.comparingDouble((Candidate c) -> -c.total()));
        return found;
    }

    /** Only spell schools count as "MAGIC" school — the generic spell_power bucket does not. */
    public static boolean countsAsSchool(String archetype, ResourceLocation id) {
        return "MAGIC".equals(archetype)
                && !id.equals(ResourceLocation.fromNamespaceAndPath("spell_power", "generic"));
    }

    /**
     * The part of a modifier name before its generic name: for "Impaling Damage" with the
     * generic name "Damage" → "Impaling". {@code null} when there is no generic name, the name
     * doesn't end with it, or nothing is left in front of it.
     */
    @Nullable
    public static String shortName(String name, @Nullable String generic) {
        if (generic == null || generic.isBlank()) {
            return null;
        }
        name = name.strip();
        generic = generic.strip();
        // Equal lengths mean the name is exactly the generic name, so nothing is left in front of
        // it.
        if (!name.endsWith(generic) || name.length() == generic.length()) {
            return null;
        }
        // Strips trailing spaces, hyphens and en dashes. For example, "Fire – Damage" with the
        // generic name "Damage" gives "Fire".
        String rest = name.substring(0, name.length() - generic.length()).replaceAll("[\\s\\-–]+$", "")
                .strip();
        return rest.isEmpty() ? null : rest;
    }
}
