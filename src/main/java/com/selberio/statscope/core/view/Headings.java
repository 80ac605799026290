package com.selberio.statscope.core.view;

import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.style.StyleDef;

import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class Headings {

	private Headings() {}

	/** Heading component for a section (slot lang-key when it resolves). */
	public static Component text(StyleDef.SectionStyle ss, List<TooltipLine> lines) {
		// An explicit heading key wins. Sections other than CORE and BASE fall back to a
		// per-section key. CORE and BASE use the first slot key that resolves in the current
		// language, else the base heading.
		if (!ss.headingKey().isEmpty())
			return Component.translatable(ss.headingKey());
		if (ss.id() != SectionId.CORE && ss.id() != SectionId.BASE)
			return Component.translatable("statscope.heading." + ss.id().id());
		for (TooltipLine l : lines) {
			if (l.attribute() == null)
				continue;
			String key = slotKey(l.attribute().slotGroup());
			if (key != null)
				return Component.translatable(key);
		}
		return Component.translatable("statscope.heading.base");
	}

	/** Heading made from a line: the rule's heading key with the line's args, else its text with a trailing colon. */
	public static Component fromLine(StyleDef.SectionStyle ss, TooltipLine line) {
		Component t = line.text();
		TranslatableContents tc = t == null ? null : firstTranslatable(t);
		// The rule heading key is used only when the line text holds a translatable, whose
		// arguments are reused.
		if (!ss.headingRuleKey().isEmpty() && tc != null)
			return Component.translatable(ss.headingRuleKey(), tc.getArgs());
		String s = t == null ? "" : t.getString().strip();
		// The colon is added only if the text does not already end with one.
		return Component.literal(s.endsWith(":") ? s : s + ":");
	}

	/** First translatable leaf anywhere in the component tree, or null. */
	private static TranslatableContents firstTranslatable(Component c) {
		if (c.getContents() instanceof TranslatableContents tc)
			return tc;
		for (Component s : c.getSiblings()) {
			TranslatableContents f = firstTranslatable(s);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Lang key for a slot group when it resolves, else null. */
	static String slotKey(String slotGroup) {
		// "curios:ring" maps to "curios.modifiers.ring". Any other group maps to
		// "item.modifiers.<group>".
		String key = slotGroup.startsWith("curios:")
			? "curios.modifiers." + slotGroup.substring("curios:".length())
			: "item.modifiers." + slotGroup;
		Language lang = Language.getInstance();
		// Returns null when no language is loaded or the key is missing, so the caller moves on to
		// the next line.
		return lang != null && lang.has(key) ? key : null;
	}
}
