/*
 * Plays README sessions in a separate JVM and checks the printed tooltip text for comparisons
 * against the equipped item. Each test reads a session file from sessions/ and slices the output
 * per action with after(), which counts occurrences of the action line from 0. The first test
 * reads the three hovers of slot 5, in session order, as the inline, compact and off modes. The
 * second plays one session twice: at the default screen and at a 480x600 screen at scale 2.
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

/** Compare and side by side: the sessions of the README, played through the game stand-in. */
class CompareJobsTest {

    @TempDir
    Path run;

    @Test
    void shiftComparesWithTheEquippedItemInlineCompactOrOff() throws Exception {
        String out = play(run, Files.readString(Path.of("sessions/compare.txt")));
        String inline = after(out, "hover 5", 0);
        assertTrue(inline.contains("vs <#FFFFFF>Diamond Sword") && inline.contains("<#E8706A>▼ 1")
                && inline.contains("[Shift] Compare"), inline);
        assertFalse(inline.contains("worse"), inline);
        String compact = after(out, "hover 5", 1);
        assertTrue(compact.contains("vs <#FFFFFF>Diamond Sword") && compact.contains("<#E8706A>1 worse"), compact);
        String off = after(out, "hover 5", 2);
        // Off mode must drop every trace of the comparison: the "vs " header, the arrow and the
        // footer hint.
        assertFalse(off.contains("vs ") || off.contains("▼") || off.contains("Compare"), off);
        String helmet = after(out, "hover 6", 0);
        assertTrue(helmet.contains("vs <#FFFFFF>Iron Helmet") && helmet.contains("<#7BC96F>▲ 1")
                && helmet.contains("Armor Toughness<#FFFFFF> <#7BC96F>new"), helmet);
        assertTrue(after(out, "hover 7", 0).contains("Nothing equipped to compare with"), out);
    }

    @Test
    void sideBySideDrawsTheEquippedTooltipBesideWhenThereIsRoom() throws Exception {
        String session = Files.readString(Path.of("sessions/side_by_side.txt"));
        String wide = after(play(run, session), "hover 5", 0);
        assertTrue(wide.contains("176,17 <#BDB4C7>Equipped") && wide.contains("178,40 <#D6CFC4>Melee Weapon · Main Hand")
                && wide.contains("178,87 <#BDB4C7>1561 / 1561") && wide.contains("20,28 <#FFFFFF>Iron Sword"), wide);
        // On the narrow screen the panel's "Equipped" header and durability text must be absent
        // while the inline "vs" line stays.
        String narrow = after(play(run, session, "--screen", "480x600@2"), "hover 5", 0);
        assertTrue(narrow.contains("Iron Sword") && narrow.contains("vs <#FFFFFF>Diamond Sword"), narrow);
        assertFalse(narrow.contains("Equipped") || narrow.contains("1561 / 1561"), narrow);
    }
}
