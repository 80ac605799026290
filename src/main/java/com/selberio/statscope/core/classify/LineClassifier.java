/*
 * Assigns every tooltip element a section, origin, visibility and optional drop reason, producing
 * one Assignment per input index in order. classify walks the list once and carries a single open
 * block across iterations. Key rules (or component class rules for non-text elements) are tried
 * first, then a style rule that can end an open block, then block continuation, then a standalone
 * style rule, and finally OTHER. bestKeyRule, bestStyleRule and better decide which of several
 * matching rules wins.
 */
package com.selberio.statscope.core.classify;

import com.selberio.statscope.core.model.DropReason;
import com.selberio.statscope.core.model.Origin;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.rules.LineRule;
import com.selberio.statscope.core.rules.RuleSet;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jetbrains.annotations.Nullable;

/// Classifies each element of the pipeline list: key rule (with bounded tree match) overrides, then block rule with open
/// extent, then style rule, else OTHER.
public final class LineClassifier {

    /// Template context: which statscope/compat sources are active (e.g., for replaced_by decisions).
    public record Context(String template, Set<String> activeSources) {}

    /**
     * Index is the element's position in the input list; a null drop means the element is kept.
     */
    public record Assignment(int index, SectionId section, Origin origin, String ruleId, String source,
                             Visibility visibility, boolean join, int order, @Nullable DropReason drop) {
        public @Nullable DropReason drop() {
            return drop;
        }
    }

    /// A block open over following lines.
    private record OpenBlock(LineRule rule, SectionId section, Visibility visibility,
                             Visibility keyedVisibility, boolean replaced) {}

    /**
     * Stage and fileOrder exist only to break priority ties in better.
     */
    private record Candidate(LineRule rule, int stage, int fileOrder) {}

    private final RuleSet rules;

    public LineClassifier(RuleSet rules) {
        this.rules = rules;
    }

    /**
     * The block variable is the only state shared between iterations, so each branch that does not
     * continue the block must reset or replace it.
     */
    public List<Assignment> classify(List<Either<FormattedText, TooltipComponent>> elements, Context ctx) {
        List<Assignment> out = new ArrayList<>(elements.size());
        OpenBlock block = null;
        for (int i = 0; i < elements.size(); i++) {
            Either<FormattedText, TooltipComponent> e = elements.get(i);
            FormattedText text = e.left().orElse(null);
            TooltipComponent comp = e.right().orElse(null);

            // A blank text line always closes the open block and is marked with DropReason.BLANK.
            if (text != null && text.getString().isBlank()) {
                block = null;
                out.add(new Assignment(i, SectionId.OTHER, Origin.UNKNOWN, "blank", "?",
                        Visibility.ALWAYS, false, 0, DropReason.BLANK));
                continue;
            }

            // 1) Key rule — overrides an open block as well.
            LineRule kr = (text != null) ? bestKeyRule(text) : bestClassRule(comp);
            // A key rule match wins even inside an open block; it opens a new block only for text
            // lines whose rule declares one, otherwise it closes the current block.
            if (kr != null) {
                Assignment a = apply(i, kr, Origin.KEY, ctx);
                out.add(a);
                block = (kr.block().isPresent() && text != null) ? openBlock(kr, a) : null;
                continue;
            }

            // 2) A matching style rule ends the open block and classifies the line afresh.
            LineRule sr = (block != null && text != null) ? bestStyleRule(text) : null;
            // Style rules are checked here only while a block is open, so a matching styled line
            // ends the block instead of joining it.
            if (sr != null) {
                block = null;
                out.add(apply(i, sr, Origin.STYLE, ctx));
                continue;
            }

            // 3) Open block continues.
            if (block != null && text != null) {
                // Lines with translation keys get the block's keyed visibility, plain lines its normal visibility.
                var vis = Keys.allKeys(text).isEmpty() ? block.visibility : block.keyedVisibility;
                // For a header rule with id "x" the continued line gets rule id "x/block", and a
                // REPLACED header passes REPLACED to each line in its block.
                out.add(new Assignment(i, block.section, Origin.BLOCK, block.rule.id() + "/block",
                        block.rule.sourceOr("?"), vis, false, block.rule.order(),
                        block.replaced ? DropReason.REPLACED : null));
                continue;
            }
            // Reached for tooltip components, or for text with no open block, so a component line
            // also ends any block.
            block = null;

            // 4) Style rule, else OTHER.
            LineRule stRule = (text != null) ? bestStyleRule(text) : null;
            if (stRule != null) {
                out.add(apply(i, stRule, Origin.STYLE, ctx));
            } else {
                out.add(new Assignment(i, SectionId.OTHER, Origin.UNKNOWN, "other", "?", Visibility.ALWAYS, false, 0, null));
            }
        }
        return out;
    }

