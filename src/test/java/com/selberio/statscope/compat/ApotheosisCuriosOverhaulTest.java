/*
 * Plays the integration sessions for Apotheosis, Curios and Tooltip Overhaul, each with its mod id
 * passed through --mods and, where needed, data or resource pack folders. session() copies a
 * session's own config tree into the work directory before the game starts, so its rules and
 * styles are loaded from the first tooltip on. The Tooltip Overhaul test plays its session twice,
 * once without the mod in a subfolder and once with it. It then compares fill widths and x
 * positions between the two outputs.
 */
package com.selberio.statscope.compat;

import static com.selberio.statscope.Game.after;
import static com.selberio.statscope.Game.play;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The README's integration sessions, played with the mod in the loaded list. */
class ApotheosisCuriosOverhaulTest {

    @TempDir
    Path run;

    /** The session file, with the session's config folder (rules, styles) copied into the work directory. */
    private String session(String name) throws Exception {
        // A session without its own config folder just returns its text.
        Path config = Path.of("sessions", name, "config");
        if (Files.isDirectory(config)) {
            try (Stream<Path> s = Files.walk(config)) {
                for (Path p : s.filter(Files::isRegularFile).toList()) {
                    // Each file keeps its path relative to the session's config folder, so
                    // sessions/NAME/config/statscope/rules/x.json lands at
                    // run/config/statscope/rules/x.json.
                    Path to = run.resolve("config").resolve(config.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    // Files.copy without options throws if the target exists; each test gets a new
                    // run folder and calls session() once, so no target exists yet.
                    Files.copy(p, to);
                }
            }
        }
        return Files.readString(Path.of("sessions", name + ".txt"));
    }

    @Test
    void apotheosisAffixesSocketsRarityLevelsAndCategory() throws Exception {
        String out = play(run, session("apotheosis"), "--mods", "apotheosis");
        String plain = after(out, "hover mainhand", 0);
        assertTrue(plain.contains("Melee Weapon<#BDB4C7> · <#5555FF>Rare"), plain);
        // the potion affix in the default section (effects), the enchantment affix where affix_sections puts it
        assertTrue(plain.contains("<#E8D9A0>Inflicts Sundering for 4 seconds on hit") && plain.contains("<#FF8C1A>Honed"), plain);
        assertTrue(plain.contains("Solar Gem<#BDB4C7> · <#AAAAAA>1 empty") && plain.contains("Sharpness VI")
                && plain.contains("Ignores 25% of durability damage"), plain);
        // Without a key held, the affix rolls and the Sundering description stay hidden; the next
        // two hovers show them.
        assertFalse(plain.contains("Roll") || plain.contains("Sundering: "), plain);
        String ctrl = after(out, "hover mainhand", 1);
        assertTrue(ctrl.contains("Shredding · 2–6 · Roll 50%") && ctrl.contains("1–3 · Roll 80%")
                && ctrl.contains("Level: III +3 (Honed)") && ctrl.contains("Level: 0 +2 (Solar Gem)"), ctrl);
        assertTrue(after(out, "hover mainhand", 2).contains("Sundering: Lowers the target's resistance"), out);
        String trident = after(out, "hover 1", 0);
        assertTrue(trident.contains("1.1  (x1.5)") && trident.contains("Nothing equipped to compare with"), trident);
        assertTrue(after(out, "hover 2", 0).contains("vs <#55FFFF>Diamond Sword"), out);
        // Apotheosis uses the same Shift key, and the game prints a note naming it.
        assertTrue(out.contains("Apotheosis' equipment comparison uses the same key (key.keyboard.left.shift)"), out);
    }

    @Test
    void curiosGroupAndCompareWithTheWornRing() throws Exception {
        String out = play(run, session("curios"), "--mods", "curios", "--data", "sessions/curios");
        String ring = after(out, "hover 5", 0);
        assertTrue(ring.contains("Ring of Might\n  20,40 <#D6CFC4>Ring\n") && ring.contains("+2 Attack Damage")
                && ring.contains("+1 Armor"), ring);
        String compare = after(out, "hover 5", 1);
        assertTrue(compare.contains("vs <#FFFFFF>Old Ring<#BDB4C7> (can be worn as well)") && compare.contains("▲ 1"), compare);
    }

    @Test
    void tooltipOverhaulWidensHeaderAndSidePanelAndSuppressesNestedCapture() throws Exception {
        String session = session("tooltipoverhaul");
        // The run without the mod gets its own subfolder, so its config and output files stay
        // apart from the run with the mod.
        String plain = play(run.resolve("plain"), session);
        String out = play(run, session, "--mods", "tooltipoverhaul", "--pack", "sessions/tooltipoverhaul");
        assertTrue(out.contains("could not switch off Tooltip Overhaul's comparison (this version")
                && out.contains("could not reach Tooltip Overhaul's rating line (this version"), out);
        // the long name plus the icon inset (classic: 22 + 3); the frame's rating plus its inset (compact x1.5: 24 + 3)
        assertTrue(after(plain, "hover 5", 0).contains("[fill 204x") && after(out, "hover 5", 0).contains("[fill 229x"), out);
        assertTrue(after(plain, "hover 6", 0).contains("[fill 150x") && after(out, "hover 6", 0).contains("[fill 201x"), out);
        // the equipped sword's box moves right by more than the side panel (60 + 30) alone
        assertTrue(x(after(out, "hover 5", 1), "Iron Sword") - x(after(plain, "hover 5", 1), "Iron Sword") > 90, out);
        String side = after(out, "hover 5", 1);
        assertTrue(side.contains("animation starts for Blade of the Long Northern Winter"), side);
        // Only the hovered item's animation starts; the equipped sword's tooltip drawn beside it
        // must not start its own.
        assertFalse(out.contains("animation starts for Iron Sword"), out);
    }

    /**
     * Reads the number before the first comma on the first line ending with the text, which is the
     * x of that drawn string: "  20,28 <#FFFFFF>Iron Sword" gives 20.
     */
    private static int x(String out, String text) {
        // orElseThrow fails the test when no drawn line ends with the text.
        String line = out.lines().filter(l -> l.endsWith(text)).findFirst().orElseThrow();
        return Integer.parseInt(line.strip().split(",")[0]);
    }
}
