/*
 * Builds the debug-mode tooltip text: a coloured header per section, one entry per shown line
 * naming its rule, defining file, ident, description key, source and visibility, and a list of
 * dropped lines with their drop reason. The two abstract lookups supply rule file paths and
 * replacement rule ids. The static helpers take an implementation plus two colours, and share
 * excerpt and shortFile to trim line text and file paths.
 */
package com.selberio.statscope.core.view;

import com.selberio.statscope.core.model.DropReason;
import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.TooltipModel;
import com.selberio.statscope.core.model.Visibility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;

public interface DebugInfo {

	/**
	 * Path of the file that defined the rule, or null; when null, entries and dropped rows leave
	 * out the file suffix.
	 */
	@Nullable
	String fileOf(String ruleId);

	/**
	 * Id of the rule that replaced the given rule, or null; it is printed only for lines dropped
	 * as REPLACED.
	 */
	@Nullable
	String replacedBy(String ruleId);

	/**
	 * Maximum excerpt length in characters, ellipsis included: a 30-character text keeps its first
	 * 25 characters plus one ellipsis, 26 in all.
	 */
	int EXCERPT = 26;

	static Component sectionHeader(SectionId id, TextColor color) {
		return Component.literal("▸ " + id.id()).withStyle(Style.EMPTY.withColor(color));
	}

	static Component entry(TooltipLine l, DebugInfo info, TextColor color, TextColor dim) {
		MutableComponent c = Component.empty();
		c.append(Component.literal("“" + excerpt(l) + "”")
			.withStyle(Style.EMPTY.withColor(dim)));
		c.append(Component.literal(" · " + l.ruleId()).withStyle(Style.EMPTY.withColor(color)));
		String file = info.fileOf(l.ruleId());
		if (file != null)
			c.append(Component.literal(" (" + shortFile(file) + ")")
				.withStyle(Style.EMPTY.withColor(dim)));
		// Lines without an ident show a dash in place of a key.
		c.append(Component.literal(" · id " + (l.ident() != null ? l.ident().key() : "–"))
			.withStyle(Style.EMPTY.withColor(color)));
		if (l.payload() instanceof Payload.Description d)
			c.append(Component.literal(" · key " + d.key()).withStyle(Style.EMPTY.withColor(color)));
		// Visibility is appended only when it differs from ALWAYS, so most entries end with just
		// the source.
		c.append(Component.literal(" · " + l.source()
				+ (l.visibility() != Visibility.ALWAYS ? " · " + l.visibility().id() : ""))
			.withStyle(Style.EMPTY.withColor(dim)));
		return c;
	}

	static List<Component> dropped(TooltipModel model, DebugInfo info, TextColor color, TextColor dim) {
		List<Component> out = new ArrayList<>();
		int blank = 0;
		for (TooltipLine l : model.lines()) {
			if (l.drop() == null)
				continue;
			// Blank drops are only counted, so many empty lines collapse into one summary row
			// appended after all other dropped rows.
			if (l.drop() == DropReason.BLANK) {
				blank++;
				continue;
			}
			MutableComponent c = Component.empty();
			c.append(Component.literal("“" + excerpt(l) + "”")
				.withStyle(Style.EMPTY.withColor(dim)));
			c.append(Component.literal(" · " + l.drop().name().toLowerCase(Locale.ROOT)
					+ " · " + l.ruleId()).withStyle(Style.EMPTY.withColor(color)));
			String file = info.fileOf(l.ruleId());
			if (file != null)
				c.append(Component.literal(" (" + shortFile(file) + ")")
					.withStyle(Style.EMPTY.withColor(dim)));
			String by = info.replacedBy(l.ruleId());
			// A replacement id is shown only for REPLACED drops, even if the lookup returns one
			// for a rule dropped for another reason.
			if (l.drop() == DropReason.REPLACED && by != null)
				c.append(Component.literal(" · replaced_by " + by)
					.withStyle(Style.EMPTY.withColor(color)));
			c.append(Component.literal(" · " + l.source()).withStyle(Style.EMPTY.withColor(dim)));
			out.add(c);
		}
		if (blank > 0)
			out.add(Component.translatable("statscope.debug.blank", blank)
				.withStyle(Style.EMPTY.withColor(dim)));
		return out;
	}

	/** Debug line telling where the rarity tier is shown: {@code head}, or the type line with a reason. */
	static Component tierPlace(String place, TextColor color, TextColor dim) {
		MutableComponent c = Component.translatable("statscope.debug.rarity."
				+ ("head".equals(place) ? "head" : "type"))
			.withStyle(Style.EMPTY.withColor(color));
		if (!"head".equals(place))
			c.append(Component.literal(": ").withStyle(Style.EMPTY.withColor(color)))
				.append(Component.translatable("statscope.debug.rarity.reason." + place)
					.withStyle(Style.EMPTY.withColor(dim)));
		c.append(Component.literal(" · raritycore").withStyle(Style.EMPTY.withColor(dim)));
		return c;
	}

	static Component droppedHeader(int count, TextColor color) {
		return Component.translatable("statscope.debug.dropped", count)
			.withStyle(Style.EMPTY.withColor(color));
	}

	static String excerpt(TooltipLine l) {
		// Non-text lines are named by their tooltip component's simple class name, or "?" when the
		// line has no component.
		String s = l.isText() ? l.plain()
			: l.content().right().map(c -> c.getClass().getSimpleName()).orElse("?");
		// Removes section-sign formatting codes and private-use-area characters, which would
		// otherwise show as raw codes or icon glyphs in the excerpt.
		s = s.replaceAll("§.", "").replaceAll("[\\uE000-\\uF8FF]", "").strip();
		if (s.isEmpty())
			s = l.isText() ? "(empty)" : s;
		return s.length() > EXCERPT ? s.substring(0, EXCERPT - 1) + "…" : s;
	}

	static String shortFile(String file) {
		// Config files keep their full path so the user can find them on disk.
		if (file.startsWith("config/"))
			return file; // config file: full path
		// Otherwise only the file name is kept, prefixed by the namespace before the first colon
		// unless it is statscope: "mymod:rules/a/b.json" gives "mymod:b.json", while
		// "statscope:rules/x.json" gives "x.json".
		int i = file.lastIndexOf('/');
		String name = i >= 0 ? file.substring(i + 1) : file;
		int ns = file.indexOf(':');
		return (ns > 0 && !file.startsWith("statscope:"))
			? file.substring(0, ns) + ":" + name : name;
	}
}
