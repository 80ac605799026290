/*
 * Turns one enchantment's effect-component JSON into a flat list of Effect records, each with a
 * category and the gate conditions under which it applies. analyze walks the component entries and
 * sends rule-forced CODE and non-minecraft components straight to a placeholder. Otherwise it
 * unwraps attribute lists, bare effect objects and conditional lists, and hands each effect object
 * to addEffect, which reads the value fields by effect type. Requirements go through classify, a
 * recursive walk that fills a CondBuilder whose level only rises, so the built Cond carries the
 * strictest gate seen. Condition predicates are matched against the ConditionRule entries of the
 * given EnchantRules.
 */
package com.selberio.statscope.core.enchant;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Classifies one enchantment's effect components into effects with their
 * conditions — or a CODE placeholder. Pure: no registry access.
 */
public final class EnchantAnalyzer {

    private EnchantAnalyzer() {
    }

    /**
     * One condition as derived: the highest gate level seen, item checks,
     * condition texts, a chance and a damage kind.
     */
    public record Cond(int level, List<ItemCheck> itemChecks, List<String> texts,
                       boolean unknown, @Nullable JsonElement chance,
                       @Nullable String damageKind) {
        /**
         * Level 0 with no checks; classify returns this shared instance for absent or JSON-null
         * requirements, and it counts as countable.
         */
        public static final Cond NONE = new Cond(0, List.of(), List.of(), false, null, null);

        /** Levels up to 2 count as countable. */
        public boolean countable() {
            // Levels come from the builder: 1 for an item check, 2 for killed_by_player, chances
            // and always-rules, 3 for unknown predicates or text rules, so only level 3 fails this
            // test.
            return level <= 2;
        }
    }

    /** One {@code match_tool} item predicate, possibly inverted. */
    public record ItemCheck(JsonElement items, boolean inverted) {
    }

    /**
     * One effect: a component effect or an attribute modifier.
     *
     * @param type the effect type (LevelValues.type), "attribute", or a modded type
     * @param cond the gates the effect is conditioned on
     */
    public record Effect(
        String component,
        EnchantRules.Category category,
        String type,
        @Nullable JsonElement value,
        @Nullable JsonElement maxValue,
        @Nullable String attribute,
        @Nullable String operation,
        @Nullable String modifierId,
        Cond cond,
        @Nullable String affected
    ) {
    }

    /**
     * Returns an empty list when effects is null; otherwise at least one Effect per component
     * entry, except attribute or conditional lists with no usable objects.
     */
    public static List<Effect> analyze(String enchantmentId, @Nullable JsonObject effects,
                                       EnchantRules rules) {
        List<Effect> out = new ArrayList<>();
        if (effects == null) return out;
        // A forced category replaces the per-component lookup for every component of this
        // enchantment, but the namespace test below can still turn an entry into CODE.
        EnchantRules.Category forced = rules.forcedCategory(enchantmentId);

        for (var en : effects.entrySet()) {
            // Bare keys get the minecraft namespace, so "damage" and "minecraft:damage" look up
            // the same rule and both pass the namespace test.
            String comp = en.getKey().contains(":") ? en.getKey() : "minecraft:" + en.getKey();
            var cat = forced != null ? forced : rules.category(comp);
            JsonElement v = en.getValue();
            // CODE by rule, and unknown namespaces are modded components.
            if (cat == EnchantRules.Category.CODE || !comp.startsWith("minecraft:")) {
                // The placeholder carries no value and Cond.NONE, so requirements of CODE
                // components are never classified.
                out.add(new Effect(comp, EnchantRules.Category.CODE, "", null, null,
                    null, null, null, Cond.NONE, null));
                continue;
            }

            // A list of bare modifier objects.
            if (comp.equals("minecraft:attributes")) {
                // list wraps a lone element, so a single modifier object is read like a one-item
                // array; non-object entries are skipped.
                for (JsonElement a : list(v)) {
                    if (!a.isJsonObject()) continue;
                    JsonObject o = a.getAsJsonObject();
                    out.add(new Effect(comp, cat, "attribute", o.get("amount"), null,
                        str(o, "attribute"), str(o, "operation"), str(o, "id"),
                        Cond.NONE, null));
                }
                continue;
            }

            // A bare effect object {"type": ...} without an "effect" wrapper.
            if (v.isJsonObject() && v.getAsJsonObject().has("type")
                && !v.getAsJsonObject().has("effect")) {
                // A bare effect has no requirements or affected field, hence Cond.NONE and a null
                // affected.
                addEffect(out, comp, cat, v.getAsJsonObject(), Cond.NONE, null);
                continue;
            }

            // Conditional list.
            for (JsonElement ce : list(v)) {
                if (!ce.isJsonObject()) continue;
                JsonObject o = ce.getAsJsonObject();
                // Each list entry is classified on its own, so two entries of one component can
                // carry different conditions.
                Cond cond = classify(o.get("requirements"), rules);
                JsonElement eff = o.get("effect");
                if (eff != null && eff.isJsonObject()) {
                    addEffect(out, comp, cat, eff.getAsJsonObject(), cond, str(o, "affected"));
                } else {
                    // An entry without an effect object still yields an Effect with an empty type,
                    // keeping its condition visible.
                    out.add(new Effect(comp, cat, "", null, null, null,
                        null, null, cond, str(o, "affected")));
                }
            }
        }
        return out;
    }

