/*
 * Checks that StyleDef.parse reads a text-view style and that a bad block falls back on its own,
 * logging one message for each fallback.
 */
package com.selberio.statscope.core.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selberio.statscope.core.model.SectionId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class StyleDefTest {

    @Test
    void parsesTextViewAndFallsBackPerBlock() {
        List<String> log = new ArrayList<>();
        StyleDef s = StyleDef.parse("s.json", JsonParser.parseString("""
                {"format": 1, "name": "Plain", "view": "text",
                 "core_stats": {"scale": 9},
                 "colors": {"text": "#123456"},
                 "sections": [{"id": "footer"}, {"id": "bogus"}]}
                """), log::add);
        assertEquals("Plain", s.name());
        assertFalse(s.hybrid());
        assertEquals(0x123456, s.colors().text().getValue());
        // A scale of 9 is not accepted, so the whole core_stats block takes its default and logs
        // "(default used)".
        assertEquals(StyleDef.CoreStats.DEFAULT, s.coreStats());
        // The unknown section id is skipped, which leaves footer first.
        assertEquals(SectionId.FOOTER, s.orderedSections().get(0).id());
        assertEquals(2, log.size(), log.toString());
        assertTrue(log.stream().anyMatch(m -> m.startsWith("s.json at core_stats: ") && m.endsWith("(default used)")), log.toString());
        assertTrue(log.stream().anyMatch(m -> m.startsWith("s.json at sections[1]: ") && m.endsWith("(entry skipped)")), log.toString());
    }
}