    /**
     * Fallbacks chain: an absent block section or visibility uses the header's, and an absent
     * keyed visibility uses the block's resolved visibility.
     */
    private static OpenBlock openBlock(LineRule rule, Assignment header) {
        LineRule.Block b = rule.block().orElseThrow();
        Visibility vis = b.visibility().orElse(header.visibility());
        return new OpenBlock(rule, b.section().orElse(header.section()), vis,
                b.keyedVisibility().orElse(vis), header.drop() == DropReason.REPLACED);
    }

    /**
     * DROPPED takes precedence over REPLACED, and REPLACED applies only when the rule's replacedBy
     * source is in the context's active sources; a rule without a section for this template lands
     * in OTHER.
     */
    private Assignment apply(int i, LineRule r, Origin origin, Context ctx) {
        SectionId section = r.sectionFor(ctx.template());
        if (section == null) section = SectionId.OTHER;
        DropReason drop = null;
        if (r.drop()) drop = DropReason.DROPPED;
        else if (r.replacedBy().isPresent() && ctx.activeSources().contains(r.replacedBy().get())) drop = DropReason.REPLACED;
        return new Assignment(i, section, origin, r.id(), r.sourceOr("?"), r.visibility(), r.join(), r.order(), drop);
    }

    /// Key rule match in stages: 0 = outer key (or no plain key condition), 1 = anywhere in the tree.
    /// Best by priority, then stage, then file order.
    public @Nullable LineRule bestKeyRule(FormattedText text) {
        String outer = Keys.outerKey(text);
        List<String> all = null;
        Candidate best = null;
        List<LineRule> list = rules.lineRules();
        for (int n = 0; n < list.size(); n++) {
            LineRule r = list.get(n);
            LineRule.Match m = r.match();
            // Rules without any key condition, or whose outer-key condition rejects the outer key,
            // are never candidates.
            if (!m.hasKeyCondition() || !m.outerMatches(outer)) continue;
            int stage = -1;
            boolean plainKeys = m.key().isPresent() || m.keyPrefix().isPresent() || m.keyPattern().isPresent();
            if (!plainKeys) {
                stage = 0; // no plain key condition
            } else if (m.scope() != LineRule.Scope.TREE && outer != null && m.keyMatches(outer)) {
                stage = 0;
            } else if (m.scope() != LineRule.Scope.OUTER) {
                if (all == null) all = Keys.allKeys(text);
                for (String k : all) if (m.keyMatches(k)) { stage = 1; break; }
            }
            // A negative stage means no key in the allowed scope matched.
            if (stage < 0) continue;
            if (!extraConditions(m, text)) continue;
            Candidate c = new Candidate(r, stage, n);
            if (best == null || better(c, best)) best = c;
        }
        return best == null ? null : best.rule;
    }

    /**
     * Matches the component's fully qualified runtime class name; on equal priority the earlier
     * rule is kept because the comparison is strict.
     */
    public @Nullable LineRule bestClassRule(@Nullable TooltipComponent comp) {
        if (comp == null) return null;
        String cls = comp.getClass().getName();
        LineRule best = null;
        for (LineRule r : rules.lineRules()) {
            if (!r.match().componentClass().isPresent() || !r.match().componentClass().get().equals(cls)) continue;
            if (best == null || r.priority() > best.priority()) best = r;
        }
        return best;
    }

    /// Bound style rule with style conditions; priority, then file order.
    public @Nullable LineRule bestStyleRule(FormattedText t) {
        LineRule best = null;
        for (LineRule r : rules.styleRules()) {
            if (!extraConditions(r.match(), t)) continue;
            // Strict greater-than keeps the first rule in file order when priorities tie.
            if (best == null || r.priority() > best.priority()) best = r;
        }
        return best;
    }

    /**
     * Example: two rules of priority 5 at stages 0 and 1 pick stage 0; if the stages are also
     * equal, the lower list index n wins.
     */
    private static boolean better(Candidate a, Candidate b) {
        if (a.rule.priority() != b.rule.priority()) return a.rule.priority() > b.rule.priority();
        if (a.stage != b.stage) return a.stage < b.stage;
        return a.fileOrder < b.fileOrder;
    }

    private static boolean extraConditions(LineRule.Match m, FormattedText t) {
        // find() accepts a match anywhere in the flattened string, not only a full-string match.
        if (m.literalPattern().isPresent() && !m.literalPattern().get().matcher(t.getString()).find()) return false;
        if (m.style().isPresent()) {
            LineRule.StyleMatch sm = m.style().get();
            // The style condition holds if any node in the component tree satisfies it, not only
            // the root.
            return Keys.anyStyle(t, s -> styleMatches(sm, s));
        }
        return true;
    }

    private static boolean styleMatches(LineRule.StyleMatch sm, Style s) {
        // Each absent field acts as a wildcard; a present color never equals a style whose color
        // is null.
        if (sm.color().isPresent() && !sm.color().get().equals(s.getColor())) return false;
        if (sm.font().isPresent() && !sm.font().get().equals(s.getFont())) return false;
        if (sm.bold().isPresent() && sm.bold().get() != s.isBold()) return false;
        return sm.italic().isEmpty() || sm.italic().get() == s.isItalic();
    }
}