    private static void addEffect(List<Effect> out, String comp, EnchantRules.Category cat,
                                  JsonObject eff, Cond cond, @Nullable String affected) {
        String type = LevelValues.type(eff);
        // An effect type with a non-minecraft namespace is modded code.
        String rawType = str(eff, "type");
        // The raw type is tested as written: "othermod:burst" becomes CODE, while an unnamespaced
        // or minecraft type falls through to the switch.
        if (rawType != null && rawType.contains(":") && !rawType.startsWith("minecraft:")) {
            out.add(new Effect(comp, EnchantRules.Category.CODE, rawType, null, null,
                null, null, null, cond, affected));
            return;
        }
        // Each case reads the JSON field holding that type's number: amount, value, factor,
        // chance, duration, or a min and max damage pair.
        switch (type) {
            case "attribute" -> out.add(new Effect(comp, cat, type, eff.get("amount"), null,
                str(eff, "attribute"), str(eff, "operation"), str(eff, "id"),
                cond, affected));
            case "add", "set" -> out.add(new Effect(comp, cat, type, eff.get("value"), null,
                null, null, null, cond, affected));
            case "multiply" -> out.add(new Effect(comp, cat, type, eff.get("factor"), null,
                null, null, null, cond, affected));
            case "all_of" -> {
                // Nested effects are flattened into out with the parent's cond and affected; a
                // nested modded type still becomes CODE through the check above.
                for (JsonElement e : list(eff.get("effects"))) {
                    if (e.isJsonObject()) addEffect(out, comp, cat, e.getAsJsonObject(),
                        cond, affected);
                }
            }
            case "remove_binomial" -> out.add(new Effect(comp, cat, type, eff.get("chance"),
                null, null, null, null, cond, affected));
            case "ignite" -> out.add(new Effect(comp, cat, type, eff.get("duration"), null,
                null, null, null, cond, affected));
            case "damage_entity" -> out.add(new Effect(comp, cat, type,
                eff.get("min_damage"), eff.get("max_damage"), null, null, null,
                cond, affected));
            case "damage_item" -> out.add(new Effect(comp, cat, type, eff.get("amount"),
                null, null, null, null, cond, affected));
            // Anything else is a flag.
            default -> out.add(new Effect(comp, EnchantRules.Category.FLAG, type, null,
                null, null, null, null, cond, affected));
        }
    }

