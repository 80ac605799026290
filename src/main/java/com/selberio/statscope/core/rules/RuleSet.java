/*
 * Merges a sequence of parsed JSON rule files into one immutable set of classification lookups.
 * Callers feed each file to Builder.add in source order, and add then calls build once. Each
 * section parser checks the shape of its section and decodes the entries through Mojang codecs.
 * Bad entries are logged and counted, and good ones go into insertion-ordered builder maps, where
 * a later key or id overwrites or re-positions the earlier one. build copies everything into a
 * RuleSet. It splits the line rules into key-bearing and style-only lists and hands the
 * enchantment and compare data to EnchantRules and CompareRules.
 */
package com.selberio.statscope.core.rules;

import com.selberio.statscope.core.compare.CompareRules;
import com.selberio.statscope.core.enchant.EnchantRules;
import com.selberio.statscope.core.model.SectionId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * All data-driven classification: the merged, immutable view of the rule files.
 *
 * <p>Built with {@link Builder}: files are folded in one at a time in source order,
 * and a later file's equal {@code id} / list entry / mapping key replaces the earlier
 * entry. Entries that fail to parse are skipped with a reason. The {@code format}
 * field is checked only for a log message: format 1 is the only format.
 */
public final class RuleSet {

    /**
     * The one rule-file format. checkFormat compares each file against it but only logs a
     * mismatch, so files of any declared format are still parsed.
     */
    public static final int FORMAT = 1;

    /**
     * A builder with no files added, so every lookup returns null, its default or an empty
     * collection, and size() is 0.
     */
    public static final RuleSet EMPTY = new Builder().build();

    private final Map<String, String> apotheosisCategories;
    private final List<TagTemplate> tags;
    private final Set<ResourceLocation> schoolAttributes;
    private final Set<ResourceLocation> schoolExclude;
    private final Map<String, String> casterUpgrade;
    private final Map<String, List<CoreStatSpec>> coreStats;
    private final Map<String, SectionId> codecSections;
    private final Map<String, SectionId> affixTypeSections;
    private final List<LineRule> lineRules;
    private final List<LineRule> styleRules;
    /**
     * Every enabled line rule keyed by id, style-only ones included, whereas lineRules and
     * styleRules split the same rules into two disjoint lists.
     */
    private final Map<String, LineRule> rulesById;
    /**
     * Maps a rule id to the file name whose entry last won for that id.
     */
    private final Map<String, String> ruleFiles;
    private final EnchantRules enchantRules;
    private final CompareRules compareRules;

    /**
     * Snapshots the builder into copies, so adding more files to the builder afterwards does not
     * change this instance.
     */
    private RuleSet(Builder b) {
        this.apotheosisCategories = Map.copyOf(b.apotheosisCategories);
        // Takes the values in LinkedHashMap order, so the tag list keeps file order, with
        // re-declared tags moved to their later position.
        this.tags = List.copyOf(b.tags.values());
        this.schoolAttributes = Set.copyOf(b.schoolAttributes);
        this.schoolExclude = Set.copyOf(b.schoolExclude);
        this.casterUpgrade = Map.copyOf(b.casterUpgrade);
        this.coreStats = Map.copyOf(b.coreStats);
        this.codecSections = Map.copyOf(b.codecSections);
        this.affixTypeSections = Map.copyOf(b.affixTypeSections);
        List<LineRule> kept = new ArrayList<>();
        List<LineRule> stylesOnly = new ArrayList<>();
        // Each rule lands in exactly one of the two lists, in the builder's insertion order, so
        // size() counts each enabled rule once.
        for (LineRule r : b.lineRules.values()) {
            (r.match().isStyleOnly() ? stylesOnly : kept).add(r);
        }
        this.lineRules = Collections.unmodifiableList(kept);
        this.styleRules = Collections.unmodifiableList(stylesOnly);
        this.rulesById = Map.copyOf(b.lineRules);
        this.ruleFiles = Map.copyOf(b.ruleFiles);
        // Enchantment conditions are passed as an ordered list of values, while effects and
        // overrides stay keyed maps.
        this.enchantRules = new EnchantRules(Map.copyOf(b.enchantEffects),
                List.copyOf(b.enchantConditions.values()),
                Map.copyOf(b.enchantOverrides));
        this.compareRules = new CompareRules(Map.copyOf(b.partners), Map.copyOf(b.polarity));
    }

