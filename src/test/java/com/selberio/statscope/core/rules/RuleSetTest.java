/*
 * Feeds JSON rule files in order through RuleSet.Builder, with every warning collected in one log.
 * The tests check that later files override earlier ones by id, that malformed entries are skipped
 * with the file name and JSON path in the message, and that an unreadable format value is logged
 * rather than thrown.
 */
package com.selberio.statscope.core.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selberio.statscope.core.compare.CompareRules;
import com.selberio.statscope.core.enchant.EnchantRules;
import com.selberio.statscope.core.model.SectionId;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RuleSetTest {

    /**
     * JUnit creates a new test instance for each test method, so log entries never carry over
     * between tests.
     */
    private final List<String> log = new ArrayList<>();

    private RuleSet fold(String... files) {
        RuleSet.Builder b = new RuleSet.Builder();
        for (int i = 0; i < files.length; i++) {
            // Files are named f0.json, f1.json and so on by position, which the log and fileOf
            // checks depend on.
            b.add("f" + i + ".json", JsonParser.parseString(files[i]), log::add);
        }
        return b.build();
    }

    @Test
    void laterFilesReplaceByIdAndDisabledRemoves() {
        RuleSet rs = fold("""
                {"format": 1,
                 "line_rules": [
                   {"id": "a", "match": {"key": "x"}, "section": "core"},
                   {"id": "b", "match": {"key_prefix": "y."}, "section": "base"}],
                 "core_stats": {"melee": [{"attributes": ["minecraft:generic.attack_damage"], "pick": "max"}]},
                 "compare": {"partners": {"melee": {"slots": ["mainhand"]}}, "polarity": {"speed": "lower"}},
                 "enchantment_effects": {"minecraft:damage": "damage"}}
                """, """
                {"format": 1,
                 "line_rules": [
                   {"id": "a", "match": {"key": "z"}, "section": "footer"},
                   {"id": "b", "disabled": true}],
                 "compare": {"partners": {"melee": {"slots": ["offhand"], "match": "slot"}}}}
                """);
        // Replacing and disabling rules raise no warnings.
        assertEquals(List.of(), log);
        assertEquals(SectionId.FOOTER, rs.rule("a").section().orElseThrow());
        // Replacing a rule also moves its recorded file to the later one.
        assertEquals("f1.json", rs.fileOf("a"));
        // The disabled entry removes rule b completely, leaving only a (size 1).
        assertNull(rs.rule("b"));
        assertNull(rs.fileOf("b"));
        assertEquals(1, rs.size());
        CoreStatSpec spec = rs.coreStats("melee").get(0);
        // The minecraft-namespaced id in the file equals the default-namespace location.
        assertEquals(ResourceLocation.withDefaultNamespace("generic.attack_damage"), spec.attributes().get(0));
        assertEquals(CoreStatSpec.Pick.MAX, spec.pick());
        // The second file's melee partner wins for slots and adds match. Polarity and enchantment
        // categories, set only by the first file, remain.
        assertEquals(List.of("offhand"), rs.compare().partner("melee").slots());
        assertEquals(CompareRules.Match.SLOT, rs.compare().partner("melee").match());
        assertEquals(CompareRules.Polarity.LOWER, rs.compare().polarityOf("speed"));
        // The file key is minecraft:damage, yet the category is found under plain damage.
        assertEquals(EnchantRules.Category.DAMAGE, rs.enchantments().category("damage"));
    }

    @Test
    void badEntriesAreSkippedWithFileAndPath() {
        RuleSet rs = fold("""
                {"format": 1,
                 "line_rules": [
                   {"id": "nomatch", "section": "core"},
                   {"id": "badsection", "match": {"key": "k"}, "section": "nowhere"},
                   {"id": "badregex", "match": {"key_pattern": "(["}, "section": "core"},
                   {"id": "good", "match": {"key": "k"}, "drop": true}]}
                """);
        // Only the good entry survives; a rule with drop and no section is accepted.
        assertEquals(1, rs.size());
        assertEquals(3, log.size());
        // Messages follow entry order and carry each entry's array index.
        assertTrue(log.get(0).startsWith("f0.json at line_rules[0]: ") && log.get(0).contains("no match condition"), log.get(0));
        assertTrue(log.get(1).startsWith("f0.json at line_rules[1]: ") && log.get(1).contains("Unknown section: nowhere"), log.get(1));
        assertTrue(log.get(2).startsWith("f0.json at line_rules[2]: ") && log.get(2).contains("Invalid pattern"), log.get(2));
    }

    @Test
    void nonNumericFormatIsLoggedNotThrown() {
        RuleSet rs = fold("""
                {"format": "x", "line_rules": [{"id": "a", "match": {"key": "k"}, "section": "core"}]}
                """);
        // The warning is logged, and the file still reads as format 1 and keeps its rule.
        assertEquals(List.of("f0.json: unknown format \"x\", reading as format 1"), log);
        assertEquals(1, rs.size());
    }
}
