/*
 * Turns a TooltipModel into the rows of a tooltip panel, following a StyleDef. Lines are first
 * kept or dropped by their drop flag, the control-hint setting and the held alt/ctrl keys, grouped
 * by section and sorted by order. Each visible section, in the style's order, then goes to a
 * section-specific method that emits rows, spacers, separators or pass-through components. Every
 * text row is built by wrapped and row, which measure cells with Measure, wrap bodies at wrapAt
 * less the indents, share one baseline across mixed scales and track the widest row. Per-build
 * state lives in the instance, so build makes a fresh one per pass and runs a second pass at most
 * once when wrapping met a wider unwrapped row.
 */
package com.selberio.statscope.core.view.hybrid;

import com.selberio.statscope.core.classify.Keys;
import com.selberio.statscope.core.compare.CompareResult;
import com.selberio.statscope.core.compare.CompareText;
import com.selberio.statscope.core.compare.CompareView;
import com.selberio.statscope.core.compare.Numbers;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.text.Glyphs;
import com.selberio.statscope.core.text.Texts;
import com.selberio.statscope.core.view.DebugInfo;
import com.selberio.statscope.core.view.Headings;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Instances are made only inside build. Fields set in the constructor come from the style and
 * options, while the non-final fields gather state during a single pass and are never reset for
 * reuse.
 */
public final class HybridView {

    /* glyph ascent in gui pixels, and the nominal (scale 1) text height */
    private static final float ASCENT = 7f;
    /**
     * Rows use this as the unscaled text height: a cell at scale 0.75 counts as 6.75 px tall, and
     * a row with no text or item cells falls back to 9.
     */
    private static final int TEXT_HEIGHT = 9;

    /**
     * Row align values are plain strings; "right" is written inline in align(), and anything
     * unrecognised there becomes LEFT.
     */
    private static final String CENTER = "center";
    private static final String LEFT = "left";

    /** gap between section text and the right-hand compare marker. */
    private static final int RIGHT_GAP = 6;

    /** layout options per refresh: the held modifiers, header width, gui scale. */
    public record Options(
        boolean alt,
        boolean ctrl,
        @Nullable Component keyHint,
        int headerWidth,
        double guiScale,
        @Nullable CompareView compare,
        @Nullable DebugInfo debug,
        boolean header,
        int headerInset
    ) {
        /** without compare, debug or a header lane. */
        public Options(boolean alt, boolean ctrl, @Nullable Component keyHint, int headerWidth, double guiScale) {
            // With header false, tierInHeader is false, so a split tier never moves into the
            // header and its place is recorded as "renderer".
            this(alt, ctrl, keyHint, headerWidth, guiScale, null, null, false, 0);
        }

        /** no debug sources. */
        public Options(boolean alt, boolean ctrl, @Nullable Component keyHint, int headerWidth, double guiScale,
                       @Nullable CompareView compare) {
            this(alt, ctrl, keyHint, headerWidth, guiScale, compare, null, false, 0);
        }

        /** without a header lane. */
        public Options(boolean alt, boolean ctrl, @Nullable Component keyHint, int headerWidth, double guiScale,
                       @Nullable CompareView compare, @Nullable DebugInfo debug) {
            this(alt, ctrl, keyHint, headerWidth, guiScale, compare, debug, false, 0);
        }
    }

    /**
     * build only ever adds Either.right values: a HybridElement for its own rows or the model's
     * foreign TooltipComponent, in display order. layout is the same object every element was
     * built with, and its width is set only at the end of the pass.
     */
    public record Result(List<Either<FormattedText, TooltipComponent>> elements, HybridLayout layout) {
    }

    /**
     * The style drives every colour, scale, bullet and mode choice below; Measure m supplies every
     * text width and the plain wrapping.
     */
    private final StyleDef style;
    private final Options opt;
    private final Measure m;

    /* per-build state */
    private final HybridLayout layout = new HybridLayout();
    /**
     * The style's line height; row() adds its excess over TEXT_HEIGHT as spacing under each row,
     * scaled down for shrunken rows.
     */
    private final int lh;
    /**
     * The reduced scale for secondary text, snapped to the GUI scale once per instance and reused
     * by every small row and compare marker.
     */
    private final float small;
    /**
     * Width of the fixed icon column for left-aligned rows; at 0 or below, iconPrefix falls back
     * to inline icons.
     */
    private final int iconCol;
    /* the wrap width for the whole pass ; on a second pass, the widest line seen unwrapped. */
    private int wrapAt;
    /**
     * Set by wrapped() whenever a body is split over several rows; build reads it to decide on the
     * second pass.
     */
    private boolean wrappedAny;
    /**
     * The greatest natural width of any non-empty row built this pass, wrapped parts included, as
     * updated in row().
     */
    private int widestUnwrapped;
    /* the active section's own indent : the base of every row the section lays. */
    private int secIndent;
    /** the compare view; null when it is off. */
    private final @Nullable CompareView cv;
    /**
     * Null whenever cv is null; markOf, lostRows, setChange and setChanges all return early or
     * return null on null.
     */
    private final @Nullable CompareResult cmp;
    /** whether compare marks show in every section, not just core. */
    private final boolean cmpAll;
    /**
     * Only the style's wish; type() still needs a split type line that has a tier before the tier
     * actually goes into the header.
     */
    private final boolean tierInHeader;
    /** the header's width : the tier's, plus the header inset. */
    private int headerLineWidth;
    /** where the tier went : head, style or renderer. */
    private @Nullable String tierPlace;

    /**
     * wrapAt is not set here; build assigns it before calling build(model), and every width test
     * reads it.
     */
    private HybridView(StyleDef style, Options opt, Measure m) {
        this.style = style;
        this.opt = opt;
        this.m = m;
        this.lh = style.layout().lineHeight();
        this.small = style.layout().snap(style.layout().smallScale(), opt.guiScale());
        this.iconCol = style.layout().iconColumn();
        // A view whose mode is OFF is dropped here, so later code only has to test cv or cmp for
        // null.
        this.cv = opt.compare() != null && opt.compare().mode() != CompareView.Mode.OFF ? opt.compare() : null;
        this.cmp = cv != null ? cv.result() : null;
        this.cmpAll = cv != null && cv.allSections();
        this.tierInHeader = opt.header() && style.rarity().inHeader();
    }

    /**
     * Entry point: lays the model out once and, if needed, once more at a wider wrap width,
     * returning that pass's Result.
     */
    public static Result build(TooltipModel model, StyleDef style, Options opt, Measure m) {
        HybridView first = new HybridView(style, opt, m);
        // The wrap width never falls below the header width: with a style wrap of 160 and a header
        // 190 wide, bodies wrap at 190.
        first.wrapAt = Math.max(style.layout().wrapWidth(), opt.headerWidth);
        Result r = first.build(model);
        /* when a line had to wrap while some unwrapped line is wider anyway, the panel is that
           wide regardless : the same model is laid out again at that width, once. */
        if (first.wrappedAny && first.widestUnwrapped > first.wrapAt) {
            // A new instance is needed because layout, headerLineWidth, tierPlace and the wrap
            // flags would otherwise carry over from the first pass.
            HybridView second = new HybridView(style, opt, m);
            second.wrapAt = first.widestUnwrapped;
            // The second result is returned even if it wraps again; no third pass is run. Example:
            // first pass wrapAt 200, a line wrapped and the widest unwrapped row is 240, so the
            // model is laid out again at 240.
            return second.build(model);
        }
        return r;
    }