    public CompareRules compare() {
        return compareRules;
    }

    public EnchantRules enchantments() {
        return enchantRules;
    }

    /** Template for an Apotheosis affix category key, or null. */
    @Nullable
    public String templateForApotheosisCategory(String categoryKey) {
        return apotheosisCategories.get(categoryKey);
    }

    public List<TagTemplate> tags() {
        return tags;
    }

    public Set<ResourceLocation> schoolAttributes() {
        return schoolAttributes;
    }

    public Set<ResourceLocation> schoolExclude() {
        return schoolExclude;
    }

    /**
     * The caster-upgrade target for {@code template}; templates with no defined
     * upgrade return themselves.
     */
    public String casterTemplate(String template) {
        // For example, a template "x" with no upgrade entry comes back as "x", so callers never
        // get null.
        return casterUpgrade.getOrDefault(template, template);
    }

    /** Showcased core attributes in declaration order; empty if unknown template. */
    public List<CoreStatSpec> coreStats(String template) {
        return coreStats.getOrDefault(template, List.of());
    }

    /**
     * Where an affix belongs: codec type first, affix type second, null if neither
     * is mapped.
     */
    @Nullable
    public SectionId affixSection(@Nullable String codecType, @Nullable String affixType) {
        // Codec type wins: if the codec type maps to one section and the affix type to another,
        // the codec type's section is returned. The null check is needed because maps built by
        // Map.copyOf throw on a null key lookup.
        if (codecType != null && codecSections.containsKey(codecType)) {
            return codecSections.get(codecType);
        }
        // Guards the same null-key lookup for the affix type; an unmapped codec type falls through
        // to here.
        if (affixType == null) {
            return null;
        }
        return affixTypeSections.get(affixType);
    }

    /** Key-bearing line-rules in file order. */
    public List<LineRule> lineRules() {
        return lineRules;
    }

    @Nullable
    public LineRule rule(String id) {
        // Also finds style-only rules, since rulesById holds both lists; disabled or never-defined
        // ids give null.
        return rulesById.get(id);
    }

    /** The file that contributed {@code id}, or null if unknown. */
    @Nullable
    public String fileOf(String id) {
        return ruleFiles.get(id);
    }

    /** Style-only line-rules. */
    public List<LineRule> styleRules() {
        return styleRules;
    }

    /** Number of line-rules in the set. */
    public int size() {
        // Equals the number of ids in rulesById, because disabled rules were dropped in the
        // builder and the two lists are disjoint.
        return lineRules.size() + styleRules.size();
    }

    public static final class Builder {

        private final Map<String, String> apotheosisCategories = new LinkedHashMap<>();
        private final Map<ResourceLocation, TagTemplate> tags = new LinkedHashMap<>();
        private final Set<ResourceLocation> schoolAttributes = new LinkedHashSet<>();
        private final Set<ResourceLocation> schoolExclude = new LinkedHashSet<>();
        private final Map<String, String> casterUpgrade = new LinkedHashMap<>();
        private final Map<String, List<CoreStatSpec>> coreStats = new LinkedHashMap<>();
        private final Map<String, SectionId> codecSections = new LinkedHashMap<>();
        private final Map<String, SectionId> affixTypeSections = new LinkedHashMap<>();
        private final Map<String, LineRule> lineRules = new LinkedHashMap<>();
        /**
         * Only ever looked up by id, so insertion order is not kept here, unlike the other builder
         * maps.
         */
        private final Map<String, String> ruleFiles = new HashMap<>();
        private final Map<String, EnchantRules.Category> enchantEffects = new LinkedHashMap<>();
        private final Map<String, EnchantRules.ConditionRule> enchantConditions = new LinkedHashMap<>();
        private final Map<String, EnchantRules.Override> enchantOverrides = new LinkedHashMap<>();
        private final Map<String, CompareRules.PartnerRule> partners = new LinkedHashMap<>();
        private final Map<String, CompareRules.Polarity> polarity = new LinkedHashMap<>();

