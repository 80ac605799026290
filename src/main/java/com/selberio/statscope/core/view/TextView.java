/*
 * Turns a tooltip model and a style into the ordered list of tooltip entries, each either
 * formatted text or a tooltip component. build first keeps only the lines that are visible for the
 * current modifier keys and not filtered out. It groups those lines by the section the style
 * assigns, sorts each group by order, and removes slot rule lines when the type line already shows
 * the slot. It then walks the style's section order, writing separators, a heading or label, the
 * lines with compare marks, compare header and loss lines, the key hint and per-section debug
 * listings. It ends with one listing of dropped lines for the whole model.
 */
package com.selberio.statscope.core.view;

import com.selberio.statscope.core.compare.CompareResult;
import com.selberio.statscope.core.compare.CompareText;
import com.selberio.statscope.core.compare.CompareView;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.style.StyleDef;
import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;

import org.jetbrains.annotations.Nullable;

public final class TextView {

	/**
	 * Shared joiner for the type line; joinTypeLine styles a copy of it so the constant itself
	 * never changes.
	 */
	private static final Component JOINER = Component.literal(" · ");

	/** Footer hint-line convention: rule ids with this prefix are control hints, not content. */
	public static final String CONTROL_HINT_PREFIX = "control_hint";

	/**
	 * The shorter constructors leave compare and debug null, which turns off comparison and all
	 * debug output in build.
	 */
	public record Options(boolean alt, boolean ctrl, boolean labels,
		@Nullable Component keyHint, @Nullable CompareView compare,
		@Nullable DebugInfo debug) {

		public Options(boolean alt, boolean ctrl, boolean labels, @Nullable Component keyHint) {
			this(alt, ctrl, labels, keyHint, null, null);
		}

		public Options(boolean alt, boolean ctrl, boolean labels, @Nullable Component keyHint,
			@Nullable CompareView compare) {
			this(alt, ctrl, labels, keyHint, compare, null);
		}

		@Nullable
		public Component keyHint() {
			return keyHint;
		}

		@Nullable
		public CompareView compare() {
			return compare;
		}

		@Nullable
		public DebugInfo debug() {
			return debug;
		}
	}

	private TextView() {}

	public static List<Either<FormattedText, TooltipComponent>> build(TooltipModel model, StyleDef style, Options opt) {
		Map<SectionId, List<TooltipLine>> bySection = new EnumMap<>(SectionId.class);
		for (TooltipLine l : model.lines()) {
			// Drops a line if a rule already dropped it, if its visibility is hidden for the
			// current alt/ctrl state, if it is a control hint while footer hints are off, or if it
			// is a legendary-name paragraph that the legendary style does not show.
			if (l.drop() == null && l.visibility().shown(opt.alt, opt.ctrl)
					&& (style.footer().controlHints() || !l.ruleId().startsWith(CONTROL_HINT_PREFIX))
					&& !(l.payload() instanceof Payload.Paragraph p
						&& p.kind().equals("legendary_name")
						&& !style.legendary().nameShown(opt.ctrl)))
				bySection.computeIfAbsent(style.sectionOf(l), k -> new ArrayList<>()).add(l);
		}
		// Sorting happens after grouping, so order only matters within a section; the section
		// order itself comes from the style.
		bySection.values().forEach(
			ls -> ls.sort(Comparator.comparingInt(TooltipLine::order)));
		// when the type line already shows the slot, the slot rule lines drop
		boolean slotInType = bySection.getOrDefault(SectionId.TYPE, List.of()).stream()
			.anyMatch(l -> l.payload() instanceof Payload.Type t && t.slotShown());
		// Pruning can empty a section; emptied lists are removed so getOrDefault treats the
		// section as having no lines.
		if (slotInType) {
			for (List<TooltipLine> ls : bySection.values())
				ls.removeIf(l -> style.typeLine().slotRules().contains(l.ruleId()));
			bySection.values().removeIf(List::isEmpty);
		}
		// An OFF compare mode is treated like no compare view at all, so cv, cmp and all are all
		// unset.
		CompareView cv = opt.compare != null
			&& opt.compare.mode() != CompareView.Mode.OFF ? opt.compare : null;
		CompareResult cmp = cv != null ? cv.result() : null;
		boolean all = cv != null && cv.allSections();

		List<Either<FormattedText, TooltipComponent>> out = new ArrayList<>();
		boolean first = true;
		for (StyleDef.SectionStyle ss : style.orderedSections()) {
			if (!ss.visible())
				continue;
			List<TooltipLine> lines = bySection.getOrDefault(ss.id(), List.of());
			boolean hint = ss.id() == SectionId.FOOTER
				&& opt.keyHint != null && style.footer().keyHint();
			// Parsed as (TYPE and compare active) or (all-sections mode with a result, where this
			// section lost lines, or it is the set-bonus section and sets changed); such sections
			// are emitted even with no lines of their own.
			boolean cmpLines = ss.id() == SectionId.TYPE && cv != null
				|| all && cmp != null && (cmp.lost().containsKey(ss.id())
					|| ss.id() == SectionId.SET_BONUS && !cmp.sets().isEmpty());
			// A section with nothing to write is skipped entirely and does not consume a
			// separator.
			if (lines.isEmpty() && !hint && !cmpLines)
				continue;
			// Separators go only between emitted sections, never before the first.
			if (!first)
				separator(out, style);
			first = false;
			// Debug labels take precedence over the style's heading.
			if (opt.labels) {
				MutableComponent h = Component.translatable(ss.id().langKey());
				out.add(Either.left(Component.literal("[").append(h).append("]")
					.withStyle(Style.EMPTY.withColor(style.colors().debug()))));
			} else if (ss.heading()) {
				out.add(Either.left(Component.empty()
					.append(Headings.text(ss, lines))
					.withStyle(Style.EMPTY.withColor(style.colors().heading()))));
			}
			// The debug listing uses the lines before joining, so every original rule shows up
			// separately.
			List<TooltipLine> raw = lines; // unjoined (debug listing)
			if (ss.id() == SectionId.TYPE)
				lines = joinTypeLine(lines);
			for (TooltipLine l : lines) {
				add(out, l, style, opt.labels, cmp, all);
				// The equipped item's value line appears only while ctrl is held and comparison
				// covers all sections.
				CompareResult.Mark mk = opt.ctrl && cmp != null && all
					? cmp.markOf(l) : null;
				if (mk != null && mk.equipped() != null)
					out.add(Either.left(Component.literal("   ")
						.append(CompareText.equipped(mk.equipped(),
							Style.EMPTY.withColor(style.colors().dim())))));
			}
			// The compare header follows the type lines, so it sits just under the joined type
			// line.
			if (ss.id() == SectionId.TYPE)
				compareHeader(out, style, cv);
			if (cmp != null && all) // lost lines below their section
				compareTail(out, ss.id(), style, cmp, opt.ctrl);
			if (hint)
				out.add(Either.left(opt.keyHint));
			// Per-section debug listing; raw must be non-empty, so sections emitted only for
			// compare data get none.
			if (opt.debug != null && !raw.isEmpty()) {
				out.add(Either.left(DebugInfo.sectionHeader(ss.id(), style.colors().debug())));
				for (TooltipLine l : raw)
					out.add(Either.left(Component.literal("  ").append(
						DebugInfo.entry(l, opt.debug, style.colors().debug(), style.colors().hint()))));
			}
		}
		// The dropped listing comes after every section and covers the whole model, including
		// lines that have no section.
		if (opt.debug != null) {
			List<Component> dropped = DebugInfo.dropped(model, opt.debug,
				style.colors().debug(), style.colors().hint());
			if (!dropped.isEmpty()) {
				out.add(Either.left(DebugInfo.droppedHeader(dropped.size(), style.colors().debug())));
				for (Component c : dropped)
					out.add(Either.left(Component.literal("  ").append(c)));
			}
		}
		return out;
	}

