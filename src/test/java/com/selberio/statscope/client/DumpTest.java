/*
 * Checks the /statscope dump command end to end in one game session that issues it three times.
 * The first call has an empty main hand, the second holds the enchanted, damaged sword from
 * TooltipJobsTest, and the third comes after the dump folder has been replaced by a plain file.
 * Between the second and third calls the written dumps are moved to a kept folder. The test then
 * reads the .txt and .json from the successful call and matches them with the chat message that
 * links to them.
 */
package com.selberio.statscope.client;

import static com.selberio.statscope.Game.after;
import static com.selberio.statscope.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DumpTest {

    @TempDir
    Path run;

    @Test
    void dumpWritesBothFilesAndAnswersWithALink() throws Exception {
        Path dumps = run.resolve("config/statscope/dumps"), kept = run.resolve("kept");
        // This step runs only after the game has echoed the sync line, so the second dump is
        // already on disk when the folder is moved; the file written at the folder's path makes
        // the third dump fail.
        String out = play(run, "/statscope dump\n" + TooltipJobsTest.SWORD + "/statscope dump\n", () -> {
            Files.move(dumps, kept);
            Files.writeString(dumps, "a file where the folder should be");
        }, "/statscope dump\n");
        assertTrue(after(out, "/statscope dump", 0).contains("[chat] Hold an item in your main hand first."), out);
        assertTrue(after(out, "/statscope dump", 2).contains("[chat] Dump failed: "), out);

        String name;
        try (var files = Files.list(kept)) {
            name = files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".txt")).findFirst().orElseThrow();
        }
        // The name is the item id with its colon turned into an underscore, followed by groups of
        // 8 and 6 digits.
        assertTrue(name.matches("minecraft_diamond_sword_\\d{8}_\\d{6}\\.txt"), name);
        // The chat link carries the absolute path of the folder the dump was written to, not the
        // kept folder it was later moved to.
        String abs = dumps.resolve(name).toAbsolutePath().normalize().toString();
        assertTrue(after(out, "/statscope dump", 1).contains("[chat] Dump written: " + name
                + " {click open_file " + abs + "} {hover " + abs + "}"), out);

        String txt = Files.readString(kept.resolve(name));
        for (String s : new String[] {" 4 | When in Main Hand:", " 5 | 7 Attack Damage", "   6 text 1.6 Attack Speed",
                "template=melee", "| core         | DATA    | always  | data:core", "| 10 Attack Damage",
                "| footer       | DATA    | always  | data:durability", "| 1261 / 1561",
                "minecraft:generic.attack_damage add_value 6.0 slot=mainhand", "  minecraft:damage\n"}) {
            assertTrue(txt.contains(s), s + " in\n" + txt);
        }

        // The JSON is checked through its own keys. The second original line keeps Sharpness's
        // translation key, the two original arrays have equal length, and the damage component
        // holds the stored 300.
        JsonObject json = JsonParser.parseString(Files.readString(kept.resolve(name.replace(".txt", ".json")))).getAsJsonObject();
        JsonArray lines = json.getAsJsonArray("originalLines");
        assertEquals("enchantment.minecraft.sharpness", lines.get(1).getAsJsonObject().getAsJsonObject("json").get("translate").getAsString());
        assertEquals(lines.size(), json.getAsJsonArray("originalGather").size());
        assertEquals("melee", json.get("template").getAsString());
        assertTrue(json.getAsJsonArray("assignment").toString().contains(
                "\"text\":\"10 Attack Damage\",\"section\":\"core\""), json.toString());
        assertEquals(-2.4, json.getAsJsonObject("attributeModifiers").getAsJsonArray("effective")
                .get(1).getAsJsonObject().get("amount").getAsDouble());
        JsonObject components = json.getAsJsonObject("components");
        assertEquals(300, components.get("minecraft:damage").getAsInt());
        assertEquals(3, components.getAsJsonObject("minecraft:enchantments").getAsJsonObject("levels").get("minecraft:unbreaking").getAsInt());
    }
}