    /**
     * One full pass: filter and bucket lines, render each section, join sections with separators
     * or gaps, then size the panel.
     */
    private Result build(TooltipModel model) {
        Map<SectionId, List<TooltipLine>> all = new EnumMap<>(SectionId.class);
        Map<SectionId, List<TooltipLine>> shown = new EnumMap<>(SectionId.class);
        for (TooltipLine l : model.lines()) {
            // Lines the rules dropped never reach a section; they show only in the debug card
            // built by debugDropped.
            if (l.drop() != null) {
                continue;
            }
            // Control-hint lines are recognised by their rule id prefix and removed entirely when
            // the footer hides them.
            if (!style.footer().controlHints() && l.ruleId().startsWith("control_hint")) {
                continue;
            }
            // The style decides the section of each line, and the EnumMap bucket keeps the lines
            // in model order at this point.
            all.computeIfAbsent(style.sectionOf(l), k -> new ArrayList<>()).add(l);
        }
        for (var en : all.entrySet()) {
            List<TooltipLine> list = new ArrayList<>();
            for (TooltipLine l : en.getValue()) {
                // Visibility is judged against the section's complete, unfiltered list, so a line
                // hidden behind alt still counts for its neighbours.
                Visibility v = effectiveVisibility(l, en.getValue());
                if (v.shown(opt.alt, opt.ctrl)) {
                    // The original line object is kept when its visibility stands; identity
                    // matters later, for the heading-line removal by == and the IdentityHashMap in
                    // sockets.
                    list.add(v == l.visibility() ? l : l.withVisibility(v));
                }
            }
            // Sorted by the line's order only after filtering, so each section renders in rule
            // order, not model order.
            list.sort(Comparator.comparingInt(TooltipLine::order));
            // Sections with nothing visible are left out of the map; later lookups fall back to an
            // empty list.
            if (!list.isEmpty()) {
                shown.put(en.getKey(), list);
            }
        }
        /* the slot is already named elsewhere : its own lines go. */
        if (slotNamedByHeading(shown) || slotNamedByTypeLine(shown)) {
            for (List<TooltipLine> list : shown.values()) {
                list.removeIf(l -> style.typeLine().slotRules().contains(l.ruleId()));
            }
            shown.values().removeIf(List::isEmpty);
        }

        // Holds HybridElement rows, spacers and separators plus foreign TooltipComponents; the
        // sizing loop ignores any other object.
        List<Object> out = new ArrayList<>(); /* rows, separators, foreign comps */
        // MIN_VALUE means no section has been emitted yet, so neither a separator nor a gap comes
        // before the first one.
        int lastGroup = Integer.MIN_VALUE;
        // The last heading text and its group; a repeated heading is shown again only when the
        // group changes.
        @Nullable String lastHeading = null;
        int lastHeadingGroup = Integer.MIN_VALUE;
        for (StyleDef.SectionStyle ss : style.orderedSections()) {
            // A hidden section is skipped whole, including its compare lost rows and debug rows.
            if (!ss.visible()) {
                continue;
            }
            List<TooltipLine> lines = shown.getOrDefault(ss.id(), List.of());
            /* a section's own heading line yields its title : never its content. */
            @Nullable
            TooltipLine headLine = null;
            // The heading line is the text line whose rule id matches headingRule; the loop does
            // not stop, so when several match, the last one wins.
            if (ss.heading() && !ss.headingRule().isEmpty()) {
                for (TooltipLine l : lines) {
                    if (ss.headingRule().equals(l.ruleId()) && l.isText()) {
                        headLine = l;
                    }
                }
                if (headLine != null) {
                    TooltipLine hl = headLine;
                    // The list is copied before removal because the shown map still holds the
                    // original, which debug rows read later.
                    lines = new ArrayList<>(lines);
                    lines.removeIf(t -> t == hl);
                }
            }
            List<Object> sec = new ArrayList<>();
            // secIndent must be set before the section method runs, since wrapped() and row() add
            // it to every row laid in this section.
            String align = align(ss);
            secIndent = ss.indent();
            switch (ss.id()) {
                case TYPE -> {
                    // The TYPE section also carries the compare header, placed after the type
                    // rows.
                    type(lines, align, sec);
                    compareHeader(align, sec);
                }
                case CORE -> core(lines, align, sec);
                case STATUS -> status(lines, align, sec);
                case FOOTER -> footer(lines, align, sec);
                case SOCKETS -> {
                    String d = style.sockets().display();
                    // Only the "symbols" and "list" socket displays get the socket layout; any
                    // other value renders sockets as generic lines.
                    if ("symbols".equals(d) || "list".equals(d)) {
                        sockets(lines, align, sec);
                    } else {
                        generic(ss.id(), lines, align, sec);
                    }
                }
                default -> generic(ss.id(), lines, align, sec);
            }
            /* compare : what this section loses ; the footer places its own at its end. */
            if (cmpAll && ss.id() == SectionId.SET_BONUS) {
                setChanges(lostAlign(align), sec);
            }
            // Lost rows follow every section's own rows except the footer's, which footer() places
            // before its key hint.
            if (cmpAll && ss.id() != SectionId.FOOTER) {
                lostRows(ss.id(), lostAlign(align), sec);
            }
            /* a section holding only its heading line shows that line as its content. */
            if (headLine != null && sec.isEmpty()) {
                String t = Headings.fromLine(ss, headLine).getString()
                    .replaceFirst("\\s*:\\s*$", "");
                // This row is built before secIndent resets, so it, and the debug rows below it,
                // keep the section's indent.
                sec.add(row(List.of(text(Component.literal(t)
                    .withStyle(Style.EMPTY.withColor(style.hybridColors().status())), 1f)), align, 0, false));
                // Cleared so the heading-only section is not treated as having a heading line;
                // lastHeading is not updated on this path.
                headLine = null;
                if (opt.debug() != null) {
                    // Debug rows list the full shown input, heading line included, since lines had
                    // that line removed.
                    debugRows(ss.id(), shown.getOrDefault(ss.id(), lines), sec);
                }
                int group = style.groupOf(ss.id());
                // The same joining rule as for ordinary sections: a separator when the group
                // changes, otherwise a gap spacer of sectionGap if it is above 0.
                if (lastGroup != Integer.MIN_VALUE) {
                    if (group != lastGroup) separator(out);
                    else if (style.layout().sectionGap() > 0) {
                        out.add(new HybridElement.Spacer(style.layout().sectionGap(), layout));
                    }
                }
                lastGroup = group;
                out.addAll(sec);
                // Reset before moving on, so rows built outside any section, such as the
                // dropped-lines card, start at indent 0.
                secIndent = 0;
                continue;
            }
            // Reset before the heading and debug rows are built, so those rows sit at indent 0
            // while the section's content rows keep its indent.
            secIndent = 0;
            // A section that produced no rows adds nothing at all: no heading, no separator, no
            // gap.
            if (sec.isEmpty() && headLine == null) {
                continue;
            }
            int group = style.groupOf(ss.id());
            if (ss.heading()) {
                // With a heading line, the heading comes from that line; otherwise Headings
                // composes it from the section's remaining lines.
                Component h = headLine != null
                    ? Headings.fromLine(ss, headLine)
                    : Headings.text(ss, lines);
                /* a heading sits once over one group ; the sections of another wear their own. */
                String hs = h.getString();
                // Example: two sections of group 2 both headed "Stats" show the heading once, over
                // the first; a later group-3 section with the same text shows it again.
                if (!hs.equals(lastHeading) || group != lastHeadingGroup) {
                    sec.add(0, row(List.of(text(Component.empty().append(h)
                        .withStyle(Style.EMPTY.withColor(style.colors().heading())), 1f)), align, 0, false));
                    lastHeading = hs;
                    lastHeadingGroup = group;
                }
            }
            // Debug rows are appended after the section's content and heading, inside the same
            // block, so they share its separator.
            if (opt.debug() != null) {
                /* the report names every input, its own heading line included. */
                debugRows(ss.id(), headLine != null ? shown.getOrDefault(ss.id(), lines) : lines, sec);
            }
            // Separators and gaps go into out before the block, so they sit between sections and
            // never after the last one.
            if (lastGroup != Integer.MIN_VALUE) {
                if (group != lastGroup) {
                    separator(out);
                } else if (style.layout().sectionGap() > 0) {
                    out.add(new HybridElement.Spacer(style.layout().sectionGap(), layout));
                }
            }
            lastGroup = group;
            out.addAll(sec);
        }

        // The dropped-lines card comes after every section, behind a separator of its own.
        if (opt.debug() != null) {
            debugDropped(model, out);
        }

        /* width : the widest row or component, at least the header and the minimum width. */
        int width = Math.max(Math.max(opt.headerWidth, headerLineWidth), style.layout().minWidth());
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>(out.size());
        for (Object o : out) {
            // Rows report their natural width, indents and right cells included; foreign
            // components are measured by Measure.
            if (o instanceof HybridElement he) {
                width = Math.max(width, he.naturalWidth());
                elements.add(Either.right(he));
            } else if (o instanceof TooltipComponent tc) {
                width = Math.max(width, m.width(tc));
                elements.add(Either.right(tc));
            }
        }
        // Rows and separators were built holding this same layout object; its width is set only
        // here, once every element is known.
        layout.width(width);
        return new Result(elements, layout);
    }

    /** whether the shown type line names the slot. */
    private boolean slotNamedByTypeLine(Map<SectionId, List<TooltipLine>> shown) {
        StyleDef.SectionStyle ss = style.section(SectionId.TYPE);
        if (ss != null && !ss.visible()) {
            return false;
        }
        for (TooltipLine l : shown.getOrDefault(SectionId.TYPE, List.of())) {
            if (l.payload() instanceof Payload.Type t && t.slotShown()) {
                return true;
            }
        }
        return false;
    }

    private boolean slotNamedByHeading(Map<SectionId, List<TooltipLine>> shown) {
        // Only applies when the type line does not show the slot itself and there are slot rules
        // that could be removed.
        if (style.typeLine().slot() || style.typeLine().slotRules().isEmpty()) {
            return false;
        }
        // CORE and BASE count only when their style exists, is visible and has a heading; a shown
        // line there with an attribute means the heading names the slot.
        for (SectionId id : List.of(SectionId.CORE, SectionId.BASE)) {
            StyleDef.SectionStyle ss = style.section(id);
            if (ss == null || !ss.visible() || !ss.heading()) {
                continue;
            }
            for (TooltipLine l : shown.getOrDefault(id, List.of())) {
                if (l.attribute() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lays out the status section: plain text lines as name/value properties, with the power
     * factor number appended to the power level line.
     */
    private void status(List<TooltipLine> lines, String align, List<Object> out) {
        /* the power factor has no line of its own : its number rides the power level line. */
        @Nullable Component factor = null;
        for (TooltipLine l : lines) {
            // If several factor paragraphs exist, the last one read is used.
            if (l.payload() instanceof Payload.Paragraph p && p.kind().equals("power_factor")) {
                factor = p.body();
            }
        }
        boolean placed = false;
        for (TooltipLine l : lines) {
            if (l.payload() instanceof Payload.Paragraph p && p.kind().equals("power_factor")) {
                continue;                      /* the number read above */
            }
            // Non-accent text lines are recoloured as properties; accent lines and non-text lines
            // go through plain, with accents at LEFT.
            if (l.isText() && !accent(l)) {
                MutableComponent c = property(l.text());
                // The factor number follows the power level line, after a space, in the accent
                // colour.
                if (factor != null && "dungeon_difficulty_power_level".equals(l.ruleId())) {
                    c.append(Component.literal(" ").append(factor)
                        .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())));
                    placed = true;
                }
                // Compare marks show on the right only when marks are enabled for every section.
                wrapped(List.of(), c, List.of(), align, 0, false, 1f,
                    cmpAll ? right(l) : List.of(), out);
            } else {
                plain(l, accent(l) ? LEFT : align, out);
            }
        }
        /* a factor with no power line to stand on keeps its number's own row. */
        if (factor != null && !placed) {
            out.add(row(List.of(text(Component.empty().append(factor)
                .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())), small)), align, 0, false));
        }
    }

    /**
     * Maps the section's align to the row align strings; any value other than CENTER or RIGHT lays
     * out left.
     */
    private static String align(StyleDef.SectionStyle ss) {
        return switch (ss.align()) {
            case CENTER -> CENTER;
            case RIGHT -> "right";
            default -> LEFT;
        };
    }

    /* the spell engine access line moves to alt when its section already lists spells. */
    private static Visibility effectiveVisibility(TooltipLine l, List<TooltipLine> section) {
        // Applies only to a spells-section line with this rule id that is always shown; the test
        // looks for any Spell payload in the unfiltered section list.
        if (l.section() == SectionId.SPELLS && "spell_engine_access".equals(l.ruleId())
            && l.visibility() == Visibility.ALWAYS) {
            for (TooltipLine o : section) {
                if (o.payload() instanceof Payload.Spell) {
                    return Visibility.ALT;
                }
            }
        }
        return l.visibility();
    }

