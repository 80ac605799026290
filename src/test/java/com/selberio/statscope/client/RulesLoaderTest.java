/*
 * Checks that RulesLoader reads the shipped rule and style files through Main::listResources and
 * that files in the config folder are then applied over them. FMLPaths.CONFIGDIR points at a
 * temporary folder before each reload. The second reload, after a poe.json holding only a name and
 * a broken file are written, shows three things: the override's name is used, the style reports
 * hybrid(), and the broken file adds to the problem count while the style list stays the same.
 */
package com.selberio.statscope.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selberio.statscope.core.style.StyleOrder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesLoaderTest {

    @TempDir
    Path config;

    @Test
    void loadsShippedFilesThenConfigFiles() throws Exception {
        FMLPaths.CONFIGDIR.set(config);
        RulesLoader.reload(Main::listResources);
        assertEquals("1 rule files (10 line rules), 4 styles [diablo, hybrid, poe, vanilla_plus]", RulesLoader.summary());
        assertEquals(StyleOrder.BUILT_IN, RulesLoader.styleIds());
        assertEquals(2, RulesLoader.rules().coreStats("melee").size());
        assertNotNull(RulesLoader.rules().compare().partner("armor"));
        assertNotNull(RulesLoader.rules().rule("raritycore_tier"));

        Path styles = Files.createDirectories(config.resolve("statscope/styles"));
        Files.writeString(styles.resolve("poe.json"), "{\"format\": 1, \"name\": \"Mine\"}");
        Files.writeString(styles.resolve("broken.json"), "{ not json");
        RulesLoader.reload(Main::listResources);
        assertEquals("Mine", RulesLoader.style("poe").name());
        assertTrue(RulesLoader.style("poe").hybrid());
        assertTrue(RulesLoader.summary().endsWith("4 styles [diablo, hybrid, poe, vanilla_plus], 1 problems (see log)"),
                RulesLoader.summary());
    }
}
