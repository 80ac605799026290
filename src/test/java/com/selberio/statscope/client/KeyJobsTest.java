/*
 * Tests the keys that switch comparison mode and tooltip style, and the debug view, by playing
 * README sessions and reading the printed action bar and tooltip text. For the two switching keys,
 * playSaving splits a session at a config line that locks switching. Game.play sends the first
 * part, waits until the game echoes its sync marker, copies the config file into saved[0], then
 * sends the rest. One run can therefore check both that the last allowed press was written to the
 * config file and that later presses are refused.
 */
package com.selberio.statscope.client;

import static com.selberio.statscope.Game.after;
import static com.selberio.statscope.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The compare-mode, style and debug keys: the sessions of the README, played through the game stand-in. */
class KeyJobsTest {

    @TempDir
    Path run;

    /** Plays the session; {@code saved[0]} gets the config file as it is just before the line starting with {@code cut}. */
    private String playSaving(String name, String cut, String[] saved) throws Exception {
        // The cut text must occur in the session: if indexOf returns -1, substring throws.
        String s = Files.readString(Path.of("sessions", name + ".txt"));
        int at = s.indexOf(cut);
        return play(run, s.substring(0, at),
                () -> saved[0] = Files.readString(run.resolve("config/statscope-client.toml")), s.substring(at));
    }

    @Test
    void compareModeKeyCyclesInAndOutsideScreensSavesAndCanBeLocked() throws Exception {
        String[] saved = new String[1];
        String out = playSaving("compare_mode_key", "config compare.playerCanSwitchMode", saved);
        // The first press comes before the key is bound, so its output section holds only the
        // echoed press line itself.
        assertEquals("> press key.keyboard.m", after(out, "press", 0), "unbound until bound");
        assertTrue(after(out, "press", 1).contains("[action bar] Comparison: Side by side"), out);
        assertTrue(after(out, "hover 5", 0).contains("<#F0A43A>Comparison: Side by side<#BDB4C7> · [Shift] Compare"), out);
        // From Side by side the key goes on to Off and then Compact, which is the value found
        // saved once switching gets locked.
        assertTrue(after(out, "press", 2).contains("Comparison: Off") && after(out, "press", 3).contains("Comparison: Compact"), out);
        assertTrue(saved[0].contains("mode = \"compact\""), saved[0]);
        assertTrue(after(out, "press", 4).contains("[action bar] Switching the comparison mode is turned off")
                && after(out, "press", 5).contains("turned off"), out);
        // After locking, the file still holds compact, so refused presses change nothing on disk.
        assertTrue(Files.readString(run.resolve("config/statscope-client.toml")).contains("mode = \"compact\""));
    }

    @Test
    void styleKeyCyclesInStyleOrderSavesAndCanBeLocked() throws Exception {
        String[] saved = new String[1];
        String out = playSaving("style_key", "config playerCanSwitchStyle", saved);
        assertTrue(after(out, "press", 0).contains("[action bar] Tooltip style: Diablo"), out);
        String diablo = after(out, "hover mainhand", 0);
        assertTrue(diablo.contains("(x2.0)") && diablo.contains("Style: Diablo"), diablo);
        assertTrue(after(out, "press", 1).contains("Tooltip style: Path") && after(out, "press", 2).contains("Tooltip style: Vanilla+"), out);
        assertTrue(saved[0].contains("style = \"vanilla_plus\""), saved[0]);
        assertTrue(after(out, "press", 3).contains("Switching the tooltip style is turned off"), out);
        String locked = after(out, "hover mainhand", 1);
        // Once locked, the style stays Vanilla+, and its damage line carries no multiplier mark.
        assertTrue(locked.contains("<#00AA00>7 Attack Damage") && !locked.contains("(x"), locked);
    }

    @Test
    void debugKeyShowsRulesAndDroppedLinesAndLabelsShowSections() throws Exception {
        String out = play(run, Files.readString(Path.of("sessions/debug.txt")));
        String hybrid = after(out, "hover mainhand", 0);
        // The first two hovers list each line's section, quoted text and rule, together with the
        // dropped lines. The third shows only bracketed labels and no dropped lines.
        assertTrue(hybrid.contains("▸ core") && hybrid.contains("“10 Attack Damage”<#55AA55> · data:core")
                && hybrid.contains("Dropped lines (2):") && hybrid.contains("enchantment<#777777> (vanilla.json)"), hybrid);
        String text = after(out, "hover mainhand", 1);
        assertTrue(text.contains("▸ advanced") && text.contains("“minecraft:diamond_sword”<#55AA55> · advanced_id<#777777> (vanilla.json)")
                && text.contains("“Sharpness V”<#55AA55> · replaced · enchantment<#777777> (vanilla.json)"), text);
        String labels = after(out, "hover mainhand", 2);
        assertTrue(labels.contains("<#55AA55>[Core]") && labels.contains("minecraft:diamond_sword<#55AA55> [advanced_id]"), labels);
        assertFalse(labels.contains("Dropped lines"), labels);
    }
}