    /**
     * Lays out the type section: the type words and join lines on one line, the status lines in
     * the style's mode, the power factor, then the rest as plain lines. It also records where the
     * tier went and the header width when the tier moves into the header.
     */
    private void type(List<TooltipLine> lines, String align, List<Object> out) {
        TooltipLine head = null;
        List<TooltipLine> joins = new ArrayList<>();
        List<TooltipLine> status = new ArrayList<>();
        List<TooltipLine> rest = new ArrayList<>();
        @Nullable Component factor = null;
        for (TooltipLine l : lines) {
            // The factor paragraph is held back here and appended to the status text or a power
            // level line below.
            if (l.payload() instanceof Payload.Paragraph p && p.kind().equals("power_factor")) {
                factor = p.body();
                continue;
            }
            // Only the first Type payload becomes the head; a later Type line is sorted by the
            // join, status and rest tests like any other line.
            if (head == null && l.payload() instanceof Payload.Type) {
                head = l;
            } else if (l.join() && l.isText() && !accent(l)) {
                joins.add(l);
            } else if (l.isText() && !accent(l) && style.typeLine().statusRules().contains(l.ruleId())) {
                status.add(l);
            } else {
                rest.add(l);
            }
        }
        // The cast holds because head is chosen only by the instanceof test above.
        @Nullable Payload.Type t = head != null ? (Payload.Type) head.payload() : null;
        /* the tier moves into the header when the style asks for it and the type line splits it off. */
        boolean inHead = tierInHeader && t != null && t.split() && t.tier() != null;
        if (t != null && t.tier() != null) {
            // debugRows reports this place for the TYPE section: "head", "style" when a header
            // exists but the tier stays in the line, or "renderer" otherwise.
            tierPlace = inHead ? "head" : opt.header() ? "style" : "renderer";
        }
        if (inHead) {
            // The tier header needs its own width plus the inset. For example, a tier 39 px wide
            // with an inset of 4 needs 43.
            layout.header(t.tier(), style.rarity().align());
            /* the header needs the tier's own width plus its inset. */
            headerLineWidth = m.width(t.tier()) + opt.headerInset();
        }
        // The style picks the status mode, which may differ with the tier in the header; "inline",
        // "right" and "lines" are handled, and any other value gives one small joined row.
        String mode = style.typeLine().status(inHead);
        boolean statusDone = false;
        /* whether some line already carries the power factor. */
        boolean factorPlaced = false;
        /* the type words and the joined lines share one line. */
        MutableComponent line = Component.empty();
        boolean any = false;
        // A split type line shows only the rest-in-header text when the tier went to the header;
        // otherwise the tier and the rest, joined by a dot in the type colour.
        if (t != null && t.split()) {
            if (inHead) {
                if (t.restInHeaderColor() != null) {
                    line.append(t.restInHeaderColor());
                    any = true;
                }
            } else {
                if (t.tier() != null) {
                    line.append(t.tier());
                    any = true;
                }
                if (t.rest() != null) {
                    if (any) {
                        line.append(Component.literal(" · ")
                            .withStyle(Style.EMPTY.withColor(
                                t.color() != null ? t.color() : style.hybridColors().type())));
                    }
                    line.append(t.rest());
                    any = true;
                }
            }
        } else if (t != null) {
            line.append(t.main());
            if (t.stars() != null) {
                line.append(" ").append(t.stars());
            }
            any = true;
        }
        // Join lines continue the same line after a dim dot, recoloured to the status colour.
        for (TooltipLine j : joins) {
            if (any) line.append(Component.literal(" · ").withStyle(dim()));
            line.append(Texts.recolor(j.text(), style.hybridColors().status()));
            any = true;
        }
        List<HybridElement.Cell> right = List.of();
        // Inline mode tries the type words and status on one line. Example: wrapAt 200, secIndent
        // 4 and a combined width of 210 exceed 196, so the type words go out alone and the status
        // starts the next line.
        if (!status.isEmpty() && "inline".equals(mode)) {
            /* status text that doesn't fit after the type words goes on a line of its own. */
            MutableComponent st = statusText(status, factor);
            MutableComponent full = line.copy();
            if (any) full.append(Component.literal(" · ").withStyle(dim()));
            full.append(st);
            if (any && m.width(full) > wrapAt - secIndent) {
                wrapped(List.of(), line, List.of(), align, 0, false, 1f, List.of(), out);
                line = st;
            } else {
                line = full;
            }
            any = true;
            factorPlaced = true;
            statusDone = true;
        } else if (!status.isEmpty() && "right".equals(mode) && any) {
            right = List.of(text(statusText(status, factor), small));
            factorPlaced = true;
            statusDone = true;
        }
        // Emits the type row, or the status line left over from inline mode, with any right-hand
        // status cell.
        if (any) {
            wrapped(List.of(), line, List.of(), align, 0, false, 1f, right, out);
        }
        // Status not yet placed: in "lines" mode each status line gets its own property row,
        // otherwise all go on one small row joined by dots.
        if (!statusDone && !status.isEmpty()) {
            if ("lines".equals(mode)) {
                for (TooltipLine s : status) {
                    MutableComponent c = property(s.text());
                    if (factor != null && "dungeon_difficulty_power_level".equals(s.ruleId())) {
                        c.append(Component.literal(" ").append(factor)
                            .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())));
                        factorPlaced = true;
                    }
                    wrapped(List.of(), c, List.of(), align, 0, false, 1f,
                        cmpAll ? right(s) : List.of(), out);
                }
            } else {
                wrapped(List.of(), statusText(status, factor), List.of(), align, 0, false, small, out);
                /* the factor was only placed if a power level line carried it. */
                factorPlaced = factor != null && hasPowerLevel(status);
            }
        }
        // A factor nothing carried gets a small accent row of its own.
        if (factor != null && !factorPlaced) {
            out.add(row(List.of(text(Component.empty().append(factor)
                .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())), small)), align, 0, false));
        }
        // Everything else keeps its line, with accent lines aligned left.
        for (TooltipLine l : rest) {
            plain(l, accent(l) ? LEFT : align, out);
        }
    }

    /**
     * True when any status line has the power level rule id, which is the line statusText appends
     * the factor to.
     */
    private static boolean hasPowerLevel(List<TooltipLine> status) {
        for (TooltipLine s : status) {
            if ("dungeon_difficulty_power_level".equals(s.ruleId())) {
                return true;
            }
        }
        return false;
    }

    /* the status lines joined with dots ; the power number follows the power level line. */
    private MutableComponent statusText(List<TooltipLine> status, @Nullable Component factor) {
        MutableComponent c = Component.empty();
        for (int i = 0; i < status.size(); i++) {
            if (i > 0) c.append(Component.literal(" · ").withStyle(dim()));
            c.append(Texts.recolor(status.get(i).text(), style.hybridColors().status()));
            CompareResult.Mark mk = cmpAll ? markOf(status.get(i)) : null;
            if (mk != null) {
                c.append(" ").append(markText(mk));
            }
            if (factor != null && "dungeon_difficulty_power_level".equals(status.get(i).ruleId())) {
                c.append(Component.literal(" ").append(factor)
                    .withStyle(Style.EMPTY.withColor(style.hybridColors().accent())));
            }
        }
        return c;
    }

    /** a "name: value" line, its name and value coloured apart ; anything else in the value colour. */
    private MutableComponent property(@Nullable Component text) {
        String s = text == null ? "" : text.getString();
        int i = s.indexOf(": ");
        if (i < 0) {
            return Component.empty().append(Texts.recolor(text == null ? Component.empty() : text,
                style.propertyColors().value()));
        }
        return Component.empty()
            .append(Component.literal(s.substring(0, i + 2))
                .withStyle(Style.EMPTY.withColor(style.propertyColors().name())))
            .append(Component.literal(s.substring(i + 2))
                .withStyle(Style.EMPTY.withColor(style.propertyColors().value())));
    }

    /**
     * Lays out the core stats: folded school groups when allowed, otherwise by the display mode
     * "large", "property" or a plain stat list, with accent breakdowns after.
     */
    private void core(List<TooltipLine> lines, String align, List<Object> out) {
        /* accent lines are breakdowns, laid out after the main stats. */
        List<TooltipLine> main = new ArrayList<>();
        List<TooltipLine> extra = new ArrayList<>();
        // Accent lines, those shown by alt or ctrl, are held back as breakdowns.
        for (TooltipLine l : lines) {
            (accent(l) ? extra : main).add(l);
        }
        String display = style.coreStats().display();
        boolean large = "large".equals(display);
        /* schools fold only without compare and without ctrl. */
        boolean mayFold = cv == null && !opt.ctrl;
        // When schools fold, the breakdowns follow the folded rows and the normal layout is
        // skipped.
        if (mayFold && foldSchools(main, display, align, out)) {
            for (TooltipLine l : extra) {
                plain(l, LEFT, out);
            }
            return;
        }
        // Large mode: the first main line stands alone at the core scale, and the other text stats
        // follow on one small row joined by dots.
        if (!main.isEmpty() && large) {
            /* the first stat stands large. */
            TooltipLine first = main.get(0);
            /* breakdowns of the same attribute follow it directly. */
            List<TooltipLine> firstExtra = new ArrayList<>();
            if (first.attribute() != null) {
                for (TooltipLine l : extra) {
                    if (first.attribute().equals(l.attribute())) {
                        firstExtra.add(l);
                    }
                }
                // Breakdowns that belong to the first stat move up behind it and are removed from
                // extra, so they are not printed twice.
                extra.removeAll(firstExtra);
            }
            if (first.payload() instanceof Payload.Stat s) {
                // The large scale is snapped to the GUI scale the same way as small.
                float big = style.layout().snap(style.coreStats().scale(), opt.guiScale());
                List<HybridElement.Cell> cells = new ArrayList<>();
                // The icon and its following space are drawn at the large scale, so the gap grows
                // with the value.
                if (style.coreStats().icons() && s.icon() >= 0) cells.add(text(icon(s.icon()), big));
                /* a space between icon and value. */
                if (style.coreStats().icons() && s.icon() >= 0) cells.add(text(Component.literal(" "), big));
                cells.add(text(s.value(), big));
                cells.add(text(Component.literal(" ").append(s.name()), 1f));
                if (s.star()) {
                    cells.add(text(star(), 1f));
                }
                // Core lines get marks whenever compare has a result, not only when marks show in
                // every section.
                CompareResult.Mark mk = markOf(first);
                if (mk != null) {
                    cells.add(text(Component.literal(" "), 1f));
                    cells.add(markCell(mk, 1f));
                }
                out.add(row(cells, align, 0, false));
            } else if (first.isText()) {
                plain(first, align, out);
            } else {
                foreign(first, out);
            }
            for (TooltipLine l : firstExtra) {
                plain(l, LEFT, out);
            }
            // Non-text main lines pass through as foreign components at once, so they land before
            // the joined row, which is emitted only after the loop.
            if (main.size() > 1) {
                MutableComponent c = Component.empty();
                boolean any = false;
                for (int i = 1; i < main.size(); i++) {
                    TooltipLine l = main.get(i);
                    if (!l.isText()) {
                        foreign(l, out);
                        continue;
                    }
                    if (any) c.append(Component.literal(" · ").withStyle(dim()));
                    any = true;
                    if (l.payload() instanceof Payload.Stat s) {
                        if (style.coreStats().icons() && s.icon() >= 0) {
                            c.append(icon(s.icon())).append(" ");
                        }
                        c.append(s.text());
                        if (s.star()) {
                            c.append(star());
                        }
                    } else {
                        // Non-stat text lines have a leading icon split off, so the icon can be
                        // shown or dropped by the style.
                        Texts.IconSplit sp = Texts.splitIcon(l.text());
                        if (style.coreStats().icons() && sp.icon() >= 0) {
                            c.append(icon(sp.icon())).append(" ");
                        }
                        c.append(sp.rest());
                    }
                    CompareResult.Mark mk = markOf(l);
                    if (mk != null) {
                        c.append(" ").append(markText(mk));
                    }
                }
                if (any) wrapped(List.of(), c, List.of(), align, 0, false, small, out);
            }
        } else if ("property".equals(display)) {
            for (TooltipLine l : main) {
                if (!l.isText()) {
                    foreign(l, out);
                    continue;
                }
                propertyStat(l, align, out);
                if (l.attribute() != null) {
                    for (Iterator<TooltipLine> it = extra.iterator(); it.hasNext(); ) {
                        TooltipLine x = it.next();
                        if (l.attribute().equals(x.attribute())) {
                            plain(x, LEFT, out);
                            it.remove();
                        }
                    }
                }
            }
        } else {
            // Any other display gives one stat row per line with no bullet.
            for (TooltipLine l : main) {
                stat(l, null, align, out);
            }
        }
        /* breakdowns stay readable aligned left. */
        for (TooltipLine l : extra) {
            plain(l, LEFT, out);
        }
    }

    /**
     * school stats sharing a group and value fold into one line, listing their schools.
     * false when nothing folds and the normal layout applies.
     */
    private boolean foldSchools(List<TooltipLine> main, String display, String align, List<Object> out) {
        // Folding needs at least two stats, and every main line must be a text school stat, or
        // nothing folds.
        if (main.size() < 2) {
            return false;
        }
        for (TooltipLine l : main) {
            if (!l.isText() || !(l.payload() instanceof Payload.Stat s) || s.school() == null) {
                return false;                          /* only school stats fold. */
            }
        }
        List<TooltipLine> sorted = new ArrayList<>(main);
        // Sorted by first shown number, largest first, by negating it. Example: "+12%" and "+8%"
        // put the 12 stat first; stats without a number count as 0.
        sorted.sort(Comparator.comparingDouble(l -> -shownValue((Payload.Stat) l.payload())));
        /* stats of a group merge where their values are equal. */
        List<List<Payload.Stat>> groups = new ArrayList<>();
        List<List<TooltipLine>> groupLines = new ArrayList<>();
        // A stat without a group never merges. A grouped stat joins the last earlier group whose
        // head has a non-null group and the same value text; group names are not compared.
        for (TooltipLine l : sorted) {
            Payload.Stat s = (Payload.Stat) l.payload();
            int found = -1;
            for (int i = 0; i < groups.size(); i++) {
                if (s.group() == null) break;
                Payload.Stat g = groups.get(i).get(0);
                if (g.group() != null && g.value().getString().equals(s.value().getString())) {
                    found = i;
                }
            }
            if (found >= 0) {
                groups.get(found).add(s);
                groupLines.get(found).add(l);
            } else {
                groups.add(new ArrayList<>(List.of(s)));
                groupLines.add(new ArrayList<>(List.of(l)));
            }
        }
        // Example: three stats giving three groups means nothing merged, so the caller lays them
        // out normally.
        if (groups.size() == main.size()) {
            return false;                  /* nothing merges ; the normal list reads better. */
        }
        boolean large = "large".equals(display);
        // Large mode: the first group leads large, either as a single stat or as the shared value
        // and group name, with its schools on a small row below.
        if (large) {
            List<Payload.Stat> top = groups.get(0);
            Payload.Stat s = top.get(0);
            float big = style.layout().snap(style.coreStats().scale(), opt.guiScale());
            List<HybridElement.Cell> cells = new ArrayList<>();
            if (top.size() == 1) {
                if (style.coreStats().icons() && s.icon() >= 0) {
                    cells.add(text(icon(s.icon()), big));
                    cells.add(text(Component.literal(" "), big));
                }
                cells.add(text(s.value(), big));
                cells.add(text(Component.literal(" ").append(s.name()), 1f));
            } else {
                /* the shared value and the group name lead ; the schools follow below. */
                cells.add(text(s.value(), big));
                cells.add(text(Component.literal(" ").append(s.group()), 1f));
            }
            out.add(row(cells, align, 0, false));
            if (top.size() > 1) {
                wrapped(List.of(), schoolList(top), List.of(), align, 0, false, small, out);
            }
            // Later single stats gather into one small row joined by dots; each multi-stat group
            // gets its own small group row.
            MutableComponent singles = Component.empty();
            boolean any = false;
            for (int i = 1; i < groups.size(); i++) {
                List<Payload.Stat> g = groups.get(i);
                if (g.size() == 1) {
                    if (any) singles.append(Component.literal(" · ").withStyle(dim()));
                    any = true;
                    Payload.Stat x = g.get(0);
                    if (style.coreStats().icons() && x.icon() >= 0) {
                        singles.append(icon(x.icon())).append(" ");
                    }
                    singles.append(x.text());
                    continue;
                }
                if (any) {
                    // Pending singles are flushed before a group row so the output keeps the
                    // sorted order.
                    wrapped(List.of(), singles, List.of(), align, 0, false, small, out);	/* pending singles go out before a group line */
                    singles = Component.empty();
                    any = false;
                }
                wrapped(List.of(), groupLine(g), List.of(), align, 0, false, small, out);
            }
            if (any) {
                wrapped(List.of(), singles, List.of(), align, 0, false, small, out);
            }
        } else {
            // Other modes: one row per single stat, and one group row per merged group at full
            // scale.
            for (int i = 0; i < groups.size(); i++) {
                List<Payload.Stat> g = groups.get(i);
                if (g.size() == 1) {
                    if ("property".equals(display)) {
                        propertyStat(groupLines.get(i).get(0), align, out);
                    } else {
                        stat(groupLines.get(i).get(0), null, align, out);
                    }
                } else {
                    Payload.Stat s = g.get(0);
                    if ("property".equals(display)) {
                        MutableComponent c = Component.empty();
                        c.append(Component.literal(s.group().getString() + ": ")
                            .withStyle(Style.EMPTY.withColor(style.propertyColors().name())));
                        // The improved highlight survives only when the value's own colour equals
                        // the style's improved colour; any other colour becomes the property value
                        // colour.
                        TextColor vc = style.colors().improved().equals(s.value().getStyle().getColor())
                            ? style.colors().improved() : style.propertyColors().value();
                        c.append(Component.literal(s.value().getString()).withStyle(Style.EMPTY.withColor(vc)));
                        wrapped(List.of(), c, List.of(), align, 0, false, 1f, out);
                        // In property mode, the schools go on a row under the "group: value" row.
                        wrapped(List.of(), schoolList(g), List.of(), align, 0, false, 1f, out);
                    } else {
                        wrapped(List.of(), groupLine(g), List.of(), align, 0, false, 1f, out);
                    }
                }
            }
        }
        return true;
    }

    /** the first number shown in the value, for sorting ; 0 without one. */
    private static double shownValue(Payload.Stat s) {
        // Only the first number in the displayed value counts; null from Numbers.first gives 0.
        Numbers.Shown n = Numbers.first(s.value().getString());
        return n == null ? 0.0 : n.value();
    }

    /** the schools of a group, '·' between. */
    private MutableComponent schoolList(List<Payload.Stat> g) {
        MutableComponent c = Component.empty();
        for (int i = 0; i < g.size(); i++) {
            Payload.Stat s = g.get(i);
            if (i > 0) c.append(Component.literal(" · ").withStyle(dim()));
            if (style.coreStats().icons() && s.icon() >= 0) {
                c.append(icon(s.icon()));
            }
            c.append(s.school());
        }
        return c;
    }

    /** a group line : the shared value, the group name, then its schools. */
    private MutableComponent groupLine(List<Payload.Stat> g) {
        // Example: value "+10%" and group "Spell Power" give "+10% Spell Power: " followed by the
        // school list; the group part borrows the style of the stat text.
        Payload.Stat s = g.get(0);
        MutableComponent c = Component.empty().append(s.value())
            .append(Component.literal(" ").append(s.group()).append(": ").withStyle(s.text().getStyle()));
        return c.append(schoolList(g));
    }

    /** a property line : name and value in the property colours ; improved values keep their highlight. */
    private void propertyStat(TooltipLine l, String align, List<Object> out) {
        // Stat lines rebuild name and value as literals, so only the chosen colours remain; the
        // star goes in the suffix and the compare mark on the right.
        if (l.payload() instanceof Payload.Stat s) {
            MutableComponent c = Component.empty();
            if (style.coreStats().icons() && s.icon() >= 0) {
                c.append(icon(s.icon())).append(" ");
            }
            c.append(Component.literal(s.name().getString() + ": ")
                .withStyle(Style.EMPTY.withColor(style.propertyColors().name())));
            TextColor vc = style.colors().improved().equals(s.value().getStyle().getColor())
                ? style.colors().improved() : style.propertyColors().value();
            c.append(Component.literal(s.value().getString()).withStyle(Style.EMPTY.withColor(vc)));
            List<HybridElement.Cell> suffix = s.star() ? List.of(text(star(), 1f)) : List.of();
            wrapped(List.of(), c, suffix, align, 0, false, 1f, right(l), out);
            return;
        }
        // Non-stat lines lose their leading icon and leading spaces and show the rest as one row.
        Texts.IconSplit sp = Texts.splitIcon(l.text());   /* icon stripped */
        wrapped(List.of(), Texts.trimStart(sp.rest()), List.of(), align, 0, false, 1f, right(l), out);
    }

    /**
     * Renders any section without a layout of its own, choosing a row form per payload type.
     * Legendary names and texts, base values, bullets and enchantment colours follow the style.
     */
    private void generic(SectionId id, List<TooltipLine> lines, String align, List<Object> out) {
        StyleDef.Legendary leg = style.legendary();
        boolean inline = "line".equals(leg.display());
        // Whether the legendary name shows depends on ctrl; hidden names are dropped, or leave
        // just the text.
        boolean showName = leg.nameShown(opt.ctrl);
        for (int i = 0; i < lines.size(); i++) {
            TooltipLine l = lines.get(i);
            if (!l.isText()) {
                foreign(l, out);
                continue;
            }
            Payload p = l.payload();
            /* a legendary name followed by its text : joined onto one line, or the text alone
               when the name is hidden. */
            if (p instanceof Payload.Paragraph name
                    && name.kind().equals("legendary_name")) {
                TooltipLine next = i + 1 < lines.size() ? lines.get(i + 1) : null;
                boolean hasText = next != null
                    && next.payload() instanceof Payload.Paragraph t
                    && t.kind().equals("legendary_text") && !accent(next);
                if (hasText && (inline || !showName)) {
                    Payload.Paragraph text = (Payload.Paragraph) next.payload();
                    MutableComponent c = Component.empty();
                    if (!leg.bullet().isEmpty()) {
                        c.append(Component.literal(leg.bullet())
                            .withStyle(Style.EMPTY.withColor(style.colors().legendaryName())));
                    }
                    if (showName) {
                        c.append(name.body());
                        if (name.star()) {
                            c.append(star());
                        }
                        c.append(Component.literal(leg.joiner()).withStyle(dim()));
                    }
                    c.append(text.body());
                    /* without the name, the star follows the text. */
                    if (!showName && name.star()) {
                        c.append(star());
                    }
                    wrapped(List.of(), c, List.of(), align, 0, false, 1f, right(l), out);
                    // Skips the text line, already used in the joined row.
                    i++;                       /* consumed the text too. */
                    continue;
                }
                // A hidden name with no text to join is left out.
                if (!showName) {
                    /* the name is hidden. */
                    continue;
                }
            }
            /* unsigned base values read as properties when the style asks for it. */
            if (p instanceof Payload.Stat s
                && (id == SectionId.BASE && "property".equals(style.coreStats().baseValues())
                    && !accent(l) && !signed(s.value().getString()))) {
                propertyStat(l, align, out);
            } else if (p instanceof Payload.Stat) {
                // Affix stats use the gem bullet for gem-stat rules and the affix bullet
                // otherwise; other sections use the base bullet. An empty bullet gives no bullet
                // cell.
                String bullet = id == SectionId.AFFIXES
                    ? "data:gem_stat".equals(l.ruleId()) ? style.bullets().gem() : style.bullets().affix()
                    : style.bullets().base();
                TextColor bc = id == SectionId.AFFIXES ? style.colors().affix() : style.colors().dim();
                stat(l, bullet.isEmpty() ? null :
                    Component.literal(bullet).withStyle(Style.EMPTY.withColor(bc)), align, out);
            } else if (p instanceof Payload.Paragraph para) {
                paragraph(l, para, align, out);
            } else if (p instanceof Payload.Gem gem) {
                gemRow(gem, l, align, out);
            } else if (p instanceof Payload.SetBonus set) {
                setRow(set, l, align, out);
            } else if (p instanceof Payload.Enchant en) {
                enchantRow(en, l, align, out);
            } else if (id == SectionId.BASE && !accent(l)) {
                /* other base lines read as stat lines. */
                stat(l, null, align, out);
            } else if (id == SectionId.ENCHANTMENTS && "enchantment".equals(l.ruleId()) && !isRed(l.text())) {
                wrapped(List.of(), Texts.recolor(l.text(), style.hybridColors().enchantment()),
                        List.of(), align, 0, false, 1f, right(l), out);
            } else {
                plain(l, accent(l) ? LEFT : align, out);
            }
        }
    }

    /** sockets + inserted gems as symbols or a list ; each gem's info below. */
    private void sockets(List<TooltipLine> lines, String align, List<Object> out) {
        List<TooltipLine> gems = new ArrayList<>();
        List<TooltipLine> rest = new ArrayList<>();
        Map<TooltipLine, TooltipLine> infos = new IdentityHashMap<>();
        int empty = 0;
        TooltipLine lastGem = null;
        for (TooltipLine l : lines) {
            // Accent gem lines are not gems here; they fall through to rest with the breakdowns.
            if (l.payload() instanceof Payload.Gem && !accent(l)) {
                gems.add(l);
                lastGem = l;
            } else if (lastGem != null && "data:socket_info".equals(l.ruleId())
                    && !infos.containsKey(lastGem)) {
                infos.put(lastGem, l);             /* hangs off its gem, not the list */
            } else if (l.payload() instanceof Payload.EmptySockets es && !accent(l)) {
                // Empty socket counts from several lines add up.
                empty += es.count();
            } else {
                rest.add(l);                       /* expanded breakdowns stay on their own */
            }
        }
        StyleDef.Bullets b = style.bullets();
        MutableComponent label = Component.empty();
        if (style.sockets().label()) {
            label.append(Component.translatable("statscope.sockets.label")
                .withStyle(Style.EMPTY.withColor(style.propertyColors().name())));
        }
        // With no gems and no empty sockets, only the leftover lines are drawn, so no label hangs
        // alone.
        if (gems.isEmpty() && empty == 0) {
            /* only the expanded breakdown survived ; the label would point at nothing. */
            for (TooltipLine l : rest) {
                plain(l, accent(l) ? LEFT : align, out);
            }
            return;
        }
        // List mode: the label, then gem names joined by dots and the empty count, on one row. The
        // gems' compare marks merge into one right-hand list with small spaces between.
        if ("list".equals(style.sockets().display())) {
            MutableComponent c = label.copy();
            boolean any = false;
            List<HybridElement.Cell> marks = new ArrayList<>();	/* the compare marks of the listed gems */
            for (TooltipLine g : gems) {
                if (any) c.append(Component.literal(" · ").withStyle(dim()));
                any = true;
                c.append(Texts.trimStart(((Payload.Gem) g.payload()).name()));
                for (HybridElement.Cell mc : right(g)) {
                    if (!marks.isEmpty()) {
                        marks.add(text(Component.literal(" "), small));
                    }
                    marks.add(mc);
                }
            }
            if (empty > 0) {
                if (any) c.append(Component.literal(" · ").withStyle(dim()));
                c.append(Component.translatable("statscope.sockets.empty_count", empty)
                    .withStyle(Style.EMPTY.withColor(style.colors().dim())));
            }
            wrapped(List.of(), c, List.of(), align, 0, false, 1f, marks, out);
            for (TooltipLine g : gems) {
                if (infos.containsKey(g)) {
                    plain(infos.get(g), LEFT, out);
                }
            }
        } else {
            // Symbols mode: a filled symbol per gem in that gem's colour, then a dim empty symbol
            // per empty socket, each followed by a space.
            MutableComponent sym = label.copy();
            for (TooltipLine g : gems) {
                sym.append(Component.literal(b.socketFilled())
                    .withStyle(Style.EMPTY.withColor(gemColor((Payload.Gem) g.payload())))).append(" ");
            }
            for (int i = 0; i < empty; i++) {
                sym.append(Component.literal(b.socketEmpty())
                    .withStyle(Style.EMPTY.withColor(style.colors().dim()))).append(" ");
            }
            // With exactly one gem, its name follows the symbols on the same row; with none or
            // several, the symbols get a row of their own.
            if (gems.size() == 1) {
                /* one filled slot : symbols and name on one line. */
                Payload.Gem g = (Payload.Gem) gems.get(0).payload();
                sym.append(" ").append(Texts.trimStart(g.name()));
                wrapped(List.of(), sym, List.of(), align, 0, false, 1f, right(gems.get(0)), out);
                if (infos.containsKey(gems.get(0))) {
                    plain(infos.get(gems.get(0)), LEFT, out);
                }
            } else {
                /* symbols row, then one gem name per filled slot in insertion order. */
                out.add(row(List.of(text(sym, 1f)), align, 0, false));
                for (TooltipLine gl : gems) {
                    Payload.Gem g = (Payload.Gem) gl.payload();
                    // Each gem row opens with a filled symbol in the gem's colour as its prefix,
                    // so a wrapped name hangs under the name, not the symbol.
                    HybridElement.Cell dot = text(Component.literal(b.socketFilled() + " ")
                        .withStyle(Style.EMPTY.withColor(gemColor(g))), 1f);
                    wrapped(List.of(dot), Texts.trimStart(g.name()),
                            List.of(), align, 0, false, 1f, right(gl), out);
                    if (infos.containsKey(gl)) {
                        plain(infos.get(gl), LEFT, out);
                    }
                }
            }
        }
        // Lines not used as gems, infos or empty counts come last, with accent lines at LEFT.
        for (TooltipLine l : rest) {
            plain(l, accent(l) ? LEFT : align, out);
        }
    }

    private TextColor gemColor(Payload.Gem g) {
        // The gem colour is the first coloured text in the gem item's hover name, or the affix
        // colour when none is coloured.
        TextColor c = firstColor(g.gem().getHoverName());
        return c != null ? c : style.colors().affix();
    }

    /** the colour of the first coloured, non-empty text in the component. */
    private static @Nullable TextColor firstColor(Component c) {
        // A one-slot array lets the lambda store its find; returning a non-empty Optional stops
        // the visit at the first coloured non-empty segment.
        TextColor[] found = new TextColor[1];
        c.visit((st, s) -> {
            if (st.getColor() != null && !s.isEmpty()) {
                found[0] = st.getColor();
                return Optional.of(Boolean.TRUE);
            }
            return Optional.empty();
        }, Style.EMPTY);
        return found[0];
    }

    /**
     * Lays out the footer: an optional durability bar, the join-rule lines on one row with an
     * optional mod name at the right, the other lines, the lost rows, then the key hint.
     */
    private void footer(List<TooltipLine> lines, String align, List<Object> out) {
        List<String> join = style.footer().joinRules();
        @Nullable Payload.Durability dur = null;
        @Nullable String integrityKey = null;
        @Nullable TooltipLine modName = null;
        boolean modRight = "right".equals(style.footer().modName());
        List<TooltipLine> joined = new ArrayList<>();
        List<TooltipLine> rest = new ArrayList<>();
        for (TooltipLine l : lines) {
            // The last durability payload seen is used for the bar; that line is still sorted into
            // joined or rest below.
            if (l.payload() instanceof Payload.Durability d) {
                dur = d;
            }
            if ("afterwear_integrity".equals(l.ruleId()) && l.isText()) {
                // The integrity line's outer translation key picks the bar colour in barColor.
                integrityKey = Keys.outerKey(l.text());
            }
            if (l.isText() && !accent(l) && join.contains(l.ruleId())) {
                joined.add(l);
            } else if (modRight && modName == null && "mod_name".equals(l.ruleId()) && l.isText()) {
                modName = l;
            } else {
                rest.add(l);
            }
        }
        // Joined lines follow the order of the style's join rules, not their own order.
        joined.sort(Comparator.comparingInt(l -> join.indexOf(l.ruleId())));
        // With no joined row to ride on, the mod name goes back into rest at its place by order.
        if (modName != null && joined.isEmpty()) {
            rest.add(0, modName);
            rest.sort(Comparator.comparingInt(TooltipLine::order));
            modName = null;
        }
        if (dur != null && style.footer().durabilityBar() && dur.max() > 0) {
            // The fill is clamped to 0..1; example: 30 of 120 gives 0.25. The bar is drawn only
            // when max is above 0.
            float fill = Math.max(0f, Math.min(1f, (float) dur.current() / dur.max()));
            out.add(new HybridElement.Bar(fill, barColor(integrityKey, fill),
                argb(style.footer().barColors().background()), 2, 4, layout));
        }
        if (!joined.isEmpty()) {
            // The joined row and the mod name share one scale: small when the footer asks for it,
            // else 1.
            float sc = style.footer().small() ? small : 1f;
            MutableComponent c = Component.empty();
            for (int i = 0; i < joined.size(); i++) {
                if (i > 0) c.append(Component.literal(" · ").withStyle(dim()));
                Component t = joined.get(i).text();
                if (!opt.ctrl && "afterwear_integrity".equals(joined.get(i).ruleId())) {
                    t = withoutPercent(t);	/* the percent shows with ctrl only */
                }
                if (style.footer().durabilityLabel() && joined.get(i).payload() instanceof Payload.Durability) {
                    t = Component.translatable("statscope.durability.labelled", t);
                }
                c.append(Texts.recolor(t, style.hybridColors().status()));
                CompareResult.Mark mk = cmpAll ? markOf(joined.get(i)) : null;
                if (mk != null) {
                    // The mark is glued to the line's text rather than set off by a space, unlike
                    // the other sections.
                    c.append(Texts.glued(markText(mk)));
                }
            }
            List<HybridElement.Cell> right = modName != null
                ? List.of(text(Texts.trimStart(modName.text()), sc)) : List.of();
            wrapped(List.of(), c, List.of(), align, 0, false, sc, right, out);
        }
        for (TooltipLine l : rest) {
            if (!l.isText()) {
                foreign(l, out);
                continue;
            }
            // Control hints and accent lines render small; hints are also recoloured to the status
            // colour.
            boolean hint = l.ruleId().startsWith("control_hint");
            Component t = hint ? Texts.recolor(l.text(), style.hybridColors().status()) : l.text();
            /* control hints and accent lines render small. */
            wrapped(List.of(), Texts.trimStart(t), List.of(), accent(l) ? LEFT : align, 0, accent(l),
                !hint && !accent(l) ? 1f : small, out);
        }
        /* compare : what the footer loses, after its own lines. */
        if (cmpAll) {
            lostRows(SectionId.FOOTER, lostAlign(align), out);
        }
        // The key hint is always the footer's last row, after the lost rows.
        if (opt.keyHint != null && style.footer().keyHint()) {
            out.add(row(List.of(text(opt.keyHint, small)), align, 0, false));
        }
    }

    /** the text with a trailing " (n%)" group cut off ; untouched without one. */
    static Component withoutPercent(Component c) {
        String s = c.getString();
        String cut = s.replaceFirst("\\s*\\([^()]*%\\)\\s*$", "");
        return cut.equals(s) ? c : Component.literal(cut).withStyle(c.getStyle());
    }

    /* ---- row factories : align-aware prefix sizing, compare marker, block wrap ---- */

    /** the icon prefix of a row : left rows get the fixed icon column, others an inline icon and a space. */
    private void iconPrefix(int icon, String align, List<HybridElement.Cell> prefix) {
        if (iconCol > 0 && LEFT.equals(align)) {
            prefix.add(iconCell(icon));
        } else if (icon >= 0) {
            prefix.add(text(Component.empty().append(icon(icon)).append(" "), 1f));
        }
    }

    /** a stat row : optional bullet + icon slot, wrapping body, star, and the right-aligned compare marker. */
    private void stat(TooltipLine l, @Nullable Component bullet, String align, List<Object> out) {
        if (accent(l)) {
            plain(l, LEFT, out); /* breakdown lines read from the hanging indent */
            return;
        }
        List<HybridElement.Cell> prefix = new ArrayList<>();
        if (bullet != null) prefix.add(text(bullet, 1f));
        List<HybridElement.Cell> suffix = new ArrayList<>();
        int icon;
        Component body;
        if (l.payload() instanceof Payload.Stat s) {
            icon = s.icon();
            body = s.text();
            if (s.star()) {
                suffix.add(text(star(), 1f));
            }
        } else {
            /* lines without a stat payload : a leading icon split off the text. */
            Texts.IconSplit sp = Texts.splitIcon(l.text());
            icon = sp.icon();
            body = Texts.trimStart(sp.rest());
        }
        iconPrefix(icon, align, prefix);
        wrapped(prefix, body, suffix, align, 0, false, 1f, right(l), out);
    }

    /**
     * Chooses bullet, colour and scale by paragraph kind. Accent paragraphs align left with the
     * accent indent, and their small scale depends on kind and visibility.
     */
    private void paragraph(TooltipLine l, Payload.Paragraph p, String align, List<Object> out) {
        boolean accent = accent(l);
        String a = accent ? LEFT : align;
        switch (p.kind()) {
            /* bulleted effect, resistance and gem effect lines. */
            case "effect", "resistance", "gem_effect" -> {
                // The bullet and colour follow the kind: the resistance bullet and colour for
                // resistances, the gem-effect bullet with the effect colour for gem effects.
                String b = p.kind().equals("resistance") ? style.bullets().resistance()
                    : p.kind().equals("gem_effect") ? style.bullets().gemEffect() : style.bullets().effect();
                TextColor color = p.kind().equals("resistance") ? style.hybridColors().resistance()
                    : style.hybridColors().effect();
                List<HybridElement.Cell> suffix = p.star() ? List.of(text(star(), 1f)) : List.of();
                List<HybridElement.Cell> prefix = b.isEmpty() ? List.of()
                    : List.of(text(Component.literal(b)
                        .withStyle(Style.EMPTY.withColor(color)), 1f));
                wrapped(prefix, p.body(), suffix, a, 0, accent, 1f, right(l), out);
            }
            case "legendary_name" -> {
                /* standalone name line, with its star. */
                List<HybridElement.Cell> cells = new ArrayList<>();
                cells.add(text(p.body(), 1f));
                if (p.star()) {
                    cells.add(text(star(), 1f));
                }
                out.add(row(cells, a, 0, accent, right(l)));
            }
            case "legendary_text" -> {
                String b = style.legendary().bullet();
                List<HybridElement.Cell> prefix = b.isEmpty() ? List.of()
                    : List.of(text(Component.literal(b)
                        .withStyle(Style.EMPTY.withColor(style.colors().legendaryName())), 1f));
                wrapped(prefix, p.body(), List.of(), a, 0, accent,
                    accent && l.visibility() == Visibility.CTRL ? small : 1f, right(l), out);
            }
            case "set_active" -> {
                String b = style.bullets().bonusActive();
                // Format codes and a leading "(n) " count are stripped before testing; example:
                // "(2) +5 Armor" is tested as "+5 Armor".
                String t = p.body().getString().replaceAll("§.", "").replaceFirst("^\\(\\d+\\) ", "")
                    .stripLeading();
                // No bullet is added when the text already starts with the bullet's glyph or with
                // an icon glyph, so a line never shows two. A blank bullet adds nothing.
                boolean own = !b.isBlank() && (t.startsWith(b.strip())
                    || !t.isEmpty() && Glyphs.isIcon(t.codePointAt(0)));
                List<HybridElement.Cell> prefix = own || b.isEmpty() ? List.of()
                    : List.of(text(Component.literal(b).withStyle(Style.EMPTY.withColor(style.hybridColors().setActive())), 1f));
                wrapped(prefix, p.body(), List.of(), a, 0, accent, 1f, right(l), out);
            }
            /* set piece lines, small. */
            case "set_piece", "set_piece_worn" -> wrapped(List.of(), p.body(), List.of(), a, 0, accent, small, out);
            // A note gets a one-space prefix and an extra indent the width of the icon column, at
            // the small scale.
            case "note" -> wrapped(List.of(text(Component.literal(" "), 1f)), p.body(),
                List.of(), a, iconCol, accent, small, out);
            // Other paragraphs are small only as accents shown by ctrl or as explanations.
            default -> wrapped(List.of(), p.body(), List.of(), a, 0, accent,
                accent && (l.visibility() == Visibility.CTRL || p.kind().equals("explanation")) ? small : 1f,
                right(l), out);
        }
    }

    /** socket fill : tiny item icon, wrapped gem name, and the compare mark. */
    private void gemRow(Payload.Gem gem, TooltipLine l, String align, List<Object> out) {
        List<HybridElement.Cell> prefix = new ArrayList<>();
        float s = style.sockets().gemScale();
        // The item cell is 16 px scaled plus 2 px; example: gemScale 0.5 gives round(8) + 2 = 10.
        prefix.add(new HybridElement.Cell(null, gem.gem(), s, Math.round(16 * s) + 2, 0));
        wrapped(prefix, Texts.trimStart(gem.name()), List.of(), align, 0, false, 1f, right(l), out);
    }

    /**
     * Lays out an enchantment: icon prefix, name, an optional small value, the compare mark, and
     * with ctrl the equipped item's value.
     */
    private void enchantRow(Payload.Enchant en, TooltipLine l, String align, List<Object> out) {
        List<HybridElement.Cell> prefix = new ArrayList<>();
        iconPrefix(en.icon(), align, prefix);
        List<HybridElement.Cell> right = right(l);
        int pw = 0, rw = rightWidth(right);
        for (HybridElement.Cell c : prefix) pw += c.width();
        if (en.value() == null) {
            wrapped(prefix, en.name(), List.of(), align, 0, false, 1f, right, out);
        } else {
            /* the value follows the name when both fit, else it goes on a line of its own below. */
            HybridElement.Cell value = text(Component.literal("  ").append(en.value()), small);
            int nameWidth = m.width(en.name());
            // Example: prefix 10, name 80, value 30, no marks and secIndent 4 total 124, within
            // wrapAt 130, so name and value share a row; otherwise the value goes on its own small
            // row under the name.
            if (pw + nameWidth + value.width() + rw + secIndent <= wrapAt) {
                List<HybridElement.Cell> cells = new ArrayList<>(prefix);
                cells.add(text(en.name(), 1f));
                cells.add(value);
                out.add(row(cells, align, 0, false, right));
            } else {
                wrapped(prefix, en.name(), List.of(), align, 0, false, 1f, right, out);
                // A blank cell the prefix's width makes the value start where the name does.
                wrapped(List.of(new HybridElement.Cell(null, null, 1f, pw, 0)), en.value(),
                    List.of(), align, 0, false, small, out);
            }
        }
        /* with ctrl, the equipped item's value below. */
        CompareResult.Mark mk = opt.ctrl && cmpAll ? markOf(l) : null;
        if (mk != null && mk.equipped() != null) {
            wrapped(List.of(new HybridElement.Cell(null, null, 1f, pw, 0)),
                CompareText.equipped(mk.equipped(), dim()), List.of(), align, 0, false, small, out);
        }
    }

    private void setRow(Payload.SetBonus set, TooltipLine l, String align, List<Object> out) {
        MutableComponent c = Component.empty().append(set.name()).append(" ");
        MutableComponent pieces = Component.empty();
        // Example: 4 pieces with 2 worn give two active bullets in the legendary text colour, two
        // inactive ones dim, then "2/4".
        for (int i = 0; i < set.total(); i++) {
            boolean worn = i < set.worn();
            /* worn pieces in one colour, the rest dim. */
            pieces.append(Component.literal((worn ? style.bullets().setActive() : style.bullets().setInactive()) + " ")
                .withStyle(Style.EMPTY.withColor(worn ? style.hybridColors().legendaryText() : style.colors().dim())));
        }
        c.append(pieces).append(Component.literal(set.worn() + "/" + set.total()).withStyle(dim()));
        /* compare : the set count after the swap. */
        CompareResult.SetChange ch = cmpAll && l.ident() != null ? setChange(l.ident().key()) : null;
        if (ch != null) {
            // The after count takes the better colour only when it rises; a fall or no change
            // takes the worse colour.
            TextColor col = ch.after() > ch.before() ? style.compare().better() : style.compare().worse();
            c.append(Component.literal(" → " + ch.after() + "/" + ch.total()).withStyle(Style.EMPTY.withColor(col)));
        }
        out.add(row(List.of(text(c, 1f)), align, 0, false));
    }

    /** a plain text line ; ctrl lines render small. */
    private void plain(TooltipLine l, String align, List<Object> out) {
        if (!l.isText()) {
            foreign(l, out);
            return;
        }
        boolean accent = accent(l);
        Component t = accent ? Texts.trimStart(l.text()) : l.text();
        /* a breakdown shows its paragraph body. */
        if (l.payload() instanceof Payload.Paragraph p && p.kind().equals("breakdown")) {
            t = p.body();
        }
        float scale = l.visibility() == Visibility.CTRL ? small : 1f;
        wrapped(List.of(), t, List.of(), accent ? LEFT : align, 0, accent,
            scale, accent ? List.of() : right(l), out);
    }

    /** whether the value starts with a sign. */
    private static boolean signed(String v) {
        // Leading plus, hyphen minus and the Unicode minus sign count; blank values are unsigned.
        String s = v.strip();
        return !s.isEmpty() && (s.charAt(0) == '+' || s.charAt(0) == '-' || s.charAt(0) == '\u2212');
    }

    private static void foreign(TooltipLine l, List<Object> out) {
        // Only the right side, a component, is added; a line holding text adds nothing here.
        l.content().right().ifPresent(out::add); /* non-text components pass through */
    }

    /* ==== compare ================================================================== */

    /** the line's compare mark ; null when compare is off or nothing registers. */
    private @Nullable CompareResult.Mark markOf(TooltipLine l) {
        // Core lines are eligible whenever compare has a result; other sections only when marks
        // show in all of them.
        return cmp != null && (cmpAll || l.section() == SectionId.CORE) ? cmp.markOf(l) : null;
    }

    /** the right-hand marker, recoloured to the configured compare colours. */
    private Component markText(CompareResult.Mark mk) {
        return CompareText.mark(mk, style.compare());
    }

    /** the marker as a right-hand cell : a NEW tag gets a badge box. */
    private HybridElement.Cell markCell(CompareResult.Mark mk, float scale) {
        Component t = markText(mk);
        // The width is the scaled text width rounded up.
        int w = (int) Math.ceil(m.width(t) * scale);
        // A NEW mark gets 4 px more width and a box in the added colour at partial alpha, when the
        // style wants the badge.
        if (mk.change() == CompareResult.Change.NEW && style.compare().newBadge()) {
            return new HybridElement.Cell(t, null, scale, w + 4, 0,
                0xA0000000 | style.compare().added().getValue());
        }
        return new HybridElement.Cell(t, null, scale, w, 0);
    }

    /**
     * A line's compare mark as one small right-hand cell, or none.
     */
    private List<HybridElement.Cell> right(@Nullable TooltipLine l) {
        if (l == null) {
            return List.of();
        }
        CompareResult.Mark mk = markOf(l);
        return mk == null ? List.of() : List.of(markCell(mk, small));
    }

    /**
     * Example: one 12 px cell needs 6 + 12 = 18 px; no cells need 0.
     */
    private static int rightWidth(List<HybridElement.Cell> right) {
        if (right.isEmpty()) {
            return 0;
        }
        int w = RIGHT_GAP;
        for (HybridElement.Cell c : right) {
            w += c.width();
        }
        return w;
    }

    /** the compare view's own lines : versus header, its notes, the summary when compact or empty. */
    private void compareHeader(String align, List<Object> out) {
        if (cv == null) {
            return;
        }
        TextColor dim = style.hybridColors().status();
        if (cv.result() == null || cv.partnerName() == null) {
            out.add(row(List.of(text(Component.translatable("statscope.compare.nothing")
                .withStyle(Style.EMPTY.withColor(style.colors().dim())), small)), align, 0, false));
            return;
        }
        Component head = Component.translatable(
            cv.replaced() ? "statscope.compare.vs" : "statscope.compare.vs_free",
            Component.empty().append(cv.partnerName())).withStyle(Style.EMPTY.withColor(dim));
        wrapped(List.of(), head, List.of(), align, 0, false, small, out);
        for (Component n : cv.notes()) {
            wrapped(List.of(), Component.empty().append(n).withStyle(Style.EMPTY.withColor(dim)),
                List.of(), align, 0, false, small, out);
        }
        if (cv.mode() == CompareView.Mode.COMPACT || cv.result().isEmpty()) {
            wrapped(List.of(), CompareText.summary(cv.result(), style.compare(), dim(), false),
                List.of(), align, 0, false, small, out);
        }
    }

    /** lost rows follow the section's align when configured so, else they sit left. */
    private String lostAlign(String sectionAlign) {
        // A compare align of "section" follows the section; any other value puts lost rows at
        // LEFT.
        return "section".equals(style.compare().align()) ? sectionAlign : LEFT;
    }

    /** rows for what this section loses in the compare. */
    private void lostRows(SectionId id, String align, List<Object> out) {
        if (cmp == null) {
            return;
        }
        List<CompareResult.Lost> lost = cmp.lost().get(id);
        if (lost == null || lost.isEmpty()) {
            return;
        }
        TextColor col = style.compare().lost();
        String down = style.compare().down();
        if (id == SectionId.SOCKETS) {
            /* each lost gem gets a line of its own. */
            List<CompareResult.Lost> rest = new ArrayList<>();
            for (CompareResult.Lost l : lost) {
                if (l.line().payload() instanceof Payload.Gem g) {
                    // The down glyph is in the worse colour, with an optional space after it,
                    // before the gem name.
                    MutableComponent c = Component.literal(down + (style.compare().glyphGap() ? " " : ""))
                        .withStyle(Style.EMPTY.withColor(style.compare().worse()));
                    c.append(Texts.trimStart(g.name()));
                    wrapped(List.of(), c, List.of(), align, 0, false, 1f, out);
                } else {
                    rest.add(l);
                }
            }
            if (rest.isEmpty()) {
                return;
            }
            // Only the non-gem losses go on to the ctrl list or the summary line.
            lost = rest; /* what remains drops to the ctrl breakdown or the count */
        }
        if (opt.ctrl) {
            out.add(row(List.of(text(Component.literal(down + " ")
                .append(Component.translatable("statscope.compare.lost.title"))
                .withStyle(Style.EMPTY.withColor(col)), small)), align, 0, false));
            for (CompareResult.Lost l : lost) {
                // The full text comes from the stat text, the paragraph body, the gem's bonus, the
                // line text, or the lost entry's name, in that order.
                Component full = l.line().payload() instanceof Payload.Stat s ? s.text()
                    : l.line().payload() instanceof Payload.Paragraph p ? p.body()
                        : l.line().payload() instanceof Payload.Gem g ? g.bonus()
                    : l.line().text() != null ? l.line().text() : l.name();
                // A detail paragraph is appended after ": " to the lost line's own text.
                if (l.detail() != null && l.detail().payload() instanceof Payload.Paragraph d) {
                    full = Component.empty().append(full).append(": ").append(d.body());
                }
                wrapped(List.of(text(Component.literal("  "), small)),
                    Texts.recolor(Component.empty().append(full), col), List.of(), align, 0, false, small, out);
            }
            return;
        }
        // Names are stripped of icons and format codes, joined by commas, and used in a one-item
        // or a per-section count line.
        MutableComponent names = Component.empty();
        for (int i = 0; i < lost.size(); i++) {
            if (i > 0) names.append(", ");
            /* names bare : icon and format codes stripped. */
            names.append(Component.literal(Texts.stripIcon(lost.get(i).name().getString())
                .replaceAll("§.", "").strip()));
        }
        Component line = lost.size() == 1
            ? Component.translatable("statscope.compare.lost.one", down, names)
            : Component.translatable("statscope.compare.lost.many." + id.id(), down, lost.size(), names);
        wrapped(List.of(), Component.empty().append(line).withStyle(Style.EMPTY.withColor(col)),
            List.of(), align, 0, false, small, out);
    }

    /**
     * Linear search of the compare's set changes by key; null without a result or a match.
     */
    private @Nullable CompareResult.SetChange setChange(String key) {
        if (cmp == null) {
            return null;
        }
        for (CompareResult.SetChange s : cmp.sets()) {
            if (s.key().equals(key)) {
                return s;
            }
        }
        return null;
    }

    /** sets of other items the swap changes : the count change and the bonuses lost. */
    private void setChanges(String align, List<Object> out) {
        if (cmp == null) {
            return;
        }
        TextColor col = style.compare().lost();
        for (CompareResult.SetChange s : cmp.sets()) {
            if (s.ofHovered()) {
                continue;
            }
            Component head = Component.literal(style.compare().down() + " "
                + s.name().getString() + " " + s.before() + "/" + s.total()
                + " → " + s.after() + "/" + s.total()).withStyle(Style.EMPTY.withColor(col));
            out.add(row(List.of(text(head, small)), align, 0, false));
            for (TooltipLine b : s.lostBonus()) {
                Component body = b.payload() instanceof Payload.Paragraph p ? p.body() : b.text();
                // Lost bonus lines with no paragraph body and no text are skipped.
                if (body == null) {
                    continue;
                }
                wrapped(List.of(text(Component.literal("  "), small)),
                    Texts.recolor(Component.empty().append(body), col), List.of(), align, 0, false, small, out);
            }
        }
    }

    /* ---- debug ----------------------------------------------------------------- */

    /** debug rows listing the section's input lines. */
    private void debugRows(SectionId id, List<TooltipLine> lines, List<Object> sec) {
        if (lines.isEmpty()) {
            return;
        }
        DebugInfo d = opt.debug();
        TextColor col = style.colors().debug();
        TextColor dim = style.colors().hint();
        sec.add(row(List.of(text(DebugInfo.sectionHeader(id, col), small)), LEFT, 0, false));
        for (TooltipLine l : lines) {
            wrapped(List.of(text(Component.literal("  "), small)),
                DebugInfo.entry(l, d, col, dim), List.of(), LEFT, 0, false, small, sec);
        }
        if (id == SectionId.TYPE && tierPlace != null) {
            wrapped(List.of(text(Component.literal("  "), small)),
                DebugInfo.tierPlace(tierPlace, col, dim), List.of(), LEFT, 0, false, small, sec);
        }
    }

    /** the lines the rules dropped, as a card of their own after the last section. */
    private void debugDropped(TooltipModel model, List<Object> out) {
        DebugInfo d = opt.debug();
        TextColor col = style.colors().debug();
        TextColor dim = style.colors().hint();
        List<Component> dropped = DebugInfo.dropped(model, d, col, dim);
        if (dropped.isEmpty()) {
            return;
        }
        separator(out);
        out.add(row(List.of(text(DebugInfo.droppedHeader(dropped.size(), col), small)), LEFT, 0, false));
        for (Component c : dropped) {
            wrapped(List.of(text(Component.literal("  "), small)), c, List.of(), LEFT, 0, false, small, out);
        }
    }

    /**
     * Lines shown only with alt or ctrl count as accent: breakdowns drawn left with the accent
     * indent.
     */
    private boolean accent(TooltipLine l) {
        return l.visibility() == Visibility.ALT || l.visibility() == Visibility.CTRL;
    }

    /* ---- wrap : the prefix owns the first line, the suffix rides the last ---- */

    private void wrapped(List<HybridElement.Cell> prefix, FormattedText body, List<HybridElement.Cell> suffix,
                         String align, int indent, boolean accent, float scale, List<Object> out) {
        wrapped(prefix, body, suffix, align, indent, accent, scale, List.of(), out);
    }

    private void wrapped(List<HybridElement.Cell> prefix, FormattedText body, List<HybridElement.Cell> suffix,
                         String align, int indent, boolean accent, float scale,
                         List<HybridElement.Cell> right, List<Object> out) {
        // Only this local sum holds secIndent; row() adds secIndent to indent again, so indent is
        // passed on unchanged.
        int in = indent + secIndent + (accent ? style.layout().accentIndent() : 0);
        int pw = 0, sw = 0;
        for (HybridElement.Cell c : prefix) pw += c.width();
        for (HybridElement.Cell c : suffix) sw += c.width();
        int bodyWidth = (int) Math.ceil(m.width(body) * scale);
        int avail = wrapAt - in - pw - sw - rightWidth(right);
        // Bodies are wrapped only when at least 20 px remain; narrower space leaves one
        // overflowing row.
        if (bodyWidth > avail && avail >= 20) {
            wrappedAny = true;
            /* widths are divided by the scale ; only the first line leaves room for the right cells. */
            int restAvail = avail + rightWidth(right);
            // Widths are turned into unscaled text widths for Measure, never below 10.
            List<FormattedText> parts = wrapLines(body, Math.max(10, (int) Math.floor(avail / scale)),
                    Math.max(10, (int) Math.floor(restAvail / scale)));
            for (int i = 0; i < parts.size(); i++) {
                List<HybridElement.Cell> cells = new ArrayList<>();
                if (i == 0) {
                    cells.addAll(prefix);
                } else if (pw > 0) {
                    // Later lines get a blank cell as wide as the prefix, so wrapped text hangs
                    // under the body, not the bullet.
                    cells.add(new HybridElement.Cell(null, null, 1f, pw, 0));
                }
                FormattedText part = Texts.restoreSpaces(parts.get(i));
                cells.add(new HybridElement.Cell(part, null, scale, (int) Math.ceil(m.width(part) * scale), 0));
                if (i == parts.size() - 1) {
                    cells.addAll(suffix);
                }
                // The suffix joins the last line only, and the right cells the first only.
                out.add(row(cells, align, indent, accent, i == 0 ? right : List.of()));
            }
            return;
        }
        List<HybridElement.Cell> cells = new ArrayList<>(prefix);
        FormattedText plain = Texts.restoreSpaces(body);
        cells.add(new HybridElement.Cell(plain, null, scale, (int) Math.ceil(m.width(plain) * scale), 0));
        cells.addAll(suffix);
        out.add(row(cells, align, indent, accent, right));
    }

    /**
     * Bodies Texts cannot split into parts wrap plainly at firstWidth for every line; otherwise
     * the first line and the rest get their own widths.
     */
    private List<FormattedText> wrapLines(FormattedText body, int firstWidth, int width) {
        Texts.Parts p = Texts.splitParts(body);
        if (p == null) {
            return m.wrap(Texts.keepGroups(body), firstWidth);
        }
        return Texts.wrapParts(p, firstWidth, width, m::width,
            (t, w) -> m.wrap(Texts.keepGroups(t), w));
    }

    /* ---- rows & cells ---------------------------------------------------------- */

    private HybridElement.Row row(List<HybridElement.Cell> cells, String align, int indent, boolean accent) {
        return row(cells, align, indent, accent, List.of());
    }

    private HybridElement.Row row(List<HybridElement.Cell> cells, String align, int indent, boolean accent,
                                 List<HybridElement.Cell> right) {
        // The section indent is added here, so callers pass only their extra indent.
        indent += secIndent;
        /* one shared bottom + one row height keep mixed cells on a single baseline. */
        float maxScale = 0f;
        float textH = 0f;
        for (HybridElement.Cell c : cells) {
            if (c.text() != null) {
                maxScale = Math.max(maxScale, c.scale());
                textH = Math.max(textH, TEXT_HEIGHT * c.scale());
            } else if (c.item() != null) {
                textH = Math.max(textH, 16 * c.scale());
            }
        }
        for (HybridElement.Cell c : right) {
            if (c.text() != null) {
                maxScale = Math.max(maxScale, c.scale());
                textH = Math.max(textH, TEXT_HEIGHT * c.scale());
            }
        }
        // A row of only spacer cells still gets the plain text height.
        if (textH == 0f) textH = TEXT_HEIGHT;
        List<HybridElement.Cell> done = new ArrayList<>(cells.size());
        // The natural width is the indent, plus the accent indent for accent rows, plus each
        // cell's width and the right width.
        int width = indent + (accent ? style.layout().accentIndent() : 0);
        for (HybridElement.Cell c : cells) {
            done.add(placed(c, maxScale, textH));
            width += c.width();
        }
        List<HybridElement.Cell> doneRight = new ArrayList<>(right.size());
        for (HybridElement.Cell c : right) {
            doneRight.add(placed(c, maxScale, textH));
        }
        width += rightWidth(right);
        /* natural width includes row indent + accent offset + widths. */
        if (width > widestUnwrapped && !cells.isEmpty()) {
            widestUnwrapped = Math.max(widestUnwrapped, width);
        }
        int height = (int) Math.ceil(textH) + (lh - TEXT_HEIGHT); /* extra line spacing over the glyph */
        /* a shrunken row's line spacing scales with its text, at least 1 px. */
        if (maxScale > 0f && maxScale < 1f) {
            // Example: lh 11 and scale 0.75 give textH 6.75, height 7 + max(1, round(1.5)) = 9; at
            // scale 1 the height is 9 + 2 = 11.
            height = (int) Math.ceil(textH) + Math.max(1, Math.round((lh - TEXT_HEIGHT) * maxScale));
        }
        /* text starts after the accent indent. */
        int in = indent + (accent ? style.layout().accentIndent() : 0);
        return new HybridElement.Row(List.copyOf(done), align, in, accent,
            indent, argb(style.hybridColors().accent()), height, width, layout, List.copyOf(doneRight));
    }

    /** bottom-align one cell against the row's shared text shoulder. */
    private static HybridElement.Cell placed(HybridElement.Cell c, float maxScale, float textH) {
        int y;
        if (c.text() != null) {
            /* the bigger glyph's ascent sets the shoulder ; smaller texts drop by the ascent gap. */
            y = Math.round((maxScale - c.scale()) * ASCENT);
        } else if (c.item() != null) {
            /* 16-px items centred on the text height, one pixel up. */
            y = Math.round((textH - 16 * c.scale()) / 2f) - 1;
        } else {
            /* spacer cells stay at the top. */
            y = 0;
        }
        // A copy with the new y; text, item, scale, width and box stay as they were.
        return new HybridElement.Cell(c.text(), c.item(), c.scale(), c.width(), y, c.box());
    }

    private HybridElement.Cell text(FormattedText t, float scale) {
        // The cell's width is the measured width at this scale rounded up; y is set later by
        // placed.
        return new HybridElement.Cell(t, null, scale, (int) Math.ceil(m.width(t) * scale), 0);
    }

    private HybridElement.Cell iconCell(int icon) {
        /* an empty icon column keeps text flush between icon and no-icon lines. */
        if (icon < 0) {
            // A blank cell the width of the icon column keeps left text flush with icon rows.
            return new HybridElement.Cell(null, null, 1f, iconCol, 0);
        }
        Component g = icon(icon);
        // A glyph wider than the column widens its cell to glyph width + 1.
        return new HybridElement.Cell(g, null, 1f, Math.max(iconCol, m.width(g) + 1), 0);
    }

    /** a single icon codepoint, in white. */
    private static Component icon(int cp) {
        return Component.literal(Glyphs.toString(cp)).withStyle(ChatFormatting.WHITE);
    }

    private Component star() {
        // The star brings its own leading space, so callers append it straight after text.
        return Component.literal(" " + style.bullets().star())
            .withStyle(Style.EMPTY.withColor(style.hybridColors().star()));
    }

    private Style dim() {
        // "Dim" text here uses the status colour, not colors().dim().
        return Style.EMPTY.withColor(style.hybridColors().status());
    }

    /* ---- separators ------------------------------------------------------------ */

    private void separator(List<Object> out) {
        // Handles "none", "blank" (a spacer half the line height, e.g. 5 for 10) and "line"; any
        // other value draws the style's glyph at 0.75 snapped.
        int color = argb(style.hybridColors().separator());
        switch (style.separators().betweenGroups()) {
            case "none" -> {}
            case "blank" -> out.add(new HybridElement.Spacer(lh / 2, layout)); /* half a line */
            case "line" -> out.add(new HybridElement.Separator(null, 0, 1f, color, 5, layout));
            default -> {
                Component g = Component.literal(style.separators().glyph())
                    .withStyle(Style.EMPTY.withColor(style.hybridColors().separator()));
                float s = style.layout().snap(0.75f, opt.guiScale());
                out.add(new HybridElement.Separator(g, (int) Math.ceil(m.width(g) * s), s, color, 6, layout));
            }
        }
    }

    /* ---- durability bar -------------------------------------------------------- */

    private int barColor(@Nullable String integrityKey, float fill) {
        // A recognised integrity key suffix wins; otherwise the fill picks the colour. Example:
        // 0.5 is worn, 0.1 damaged, 0 broken, 0.75 and up pristine.
        StyleDef.BarColors c = style.footer().barColors();
        TextColor col;
        if (integrityKey != null && integrityKey.endsWith(".pristine")) col = c.pristine();
        else if (integrityKey != null && integrityKey.endsWith(".worn")) col = c.worn();
        else if (integrityKey != null && integrityKey.endsWith(".damaged")) col = c.damaged();
        else if (integrityKey != null && integrityKey.endsWith(".broken")) col = c.broken();
        else col = fill >= 0.75f ? c.pristine() : fill >= 0.25f ? c.worn()
            : fill > 0f ? c.damaged() : c.broken();
        return argb(col);
    }

    /* ---- little helpers -------------------------------------------------------- */

    private static boolean isRed(Component c) {
        // True when any styled part of the component is red, as tested by Keys.anyStyle.
        TextColor red = TextColor.fromLegacyFormat(ChatFormatting.RED);
        return Keys.anyStyle(c, s -> red.equals(s.getColor()));
    }

    private static int argb(TextColor c) {
        // The colour gets full alpha for the drawn elements.
        return 0xFF000000 | c.getValue();
    }
}