	/**
	 * Joins the data:type head and the join-marked text lines of the type
	 * section into one line; the other lines follow unchanged.
	 */
	private static List<TooltipLine> joinTypeLine(List<TooltipLine> lines) {
		// Join-marked text lines are gathered wherever they sit, even before the head, and all go
		// after it in the joined text.
		List<TooltipLine> joined = new ArrayList<>();
		List<TooltipLine> rest = new ArrayList<>();
		TooltipLine head = null;
		for (TooltipLine l : lines) {
			if (l.join() && l.isText()) {
				joined.add(l);
			} else if (head == null && "data:type".equals(l.ruleId())) {
				head = l;
			} else {
				rest.add(l);
			}
		}
		// With neither a head nor joined lines, the section is returned untouched.
		if (joined.isEmpty() && head == null)
			return lines;
		MutableComponent c = Component.empty();
		// The combined rule id lists every part: a head "data:type" with joined "a" and "b" gives
		// "data:type+a+b"; with no head it is just "a+b".
		String rule = head != null ? head.ruleId() : joined.get(0).ruleId();
		boolean any = false;
		if (head != null && head.text() != null) {
			c.append(head.text());
			any = true;
		}
		for (TooltipLine j : joined) {
			// The joiner goes only between pieces, so there is no leading separator when the head
			// has no text.
			if (any)
				c.append(JOINER.copy().withStyle(Style.EMPTY.withColor(0x777777)));
			c.append(j.text());
			any = true;
			if (head != null || j != joined.get(0))
				rule += "+" + j.ruleId();
		}
		List<TooltipLine> out = new ArrayList<>();
		TooltipLine base = head != null ? head : joined.get(0);
		// The joined line takes its section, source, visibility, index, order and payload from the
		// head (or the first joined line), and it comes before all other lines of the section.
		out.add(new TooltipLine(Either.left(c), base.section(), base.origin(), base.source(), rule,
			base.visibility(), base.originalIndex(), null, false, base.order(), null, base.payload()));
		out.addAll(rest);
		return out;
	}

