package com.selberio.statscope.core.classify;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Either;
import com.selberio.statscope.core.rules.RuleSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.junit.jupiter.api.Test;

class LineClassifierTest {

    private static LineClassifier classifier(String lineRules) {
        List<String> log = new ArrayList<>();
        RuleSet rules = new RuleSet.Builder()
                .add("t.json", JsonParser.parseString("{\"format\": 1, \"line_rules\": " + lineRules + "}"), log::add)
                .build();
        assertEquals(List.of(), log);
        return new LineClassifier(rules);
    }

    /** Each assignment as "origin section visibility rule order drop". */
    private static List<String> classify(LineClassifier c, Set<String> active, Component... lines) {
        List<Either<FormattedText, TooltipComponent>> in = new ArrayList<>();
        for (Component l : lines) in.add(Either.left(l));
        return c.classify(in, new LineClassifier.Context("melee", active)).stream()
                .map(a -> a.origin() + " " + a.section() + " " + a.visibility() + " " + a.ruleId() + " " + a.order()
                        + " " + a.drop())
                .toList();
    }

    @Test
    void keyRuleByPriorityThenOuterKeyStageThenFileOrder() {
        LineClassifier c = classifier("""
                [{"id": "nested", "match": {"key": "k.inner"}, "section": "core", "priority": 5},
                 {"id": "outer", "match": {"key_prefix": "k.outer"}, "section": "base", "priority": 5},
                 {"id": "outer_later", "match": {"key": "k.outer.a"}, "section": "base", "priority": 5},
                 {"id": "deep", "match": {"key": "k.deep"}, "section": "footer", "priority": 9}]
                """);
        // "nested" matches only the argument's key (stage 1) and comes first in the file; "outer" and
        // "outer_later" both match the outer key (stage 0): the outer stage wins, then the earlier rule
        assertEquals("outer", c.bestKeyRule(Component.translatable("k.outer.a", Component.translatable("k.inner"))).id());
        // a higher priority wins even when it matches a nested key only
        assertEquals("deep", c.bestKeyRule(Component.translatable("k.outer.b", Component.translatable("k.deep"))).id());
    }

    @Test
    void blockOpensOverFollowingLinesUntilBlankOrStyleRuleAndReplacedNeedsAnActiveSource() {
        LineClassifier c = classifier("""
                [{"id": "hdr", "match": {"key": "h.set"}, "section": "set_bonus", "visibility": "alt", "order": 7,
                  "block": {"keyed_visibility": "ctrl"}},
                 {"id": "gray", "match": {"style": {"color": "dark_gray"}}, "section": "advanced"},
                 {"id": "gone", "match": {"key": "x.gone"}, "section": "base", "drop": true, "replaced_by": "src:a",
                  "block": {}},
                 {"id": "swap", "match": {"key": "x.swap"}, "section": "base", "replaced_by": "src:a",
                  "block": {"section": "effects", "visibility": "no_alt"}}]
                """);
        assertEquals(List.of(
                "KEY SET_BONUS ALT hdr 7 null",
                // unset block fields fall back to the header; a keyed line without a rule gets keyed_visibility
                "BLOCK SET_BONUS ALT hdr/block 7 null",
                "BLOCK SET_BONUS CTRL hdr/block 7 null",
                "UNKNOWN OTHER ALWAYS blank 0 BLANK",
                "UNKNOWN OTHER ALWAYS other 0 null",
                // drop wins over an active replaced_by, and is not passed on to the block lines
                "KEY BASE ALWAYS gone 0 DROPPED",
                "BLOCK BASE ALWAYS gone/block 0 null",
                // a replaced header passes REPLACED on to its block lines; keyed_visibility falls back to
                // the block's visibility
                "KEY BASE ALWAYS swap 0 REPLACED",
                "BLOCK EFFECTS NO_ALT swap/block 0 REPLACED",
                "BLOCK EFFECTS NO_ALT swap/block 0 REPLACED",
                // a matching style rule ends the block
                "STYLE ADVANCED ALWAYS gray 0 null",
                "UNKNOWN OTHER ALWAYS other 0 null"),
                classify(c, Set.of("src:a"),
                        Component.translatable("h.set"), Component.literal("two pieces"),
                        Component.translatable("x.unruled"), Component.literal(""), Component.literal("after blank"),
                        Component.translatable("x.gone"), Component.literal("under gone"),
                        Component.translatable("x.swap"), Component.literal("under swap"),
                        Component.translatable("x.unruled"), Component.literal("id").withStyle(ChatFormatting.DARK_GRAY), Component.literal("after style")));
        // without the named source active nothing is replaced
        assertEquals(List.of("KEY BASE ALWAYS swap 0 null", "BLOCK EFFECTS NO_ALT swap/block 0 null"),
                classify(c, Set.of("src:b"), Component.translatable("x.swap"), Component.literal("under swap")));
    }
}