    /** Builds a Cond, keeping the max gate level seen. */
    private static final class CondBuilder {
        /**
         * Starts at 0, so a tree that raises nothing builds a level-0 Cond.
         */
        int level;
        final List<ItemCheck> items = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        boolean unknown;
        /**
         * Only one chance and one damage kind are kept; a later predicate overwrites an earlier
         * one.
         */
        JsonElement chance;
        String damageKind;

        void level(int l) {
            // Max keeps the strictest gate: match_tool (1) then killed_by_player (2) leaves 2, and
            // a later match_tool cannot lower it.
            level = Math.max(level, l);
        }

        Cond build() {
            // Copies detach the Cond's lists from the builder and make them unmodifiable.
            return new Cond(level, List.copyOf(items), List.copyOf(texts),
                unknown, chance, damageKind);
        }
    }

    /**
     * Classifies a requirements tree (an array is an implicit all_of).
     * Unrecognized predicates mark the cond unknown at level 3.
     */
    public static Cond classify(@Nullable JsonElement c, EnchantRules rules) {
        if (c == null || c.isJsonNull()) return Cond.NONE;
        var b = new CondBuilder();
        classify(c, rules, b, false);
        return b.build();
    }

    private static void classify(JsonElement c, EnchantRules rules, CondBuilder b,
                                 boolean inverted) {
        // An array is an implicit all_of, each element keeping the current inversion.
        if (c.isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray()) classify(e, rules, b, inverted);
            return;
        }
        // A primitive or null element inside a requirements tree cannot be read and counts as
        // unknown.
        if (!c.isJsonObject()) { unknown(b); return; }
        JsonObject o = c.getAsJsonObject();
        // Stripping lets "all_of" and "minecraft:all_of" share a case; a missing condition becomes
        // "" and falls to unknown.
        String t = strip(str(o, "condition"));
        switch (t == null ? "" : t) {
            case "all_of" -> {
                // A negated all_of can't be split into its terms.
                if (inverted) unknown(b);
                else for (JsonElement e : list(o.get("terms"))) classify(e, rules, b, false);
            }
            case "killed_by_player" -> b.level(2);
            case "match_tool" -> {
                var pred = o.has("predicate") && o.get("predicate").isJsonObject()
                    ? o.getAsJsonObject("predicate") : new JsonObject();
                // Only a predicate whose sole key is items is understood; {"items": …, "count": …}
                // marks the cond unknown at level 3.
                if (pred.size() == 1 && pred.has("items")) {
                    b.items.add(new ItemCheck(pred.get("items"), inverted));
                    b.level(1);
                } else {
                    unknown(b);
                }
            }
            // When chance is an object of enchantment_level type, its amount is stored rather than
            // the wrapper; any other chance element is stored as is.
            case "random_chance" ->
                chance(b, o.get("chance") instanceof JsonObject ch
                    && "enchantment_level".equals(LevelValues.type(ch))
                    ? ch.get("amount") : o.get("chance"));
            case "random_chance_with_enchanted_bonus" ->
                chance(b, o.get("enchanted_chance"));
            case "inverted" -> {
                JsonElement term = o.get("term");
                // Only an inverted match_tool is understood; flipping the flag makes the resulting
                // ItemCheck inverted, and a double inversion cancels out.
                if (term != null && term.isJsonObject()
                    && "match_tool".equals(strip(str(term.getAsJsonObject(), "condition")))) {
                    classify(term, rules, b, !inverted);
                } else {
                    unknown(b);
                }
            }
            case "entity_properties" -> {
                String entity = str(o, "entity");
                var pred = o.has("predicate") && o.get("predicate").isJsonObject()
                    ? o.getAsJsonObject("predicate") : new JsonObject();
                // The predicate must hold nothing but a primitive type; anything richer leaves
                // type null, no rule matches, and the cond becomes unknown.
                String type = pred.size() == 1 && pred.has("type")
                    && pred.get("type").isJsonPrimitive()
                    ? pred.get("type").getAsString() : null;
                EnchantRules.ConditionRule hit = null;
                // The first rule whose entity (defaulting to "this" when absent) and type both
                // match wins, so the order of rules.conditions() decides ties.
                if (type != null) for (var cr : rules.conditions()) {
                    if (cr.match().isPresent()
                        && cr.match().get().entity().map(en -> en.equals(entity == null ? "this" : entity)).orElse(false)
                        && cr.match().get().type().map(type::equals).orElse(false)) {
                        hit = cr;
                        break;
                    }
                }
                apply(hit, b);
            }
            case "damage_source_properties" -> damageSource(o, rules, b);
            default -> unknown(b);
        }
    }

    private static void damageSource(JsonObject o, EnchantRules rules, CondBuilder b) {
        var pred = o.has("predicate") && o.get("predicate").isJsonObject()
            ? o.getAsJsonObject("predicate") : new JsonObject();
        // Each predicate key is handled on its own and adds to the same builder; any key other
        // than is_direct or tags marks the cond unknown.
        for (var en : pred.entrySet()) switch (en.getKey()) {
            case "is_direct" -> {
                boolean v = en.getValue().getAsBoolean();
                EnchantRules.ConditionRule hit = null;
                for (var cr : rules.conditions()) {
                    if (cr.match().isPresent()
                        && cr.match().get().damageDirect().map(d -> d == v).orElse(false)) {
                        hit = cr;
                        break;
                    }
                }
                apply(hit, b);
            }
            case "tags" -> {
                for (JsonElement tag : list(en.getValue())) {
                    if (!tag.isJsonObject()) { unknown(b); continue; }
                    String id = str(tag.getAsJsonObject(), "id");
                    // Expected defaults to true when absent; a false one prefixes "!", so a tag
                    // expected false matches a rule whose damage tag is "!" plus its id.
                    boolean expected = !tag.getAsJsonObject().has("expected")
                        || tag.getAsJsonObject().get("expected").getAsBoolean();
                    String key = (expected ? "" : "!") + id;
                    EnchantRules.ConditionRule hit = null;
                    for (var cr : rules.conditions()) {
                        if (cr.match().isPresent()
                            && cr.match().get().damageTag().map(key::equals).orElse(false)) {
                            hit = cr;
                            break;
                        }
                    }
                    apply(hit, b);
                }
            }
            default -> unknown(b);
        }
    }

    /**
     * A missing rule is unknown; an always-rule is level 2 and may set the damage kind; any other
     * rule is level 3 with its text, or unknown without one.
     */
    private static void apply(@Nullable EnchantRules.ConditionRule r, CondBuilder b) {
        if (r == null) { unknown(b); return; }
        if (r.always()) {
            b.level(2);
            r.damageKind().ifPresent(k -> b.damageKind = k);
        } else {
            b.level(3);
            if (r.text().isPresent()) b.texts.add(r.text().get());
            else b.unknown = true;  // the rule has no text
        }
    }

    private static void chance(CondBuilder b, @Nullable JsonElement ch) {
        // Any random chance gates at level 2, whatever its value.
        b.level(2);
        b.chance = ch;
    }

    private static void unknown(CondBuilder b) {
        b.level(3);
        b.unknown = true;
    }

    // --- small json helpers ---

    private static List<JsonElement> list(@Nullable JsonElement e) {
        // Null gives an empty list, an array its elements, and any other element a one-item list.
        List<JsonElement> l = new ArrayList<>();
        if (e == null) return l;
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) l.add(x);
        else l.add(e);
        return l;
    }

    @Nullable
    private static String str(JsonObject o, String k) {
        // Missing or non-primitive values give null; numbers and booleans come back in their
        // string form.
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : null;
    }

    @Nullable
    private static String strip(@Nullable String s) {
        // Only the minecraft prefix (10 characters) is removed; other namespaces stay and reach
        // the default case.
        return s == null ? null : s.startsWith("minecraft:") ? s.substring(10) : s;
    }
}
