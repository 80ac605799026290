/*
 * Plays tooltip sessions that all start from SWORD and checks the rebuilt tooltip text. SWORD puts
 * a main-hand diamond sword with Sharpness V, Unbreaking III and 300 damage. Sessions are built
 * inline from text blocks, and after() picks the output of the n-th hover of a slot. The tests
 * cover which items get rebuilt, the hybrid and text views, the Ctrl info lines, and a reload that
 * picks up style and rule files written while the game waits.
 */
package com.selberio.statscope.client;

import static com.selberio.statscope.Game.after;
import static com.selberio.statscope.Game.play;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TooltipJobsTest {

    /**
     * DumpTest reuses this line, so its enchantments and its durability of 1261 / 1561 are
     * asserted there too.
     */
    static final String SWORD = "put mainhand minecraft:diamond_sword {\"minecraft:enchantments\": "
            + "{\"minecraft:sharpness\": 5, \"minecraft:unbreaking\": 3}, \"minecraft:damage\": 300}\n";

    @TempDir
    Path run;

    /**
     * Builds one attack-damage modifier in the JSON shape of the attribute_modifiers component,
     * always for the main-hand slot.
     */
    private static String modifier(String id, double amount, String operation) {
        return "{\"type\": \"minecraft:generic.attack_damage\", \"id\": \"" + id + "\", \"amount\": " + amount
                + ", \"operation\": \"" + operation + "\", \"slot\": \"mainhand\"}";
    }

    @Test
    void rebuildsEquipmentAndLeavesOtherItemsVanilla() throws Exception {
        String out = play(run, SWORD + """
                hover mainhand
                put 5 minecraft:diamond_chestplate
                hover 5
                put 6 minecraft:stick
                hover 6
                put 7 minecraft:iron_sword {"minecraft:attribute_modifiers": [%s, %s, %s, %s]}
                hover 7
                config enabled false
                hover mainhand
                """.formatted(modifier("minecraft:base_attack_damage", 9, "add_value"),
                modifier("t:double", 1, "add_multiplied_total"), modifier("t:flat", 2, "add_value"),
                modifier("t:half", 0.5, "add_multiplied_base")));
        String sword = after(out, "hover mainhand", 0);
        assertTrue(sword.contains("Melee Weapon · Main Hand") && sword.contains("Attack Damage")
                && sword.contains("1.6 Attack Speed") && sword.contains("Sharpness V") && sword.contains("Unbreaking III"), out);
        // Vanilla's attribute headers must be gone while the mod is enabled; they come back after
        // config enabled false.
        assertFalse(sword.contains("Attributes:") || sword.contains("When in Main Hand"), sword);
        String chest = after(out, "hover 5", 0);
        assertTrue(chest.contains("Chestplate") && chest.contains("Armor Toughness"), chest);
        assertTrue(after(out, "hover 6", 0).contains("Stick"), out);
        // (1 + 9) x 2 + 2, then half of the base 12 only: the flat 2 adds to the base, not the doubled total
        assertTrue(after(out, "hover 7", 0).contains("28  (x1.5)"), out);
        String off = after(out, "hover mainhand", 1);
        assertTrue(off.contains("When in Main Hand:") && off.contains("7 Attack Damage"), off);
        assertFalse(off.contains("Melee Weapon") || off.contains("Attributes:"), off);
    }

    @Test
    void hybridDrawsRowsAndDurabilityBarAndTextStylesDrawText() throws Exception {
        String out = play(run, SWORD + """
                hover mainhand
                config style poe
                hover mainhand
                """);
        String hybrid = after(out, "hover mainhand", 0);
        // The two fills are the durability bar: 174 x 1261 / 1561 is about 140.6, which matches
        // the 141-wide fill.
        assertTrue(hybrid.contains("(x1.5)") && hybrid.contains("[fill 174x2]") && hybrid.contains("[fill 141x2]"), hybrid);
        String text = after(out, "hover mainhand", 1);
        // The text style draws a rule of box-drawing dashes and the full damage, 10, as 1 base
        // plus 6 plus Sharpness V's 3, with no multiplier.
        assertTrue(text.contains("──────────") && text.contains("10 Attack Damage"), text);
        assertFalse(text.contains("(x1.5)"), text);
    }

    @Test
    void ctrlShowsInfoLinesAndTheFooterNamesTheKeys() throws Exception {
        String out = play(run, SWORD + """
                hover mainhand
                hold key.keyboard.left.control
                hover mainhand
                """);
        String plain = after(out, "hover mainhand", 0);
        // Without Ctrl the footer names both keys, and info lines such as Sharpness's +3 damage
        // stay hidden.
        assertTrue(plain.contains("[Ctrl] Info · [Shift] Compare"), plain);
        assertFalse(plain.contains("+3 damage"), plain);
        String ctrl = after(out, "hover mainhand", 1);
        assertTrue(ctrl.contains("+3 damage") && ctrl.contains("75% chance to avoid durability loss"), ctrl);
    }

    @Test
    void reloadAnswersAndConfigFilesChangeTheNextTooltip() throws Exception {
        // The files are written after the first hover has played, so the second hover still uses
        // the shipped hybrid style and only the hover after /statscope reload sees them.
        String out = play(run, SWORD + "hover mainhand\n", () -> {
            Files.writeString(Files.createDirectories(run.resolve("config/statscope/styles")).resolve("hybrid.json"),
                    "{\"format\": 1, \"name\": \"Mine\", \"view\": \"text\"}");
            Files.writeString(Files.createDirectories(run.resolve("config/statscope/rules")).resolve("mine.json"),
                    "{\"format\": 1, \"core_stats\": {\"melee\": [{\"attributes\": [\"minecraft:generic.attack_speed\"]}]}}");
        }, "hover mainhand\n/statscope reload\nhover mainhand\n");
        assertTrue(after(out, "hover mainhand", 1).contains("(x1.5)"), out);
        // Two rule files: the shipped one plus mine.json.
        assertTrue(out.contains("[chat] Reloaded: 2 rule files (10 line rules), 4 styles"), out);
        String reloaded = after(out, "hover mainhand", 2);
        assertFalse(reloaded.contains("(x1.5)"), reloaded);
        // mine.json makes attack speed a melee core stat, which moves its line above attack
        // damage.
        assertTrue(reloaded.indexOf("1.6 Attack Speed") < reloaded.indexOf("Attack Damage"), reloaded);
    }
}
