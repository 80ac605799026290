/*
 * Checks one integration per test by playing its session with the mod named through --mods; Spell
 * Engine is also tested by calling its compat class directly. Most tests use session(), which
 * strips colour marks so assertions can match plain text. The Spell Engine session goes through
 * Game.play directly because its checks include those marks. after() then picks the n-th hover of
 * a slot from the output.
 */
package com.selberio.statscope.compat;

import static com.selberio.statscope.Game.after;
import static com.selberio.statscope.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.statscope.compat.spellengine.SpellEngineCompat;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.spell_engine.api.spell.SpellDataComponents;
import net.spell_engine.api.spell.container.SpellContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each integration through its session in sessions/, with its mod loaded, as the README starts it. */
class IntegrationsTest {

    @TempDir
    Path run;

    /** Plays sessions/NAME.txt; the output without its colour marks. */
    private String session(String name, String... args) throws Exception {
        // Only uppercase hex digits match, so a mark such as <#e8706a> would stay in the text.
        return play(run, Files.readString(Path.of("sessions", name + ".txt")), args).replaceAll("<#[0-9A-F]{6}>", "");
    }

    @Test
    void betterCombatGivesKindRangeTwoHandedLineAndOffhandNotes() throws Exception {
        String out = session("bettercombat", "--mods", "bettercombat");
        String claymore = after(out, "hover 5", 0);
        // Range 4 is the 3 base plus 1 for the claymore, the breakdown that the last asserted line
        // spells out.
        assertTrue(claymore.contains("Claymore · Main Hand · Two-Handed") && claymore.contains("4 Attack Range")
                && claymore.contains("Attack Range: 3 base · +1 Claymore"), claymore);
        String dagger = after(out, "hover 6", 0);
        assertTrue(dagger.contains("Dagger · Main Hand") && dagger.contains("2.5 Attack Range")
                && dagger.contains("Fixed range"), dagger);
        assertFalse(dagger.contains("Two-Handed"), dagger);
        // The second hover of each weapon describes the offhand shield: blocked by the two-handed
        // claymore, freed by the one-handed dagger.
        assertTrue(after(out, "hover 5", 1).contains("Two-handed: your offhand Shield can't be"), out);
        assertTrue(after(out, "hover 6", 1).contains("One-handed: frees your offhand Shield"), out);
    }

    @Test
    void spellEngineListsSpellsAndTheWornSetsBonuses() throws Exception {
        String out = play(run, Files.readString(Path.of("sessions/spell_engine.txt")), "--mods", "spell_engine",
                "--pack", "sessions/spell_engine", "--data", "sessions/spell_engine");
        String spells = after(out, "hover mainhand", 0);
        assertTrue(spells.contains("Spell: Fireball") && spells.contains("Passive: Ember Ward"), spells);
        assertFalse(spells.contains("Cooldown"), spells);
        String alt = after(out, "hover mainhand", 1);
        assertTrue(alt.contains("Hurls a ball of fire") && alt.contains("Cooldown: 8 s"), alt);
        String set = after(out, "hover 5", 0);
        assertTrue(set.contains("Pyromancer's Garb") && set.contains("2/4"), set);
        assertTrue(set.contains("<#7BC96F>(2) <#5555FF>+1 Armor Toughness")
                && set.contains("<#8C8496>(4) <#AAAAAA>+10% Attack Damage"), set);
    }

    @Test
    void spellEngineAddsNothingWithoutAPlayer() {
        ItemStack staff = new ItemStack(new Item(new Item.Properties()));
        staff.set(SpellDataComponents.SPELL_CONTAINER, new SpellContainer(0, List.of("arcana:fireball")));
        DataOutput out = new DataOutput();
        // With a context whose fields are all null or false, the compat must add no lines, mark no
        // source active and leave the output not player-dependent, even though the stack carries a
        // spell.
        new SpellEngineCompat().contribute(staff, new DataContext(null, null, null, false, false, null, null, ""), out);
        assertTrue(out.lines().isEmpty() && out.activeSources().isEmpty() && !out.isPlayerDependent());
    }

    @Test
    void spellPowerSchoolMakesArmourCasterArmourWhoseCoreStatIsTheSchool() throws Exception {
        // session() in this class reads only the .txt file, so the caster rule file is copied into
        // the run's config folder by hand before the game starts.
        Files.copy(Path.of("sessions/spell_power/config/statscope/rules/caster.json"),
                Files.createDirectories(run.resolve("config/statscope/rules")).resolve("caster.json"));
        String out = session("spell_power", "--mods", "spell_power");
        String robe = after(out, "hover 5", 0);
        // With caster.json the robe's core row shows a +3 value with the (x1.5) mark, and its
        // armor still appears as +6 Armor.
        assertTrue(robe.contains("+3  (x1.5)") && robe.contains("Fire Spell Power") && robe.contains("+6 Armor"), robe);
        assertTrue(after(out, "hover 6", 0).contains("+6  (x1.5)"), out);
    }

    @Test
    void rarityCoreTierAndStarsReplaceItsOwnLine() throws Exception {
        String out = session("raritycore", "--mods", "raritycore");
        String sword = after(out, "hover mainhand", 0);
        assertTrue(sword.contains("Legendary Melee Weapon ★★★★★ · Main Hand"), sword);
        // Splitting on "Legendary" gives one more piece than there are occurrences, so this checks
        // the word appears exactly once, meaning the mod's own tier line was replaced, not kept
        // beside the header.
        assertEquals(1, sword.split("Legendary", -1).length - 1, sword);
        assertTrue(after(out, "hover 5", 0).contains("Uncommon Chestplate ★★"), out);
    }

    @Test
    void dungeonDifficultyPowerFactorShowsUnderCtrl() throws Exception {
        String out = session("dungeon_difficulty", "--mods", "dungeon_difficulty");
        // The × power factor may appear only under Ctrl, and never on the slot 5 item.
        assertFalse(after(out, "hover mainhand", 0).contains("×"), out);
        String ctrl = after(out, "hover mainhand", 1);
        assertTrue(ctrl.contains("×1.50") && ctrl.contains("Power Level: 3"), ctrl);
        assertFalse(after(out, "hover 5", 0).contains("×"), out);
    }

    @Test
    void afterwearShowsTheWearFactorOfADamagedItemOnly() throws Exception {
        String out = session("afterwear", "--mods", "afterwear");
        String worn = after(out, "hover mainhand", 0);
        assertTrue(worn.contains("Wear: ×0.75") && worn.contains("4.75"), worn);
        // Only the damaged main-hand item shows a wear factor; the slot 5 item must show none.
        assertFalse(after(out, "hover 5", 0).contains("Wear"), out);
    }
}