        /**
         * Counts every add call, including files rejected because they are not JSON objects.
         */
        private int files;
        /**
         * Counts every message sent through error(); format warnings from checkFormat are not
         * counted.
         */
        private int errors;

        public int files() {
            return files;
        }

        public int errors() {
            return errors;
        }

        /** Folds one parsed JSON file into the set. Bad entries are skipped via {@code log}. */
        public Builder add(String name, JsonElement json, Consumer<String> log) {
            // Counted before validation, so a malformed file still adds to files().
            files++;
            if (!json.isJsonObject()) {
                error(log, name, "", "file is not a JSON object");
                return this;
            }
            JsonObject o = json.getAsJsonObject();
            // Only a warning; parsing continues whatever the format says.
            checkFormat(name, o, log);

            // Sections are read in this fixed order regardless of their order in the file, and
            // unrecognised top-level keys are ignored without a message.
            if (o.has("categories")) {
                categories(name, o.get("categories"), log);
            }
            if (o.has("core_stats")) {
                coreStats(name, o.get("core_stats"), log);
            }
            if (o.has("affix_sections")) {
                affixSections(name, o.get("affix_sections"), log);
            }
            if (o.has("line_rules")) {
                lineRules(name, o.get("line_rules"), log);
            }
            if (o.has("compare")) {
                compare(name, o.get("compare"), log);
            }
            if (o.has("enchantment_effects")) {
                // Each value must be a string, which is re-wrapped as a JSON primitive so the
                // Category codec can decode it. A plain put lets a later file overwrite one key
                // while keeping the others.
                stringMap(name, "enchantment_effects", o.get("enchantment_effects"), log, (k, v) ->
                        decode(name, "enchantment_effects." + k, EnchantRules.Category.CODEC,
                                new JsonPrimitive(v), log).ifPresent(c -> enchantEffects.put(k, c)));
            }
            if (o.has("enchantment_conditions")) {
                forEach(name, "enchantment_conditions", o.get("enchantment_conditions"), log, (path, el) ->
                        decode(name, path, EnchantRules.ConditionRule.CODEC, el, log)
                                .ifPresent(r -> {
                                    // Removing first moves a re-declared id to the end of the
                                    // insertion order. A disabled entry removes the earlier
                                    // definition without adding anything, so a later file can
                                    // delete a condition.
                                    enchantConditions.remove(r.id());
                                    if (!r.disabled()) {
                                        enchantConditions.put(r.id(), r);
                                    }
                                }));
            }
            if (o.has("enchantments")) {
                // Expected to be an object keyed by enchantment id. The per-key
                // remove-then-maybe-put below gives the same replace, move and delete behaviour as
                // the conditions.
                if (!o.get("enchantments").isJsonObject()) {
                    error(log, name, "enchantments", "not an object");
                } else {
                    for (java.util.Map.Entry<String, JsonElement> en
                            : o.getAsJsonObject("enchantments").entrySet()) {
                        decode(name, "enchantments." + en.getKey(), EnchantRules.Override.CODEC,
                                en.getValue(), log).ifPresent(ov -> {
                                    enchantOverrides.remove(en.getKey());
                                    if (!ov.disabled()) {
                                        enchantOverrides.put(en.getKey(), ov);
                                    }
                                });
                    }
                }
            }
            return this;
        }

        public RuleSet build() {
            return new RuleSet(this);
        }

        // ---- section parsers ----------------------------------------------

        private void checkFormat(String name, JsonObject o, Consumer<String> log) {
            // A missing field and a non-numeric value such as the string "1" are both reported,
            // but neither stops the file from being read.
            if (!o.has("format")) {
                log.accept(name + ": no \"format\" field, reading as format " + FORMAT);
            } else if (!o.get("format").isJsonPrimitive() || !o.get("format").getAsJsonPrimitive().isNumber()
                    || o.get("format").getAsInt() != FORMAT) {
                log.accept(name + ": unknown format " + o.get("format") + ", reading as format "
                        + FORMAT);
            }
        }