	private static void add(List<Either<FormattedText, TooltipComponent>> out, TooltipLine l,
			StyleDef style, boolean labels, @Nullable CompareResult cmp, boolean all) {
		if (l.isText()) {
			Component t = l.text();
			// Marks appear on every line in all-sections mode; otherwise they appear only on
			// core-section lines.
			CompareResult.Mark mk = cmp == null || !(all || l.section() == SectionId.CORE)
				? null : cmp.markOf(l);
			if (mk != null)
				t = Component.empty().append(t).append(" ").append(markText(mk, style));
			if (labels) {
				out.add(Either.left(Component.empty().append(t)
					.append(Component.literal(" [" + l.ruleId() + "]")
						.withStyle(Style.EMPTY.withColor(style.colors().debug())))));
			} else {
				out.add(Either.left(t));
			}
		} else {
			// A non-text line must carry a tooltip component, because orElseThrow fails otherwise;
			// its label goes on a separate text line below it.
			out.add(Either.right(l.content().right().orElseThrow()));
			if (labels)
				out.add(Either.left(Component.literal("  [" + l.ruleId() + "]")
					.withStyle(Style.EMPTY.withColor(style.colors().debug()))));
		}
	}

	static Component markText(CompareResult.Mark mk, StyleDef style) {
		return CompareText.mark(mk, style.compare());
	}

	private static void compareHeader(List<Either<FormattedText, TooltipComponent>> out,
			StyleDef style, @Nullable CompareView cv) {
		if (cv == null)
			return;
		net.minecraft.network.chat.Style dim
			= net.minecraft.network.chat.Style.EMPTY.withColor(style.colors().dim());
		// With no result or no partner name only a "nothing to compare" line is written, with no
		// notes or summary.
		if (cv.result() == null || cv.partnerName() == null) {
			out.add(Either.left(Component.translatable("statscope.compare.nothing").withStyle(dim)));
			return;
		}
		out.add(Either.left(Component.translatable(
				cv.replaced() ? "statscope.compare.vs" : "statscope.compare.vs_free",
				cv.partnerName()).withStyle(dim)));
		for (Component n : cv.notes())
			out.add(Either.left(Component.empty().append(n).withStyle(dim)));
		// The summary line appears in compact mode, or whenever the result is empty, so the user
		// still sees an outcome.
		if (cv.mode() == CompareView.Mode.COMPACT || cv.result().isEmpty())
			out.add(Either.left(Component.empty().append(
				CompareText.summary(cv.result(), style.compare(), dim, false))));
	}

	/** Loss lines + set-bonus block below the section. */
	private static void compareTail(List<Either<FormattedText, TooltipComponent>> out,
			SectionId id, StyleDef style, CompareResult cmp, boolean ctrl) {
		net.minecraft.network.chat.Style red
			= net.minecraft.network.chat.Style.EMPTY.withColor(style.compare().lost());
		String down = style.compare().down();
		// Each set change reads like "2/4 → 3/4", with the up marker and better colour when it
		// belongs to the hovered item, else the down marker in red.
		if (id == SectionId.SET_BONUS)
			for (CompareResult.SetChange s : cmp.sets()) {
				out.add(Either.left(Component.literal(
					(s.ofHovered() ? style.compare().up() : down) + " " + s.name().getString()
						+ " " + s.before() + "/" + s.total() + " → " + s.after() + "/" + s.total())
					.withStyle(s.ofHovered()
						? net.minecraft.network.chat.Style.EMPTY.withColor(style.compare().better())
						: red)));
				for (TooltipLine b : s.lostBonus())
					if (b.text() != null)
						out.add(Either.left(Component.literal("  ").append(b.text()).withStyle(red)));
			}
		List<CompareResult.Lost> lost = cmp.lost().get(id);
		if (lost == null)
			return;
		// With ctrl held, each lost line is shown in full, falling back to its name when it has no
		// text.
		if (ctrl) {
			for (CompareResult.Lost l : lost)
				out.add(Either.left(Component.literal(down + " ")
					.append(l.line().text() != null ? l.line().text() : l.name()).withStyle(red)));
			return;
		}
		// Without ctrl, the lost names are joined with commas into one line; a single loss uses
		// the "one" key, while several use a per-section "many" key that also gets the count.
		MutableComponent names = Component.empty();
		for (int i = 0; i < lost.size(); i++) {
			if (i > 0)
				names.append(", ");
			names.append(lost.get(i).name().getString());
		}
		out.add(Either.left((lost.size() == 1
			? Component.translatable("statscope.compare.lost.one", down, names)
			: Component.translatable("statscope.compare.lost.many." + id.id(),
				down, lost.size(), names)).withStyle(red)));
	}

	private static void separator(List<Either<FormattedText, TooltipComponent>> out, StyleDef style) {
		// "none" writes nothing, "line" and "ornament" write dim glyph rows, and any other value
		// writes an empty line.
		switch (style.separators().betweenSections()) {
			case "none" -> {}
			case "line" -> out.add(Either.left(Component.literal("──────────")
				.withStyle(Style.EMPTY.withColor(style.colors().dim()))));
			case "ornament" -> out.add(Either.left(Component.literal("·  ·  ·")
				.withStyle(Style.EMPTY.withColor(style.colors().dim()))));
			default -> out.add(Either.left(Component.empty()));
		}
	}
}
