/*
 * Checks that LevelValues.eval turns level-based JSON value objects into a number for a given
 * level and gives null for shapes it cannot evaluate. It also checks that EnchantAnalyzer.analyze
 * sorts an enchantment's effect entries into categories, and that the value it keeps can be
 * evaluated by the same eval.
 */
package com.selberio.statscope.core.enchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LevelValuesTest {

    private static Float eval(String json, int level) {
        return LevelValues.eval(JsonParser.parseString(json), level);
    }

    @Test
    void evaluatesEachTypeAndGivesNullForWhatItCannotEvaluate() {
        String linear = "{\"type\": \"minecraft:linear\", \"base\": 1, \"per_level_above_first\": 3}";
        // Base 1 plus 3 for each level above the first, so level 3 gives 1 + 3·2 = 7.
        assertEquals(7f, eval(linear, 3));
        String clamped = "{\"type\": \"clamped\", \"value\": " + linear + ", \"min\": 2, \"max\": 5}";
        // The inner linear gives 1, 4 and 7 at levels 1 to 3, and the bounds lift 1 to 2 and cut 7
        // to 5.
        assertEquals(2f, eval(clamped, 1));
        assertEquals(4f, eval(clamped, 2));
        assertEquals(5f, eval(clamped, 3));
        // A zero denominator yields 0, not null.
        assertEquals(0f, eval("{\"type\": \"fraction\", \"numerator\": 3, \"denominator\": 0}", 1));
        // One unknown inner type makes the whole fraction null.
        assertNull(eval("{\"type\": \"fraction\", \"numerator\": {\"type\": \"x:y\"}, \"denominator\": 2}", 1));
        // Level 3 gives 3² + 1 = 10.
        assertEquals(10f, eval("{\"type\": \"minecraft:levels_squared\", \"added\": 1}", 3));
        String lookup = "{\"type\": \"lookup\", \"values\": [1, 4, 9], \"fallback\": " + linear + "}";
        // Level 3 indexes the list and gives 9. Level 5 is past its end and drops to the linear
        // fallback, 1 + 3·4 = 13.
        assertEquals(9f, eval(lookup, 3));
        assertEquals(13f, eval(lookup, 5));
        // Level 0 gives null even though a fallback exists.
        assertNull(eval(lookup, 0));
        assertNull(eval("{\"type\": \"lookup\", \"values\": [1]}", 2));
        assertNull(eval("{\"type\": \"linear\", \"base\": 1}", 2));
        assertNull(eval("{\"type\": \"minecraft:exponent\", \"base\": 2}", 2));
        assertNull(eval("\"3\"", 1));
    }

    @Test
    void analyzeTurnsNamespacedModdedTypesAndComponentsIntoCode() {
        EnchantRules rules = new EnchantRules(Map.of("minecraft:damage", EnchantRules.Category.DAMAGE), List.of(), Map.of());
        List<EnchantAnalyzer.Effect> out = EnchantAnalyzer.analyze("t:e", JsonParser.parseString("""
                {"damage": [{"effect": {"type": "minecraft:add", "value": {"type": "linear", "base": 1, "per_level_above_first": 0.5}}},
                            {"effect": {"type": "mymod:zap"}},
                            {"effect": {"type": "zap"}}],
                 "mymod:thing": [{"effect": {"type": "minecraft:add", "value": 1}}]}
                """).getAsJsonObject(), rules);
        // An unknown namespaced effect type and a modded component both become CODE, the component
        // with an empty type. An unknown type without a namespace becomes FLAG, and minecraft:add
        // is reported as add.
        assertEquals(List.of("minecraft:damage DAMAGE add", "minecraft:damage CODE mymod:zap",
                        "minecraft:damage FLAG zap", "mymod:thing CODE "),
                out.stream().map(e -> e.component() + " " + e.category() + " " + e.type()).toList());
        JsonElement sharp = out.get(0).value();
        // The kept linear value at level 5 is 1 + 0.5·4 = 3.
        assertEquals(3f, LevelValues.eval(sharp, 5));
    }
}