        private void categories(String name, JsonElement e, Consumer<String> log) {
            if (!e.isJsonObject()) {
                error(log, name, "categories", "not an object");
                return;
            }
            JsonObject c = e.getAsJsonObject();
            if (c.has("apotheosis")) {
                // Merged key by key: a later file overwrites only the category keys it names.
                stringMap(name, "categories.apotheosis", c.get("apotheosis"), log, apotheosisCategories::put);
            }
            if (c.has("tags")) {
                forEach(name, "categories.tags", c.get("tags"), log,
                        (path, el) -> decode(name, path, TagTemplate.CODEC, el, log).ifPresent(t -> {
                            tags.remove(t.tag()); // re-key so the later entry takes the later position
                            tags.put(t.tag(), t);
                        }));
            }
            if (c.has("caster")) {
                JsonElement ce = c.get("caster");
                if (!ce.isJsonObject()) {
                    error(log, name, "categories.caster", "not an object");
                } else {
                    JsonObject co = ce.getAsJsonObject();
                    if (co.has("school_attributes")) {
                        // A later file's list replaces the earlier one instead of merging.
                        // Absent key → keep the list.
                        schoolAttributes.clear();
                        // Because the set is cleared first, entries that fail to decode are simply
                        // missing from the new list. If the value is not a list at all, the set is
                        // left empty.
                        forEach(name, "categories.caster.school_attributes",
                                co.get("school_attributes"), log, (path, el) -> decode(name, path,
                                        net.minecraft.resources.ResourceLocation.CODEC, el, log)
                                        .ifPresent(schoolAttributes::add));
                    }
                    if (co.has("exclude_school_attributes")) {
                        // Same replace-not-merge rule as school_attributes.
                        schoolExclude.clear();
                        forEach(name, "categories.caster.exclude_school_attributes",
                                co.get("exclude_school_attributes"), log, (path, el) -> decode(name, path,
                                        net.minecraft.resources.ResourceLocation.CODEC, el, log)
                                        .ifPresent(schoolExclude::add));
                    }
                    if (co.has("upgrade")) {
                        // Unlike the two attribute lists, upgrades merge per template key.
                        stringMap(name, "categories.caster.upgrade", co.get("upgrade"), log,
                                casterUpgrade::put);
                    }
                }
            }
        }

        private void coreStats(String name, JsonElement e, Consumer<String> log) {
            if (!e.isJsonObject()) {
                error(log, name, "core_stats", "not an object");
                return;
            }
            // Each template named here is replaced wholesale; templates not named keep their
            // earlier lists.
            for (java.util.Map.Entry<String, JsonElement> t : e.getAsJsonObject().entrySet()) {
                // A fresh list per template, so a template whose entries all fail to decode still
                // replaces the earlier one with an empty list. coreStats(template) then returns
                // empty.
                List<CoreStatSpec> list = new ArrayList<>();
                forEach(name, "core_stats." + t.getKey(), t.getValue(), log, (path, el) ->
                        decode(name, path, CoreStatSpec.CODEC, el, log).ifPresent(list::add));
                coreStats.put(t.getKey(), List.copyOf(list)); // later file replaces the template wholesale
            }
        }

        private void affixSections(String name, JsonElement e, Consumer<String> log) {
            if (!e.isJsonObject()) {
                error(log, name, "affix_sections", "not an object");
                return;
            }
            JsonObject a = e.getAsJsonObject();
            // Both parts share one parsing path and differ only in the target map.
            for (String part : List.of("codec_types", "affix_types")) {
                if (!a.has(part)) {
                    continue;
                }
                Map<String, SectionId> target = part.equals("codec_types") ? codecSections : affixTypeSections;
                stringMap(name, "affix_sections." + part, a.get(part), log, (k, v) -> {
                    // An unknown section name is logged and that key keeps whatever an earlier
                    // file set for it.
                    SectionId s = SectionId.byId(v);
                    if (s == null) {
                        error(log, name, "affix_sections." + part + "." + k, "unknown section " + v);
                    } else {
                        target.put(k, s);
                    }
                });
            }
        }

        private void compare(String name, JsonElement e, Consumer<String> log) {
            if (!e.isJsonObject()) {
                error(log, name, "compare", "not an object");
                return;
            }
            JsonObject c = e.getAsJsonObject();
            if (c.has("partners")) {
                if (!c.get("partners").isJsonObject()) {
                    error(log, name, "compare.partners", "not an object");
                } else {
                    for (java.util.Map.Entry<String, JsonElement> en
                            : c.getAsJsonObject("partners").entrySet()) {
                        // Merged per partner key; an entry that fails to decode leaves the earlier
                        // file's rule for that key in place.
                        decode(name, "compare.partners." + en.getKey(),
                                CompareRules.PartnerRule.CODEC, en.getValue(), log)
                                .ifPresent(r -> partners.put(en.getKey(), r));
                    }
                }
            }
            if (c.has("polarity")) {
                // Values are strings decoded through the Polarity codec, so an unknown polarity
                // name is skipped with the codec's message.
                stringMap(name, "compare.polarity", c.get("polarity"), log,
                        (k, v) -> decode(name, "compare.polarity." + k, CompareRules.Polarity.CODEC,
                                new JsonPrimitive(v), log).ifPresent(p -> polarity.put(k, p)));
            }
        }

        private void lineRules(String name, JsonElement e, Consumer<String> log) {
            // line_rules must be a list; each element decodes to a LineRule whose id is the merge
            // key.
            forEach(name, "line_rules", e, log, (path, el) ->
                    decode(name, path, LineRule.CODEC, el, log).ifPresent(r -> {
                        lineRules.remove(r.id()); // whole entry wins; re-inserting moves it to the later position
                        // Kept in step with lineRules, so fileOf reports the file of the surviving
                        // entry and returns null once a later file disables the id.
                        ruleFiles.remove(r.id());
                        if (!r.disabled()) {
                            lineRules.put(r.id(), r);
                            ruleFiles.put(r.id(), name);
                        }
                    }));
        }

        // ---- helpers --------------------------------------------------------

        private <T> Optional<T> decode(String name, String path, Codec<T> codec, JsonElement el, Consumer<String> log) {
            // If the codec reports an error, the entry is skipped even when a partial result is
            // also available.
            DataResult<T> r = codec.parse(JsonOps.INSTANCE, el);
            if (r.error().isPresent()) {
                error(log, name, path, r.error().get().message());
                return Optional.empty();
            }
            // Only reached without an error, so this holds the decoded value.
            return r.result();
        }

        private void forEach(String name, String path, JsonElement e, Consumer<String> log,
                             BiConsumer<String, JsonElement> each) {
            // A non-list skips the whole section with one error. Otherwise each element gets an
            // indexed path such as "line_rules[3]" for messages.
            if (!e.isJsonArray()) {
                error(log, name, path, "not a list");
                return;
            }
            JsonArray arr = e.getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                each.accept(path + "[" + i + "]", arr.get(i));
            }
        }

        private void stringMap(String name, String path, JsonElement e, Consumer<String> log,
                               BiConsumer<String, String> put) {
            if (!e.isJsonObject()) {
                error(log, name, path, "not an object");
                return;
            }
            for (java.util.Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                // Numbers, booleans, nulls, objects and arrays are each skipped individually, and
                // the rest of the map is still read.
                if (!en.getValue().isJsonPrimitive() || !en.getValue().getAsJsonPrimitive().isString()) {
                    error(log, name, path + "." + en.getKey(), "not a string");
                    continue;
                }
                put.accept(en.getKey(), en.getValue().getAsString());
            }
        }

        private void error(Consumer<String> log, String name, String path, String msg) {
            errors++;
            // For example, name "a.json", path "core_stats.sword[2]" and message m give "a.json at
            // core_stats.sword[2]: m (entry skipped)". An empty path, as for a non-object file,
            // drops the " at " part.
            log.accept(name + (path.isEmpty() ? "" : " at " + path) + ": " + msg + " (entry skipped)");
        }
    }
}
