package com.selberio.statscope.core.style;

import com.selberio.statscope.core.model.Payload;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.chat.TextColor;

import org.jetbrains.annotations.Nullable;

/**
 * The format-versioned definition of the tooltip layout. Format 1.
 *
 * <p>Every field has an allowed range; a value that fails to parse or lies outside
 * it is reported through the log and replaced by that field's default.
 */
public record StyleDef(
		int format,
		String name,
		List<SectionStyle> sections,
		CoreStats coreStats,
		Bullets bullets,
		Legendary legendary,
		Separators separators,
		Sockets sockets,
		Colors colors,
		Footer footer,
		String apotheosisRarityWord,
		String view,
		Layout layout,
		List<List<SectionId>> groups,
		TypeLine typeLine,
		HybridColors hybridColors,
		Compare compare,
		Spells spells,
		PropertyColors propertyColors,
		Map<String, SectionId> ruleSections,
		boolean attributeDescriptions,
		Rarity rarity
) {

	public static final int FORMAT = 1;
	public static final String VIEW_HYBRID = "hybrid";
	public static final String VIEW_TEXT = "text";

	public enum Align {
		LEFT,
		CENTER,
		RIGHT;

		/**
		 * Reading ignores case, so "Center" yields CENTER. Writing always emits lower case.
		 */
		public static final Codec<Align> CODEC = Codec.STRING.comapFlatMap(
				s -> {
					try {
						return DataResult.success(Align.valueOf(s.toUpperCase(Locale.ROOT)));
					} catch (IllegalArgumentException e) {
						return DataResult.error(() -> "Unknown alignment: " + s);
					}
				},
				a -> a.name().toLowerCase(Locale.ROOT)
		);
	}

	/** One entry of the section order, with its presence and per-line alignment. */
	public record SectionStyle(SectionId id, boolean visible, Align align, boolean heading,
	                           String headingKey, int indent, String headingRule, String headingRuleKey) {
		/**
		 * The short form leaves the caption, indent and heading rule empty or zero, as the codec
		 * defaults do.
		 */
		public SectionStyle(SectionId id, boolean visible, Align align, boolean heading) {
			this(id, visible, align, heading, "", 0, "", "");
		}

		public static final Codec<SectionStyle> CODEC = RecordCodecBuilder.create(i -> i.group(
				SectionId.CODEC.fieldOf("id").forGetter(SectionStyle::id),
				Codec.BOOL.optionalFieldOf("visible", true).forGetter(SectionStyle::visible),
				Align.CODEC.optionalFieldOf("align", Align.LEFT).forGetter(SectionStyle::align),
				Codec.BOOL.optionalFieldOf("heading", false).forGetter(SectionStyle::heading),
				// Optional per-section caption key; empty means none.
				Codec.STRING.optionalFieldOf("heading_key", "").forGetter(SectionStyle::headingKey),
				// Indent of the section, 0 to 32.
				Codec.intRange(0, 32).optionalFieldOf("indent", 0).forGetter(SectionStyle::indent),
				// Shared heading rule of the section; empty means none.
				Codec.STRING.optionalFieldOf("heading_rule", "").forGetter(SectionStyle::headingRule),
				Codec.STRING.optionalFieldOf("heading_rule_key", "").forGetter(SectionStyle::headingRuleKey)
		).apply(i, (id, visible, align, heading, headingKey, indent, headingRule, headingRuleKey) ->
				new SectionStyle(id, visible, align, heading, headingKey, indent, headingRule, headingRuleKey)));
	}

	/** Display and emphasis of the core row (attack damage, armor, ...). */
	public record CoreStats(String display, boolean compareArrow, float scale, boolean icons,
	                        String baseValues) {
		/**
		 * The scale default of 1.5 must stay inside the codec's 1–3 range, since defaults are
		 * never validated.
		 */
		public static final CoreStats DEFAULT = new CoreStats("large", true, 1.5f, true, "line");

		public static final Codec<CoreStats> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("display", DEFAULT.display).forGetter(CoreStats::display),
				Codec.BOOL.optionalFieldOf("compare_arrow", DEFAULT.compareArrow).forGetter(CoreStats::compareArrow),
				Codec.floatRange(1f, 3f).optionalFieldOf("scale", DEFAULT.scale).forGetter(CoreStats::scale),
				Codec.BOOL.optionalFieldOf("icons", DEFAULT.icons).forGetter(CoreStats::icons),
				Codec.STRING.optionalFieldOf("base_values", DEFAULT.baseValues)
						.forGetter(CoreStats::baseValues)
		).apply(i, CoreStats::new));
	}

	/** Bullets/markers of the various lines. */
	public record Bullets(String affix, String affixStar, String effect, String effectStar,
	                      String base, String breakdown, String socketFilled,
	                      String socketEmpty, String setActive, String setInactive,
	                      String resistance, String star, String bonusActive, String gem,
	                      String gemEffect) {
		public static final Bullets DEFAULT = new Bullets(
				"◆ ", "★ ", "• ", "★ ", "", "┇ ", "●", "◇", "◆", "◇", "⛨ ", "★", "▲ ", "◇ ", "◇ "
		);

		public static final Codec<Bullets> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("affix", DEFAULT.affix).forGetter(Bullets::affix),
				Codec.STRING.optionalFieldOf("affix_star", DEFAULT.affixStar).forGetter(Bullets::affixStar),
				Codec.STRING.optionalFieldOf("effect", DEFAULT.effect).forGetter(Bullets::effect),
				Codec.STRING.optionalFieldOf("effect_star", DEFAULT.effectStar).forGetter(Bullets::effectStar),
				Codec.STRING.optionalFieldOf("base", DEFAULT.base).forGetter(Bullets::base),
				Codec.STRING.optionalFieldOf("breakdown", DEFAULT.breakdown).forGetter(Bullets::breakdown),
				Codec.STRING.optionalFieldOf("socket_filled", DEFAULT.socketFilled).forGetter(Bullets::socketFilled),
				Codec.STRING.optionalFieldOf("socket_empty", DEFAULT.socketEmpty).forGetter(Bullets::socketEmpty),
				Codec.STRING.optionalFieldOf("set_active", DEFAULT.setActive).forGetter(Bullets::setActive),
				Codec.STRING.optionalFieldOf("set_inactive", DEFAULT.setInactive).forGetter(Bullets::setInactive),
				Codec.STRING.optionalFieldOf("resistance", DEFAULT.resistance).forGetter(Bullets::resistance),
				Codec.STRING.optionalFieldOf("star", DEFAULT.star).forGetter(Bullets::star),
				Codec.STRING.optionalFieldOf("bonus_active", DEFAULT.bonusActive).forGetter(Bullets::bonusActive),
				Codec.STRING.optionalFieldOf("gem", DEFAULT.gem).forGetter(Bullets::gem),
				Codec.STRING.optionalFieldOf("gem_effect", DEFAULT.gemEffect).forGetter(Bullets::gemEffect)
		).apply(i, Bullets::new));
	}

	public record Legendary(String display, String name, String bullet, String joiner) {
		public static final Legendary DEFAULT = new Legendary(
				"paragraph", "always", "", " · "
		);

		public static final Codec<Legendary> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("display", DEFAULT.display).forGetter(Legendary::display),
				// "ctrl" shows the name only while ctrl is held
				Codec.STRING.optionalFieldOf("name", DEFAULT.name).forGetter(Legendary::name),
				Codec.STRING.optionalFieldOf("bullet", DEFAULT.bullet).forGetter(Legendary::bullet),
				Codec.STRING.optionalFieldOf("joiner", DEFAULT.joiner).forGetter(Legendary::joiner)
		).apply(i, Legendary::new));

		/** Whether the legendary name is drawn in this case. */
		public boolean nameShown(boolean ctrlHeld) {
			// Any value other than exactly "ctrl" shows the name always, including unknown values.
			return !"ctrl".equals(name) || ctrlHeld;
		}
	}

	/** Rhythm/structure of the overall lines. */
	public record Separators(String betweenSections, String betweenGroups, String glyph) {
		public static final Separators DEFAULT = new Separators("blank", "ornament", "◆");

		public static final Codec<Separators> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("between_sections", DEFAULT.betweenSections).forGetter(Separators::betweenSections),
				Codec.STRING.optionalFieldOf("between_groups", DEFAULT.betweenGroups).forGetter(Separators::betweenGroups),
				Codec.STRING.optionalFieldOf("glyph", DEFAULT.glyph).forGetter(Separators::glyph)
		).apply(i, Separators::new));
	}

	/** Socket row display. */
	public record Sockets(String display, float gemScale, boolean label) {
		// Display values drawn from the data.
		public static final String COMPACT = "compact";
		public static final String SYMBOLS = "symbols";
		public static final String LIST = "list";

		/**
		 * The default display is none of the three data-drawn values, so fromData() is false
		 * unless a style sets one. The gem scale default must stay within 0.25–1.
		 */
		public static final Sockets DEFAULT = new Sockets("apotheosis", 0.5f, false);

		public static final Codec<Sockets> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("display", DEFAULT.display).forGetter(Sockets::display),
				Codec.floatRange(0.25f, 1.0f).optionalFieldOf("gem_scale", DEFAULT.gemScale)
						.forGetter(Sockets::gemScale),
				Codec.BOOL.optionalFieldOf("label", DEFAULT.label).forGetter(Sockets::label)
		).apply(i, Sockets::new));

		/** Whether the display is one of the data-drawn ones. */
		public boolean fromData() {
			// Unknown display strings are not rejected. They simply count as not data-drawn.
			return COMPACT.equals(display) || SYMBOLS.equals(display) || LIST.equals(display);
		}
	}

	/** Base text colors. */
	public record Colors(TextColor text, TextColor dim, TextColor heading, TextColor improved,
	                     TextColor affix, TextColor legendaryName, TextColor malice, TextColor hint,
	                     TextColor debug) {
		public static final Colors DEFAULT = new Colors(
				rgb(0xFFFFFF), rgb(0xAAAAAA), rgb(0xC9A35A), rgb(0x8888FF),
				rgb(0x8888FF), rgb(0xFF8C1A), rgb(0xFF5555), rgb(0x777777), rgb(0x55AA55)
		);

		public static final Codec<Colors> CODEC = RecordCodecBuilder.create(i -> i.group(
				TextColor.CODEC.optionalFieldOf("text", DEFAULT.text).forGetter(Colors::text),
				TextColor.CODEC.optionalFieldOf("dim", DEFAULT.dim).forGetter(Colors::dim),
				TextColor.CODEC.optionalFieldOf("heading", DEFAULT.heading).forGetter(Colors::heading),
				TextColor.CODEC.optionalFieldOf("improved", DEFAULT.improved).forGetter(Colors::improved),
				TextColor.CODEC.optionalFieldOf("affix", DEFAULT.affix).forGetter(Colors::affix),
				TextColor.CODEC.optionalFieldOf("legendary_name", DEFAULT.legendaryName).forGetter(Colors::legendaryName),
				TextColor.CODEC.optionalFieldOf("malice", DEFAULT.malice).forGetter(Colors::malice),
				TextColor.CODEC.optionalFieldOf("hint", DEFAULT.hint).forGetter(Colors::hint),
				TextColor.CODEC.optionalFieldOf("debug", DEFAULT.debug).forGetter(Colors::debug)
		).apply(i, Colors::new));

		private static TextColor rgb(int v) {
			return TextColor.fromRgb(v);
		}
	}

	/** Bottom rail: hint line, control buttons, durability bar. */
	public record Footer(boolean keyHint, boolean controlHints, boolean durabilityBar,
	                     boolean shortKeyNames, List<String> joinRules, BarColors barColors,
	                     boolean durabilityLabel, boolean small, String modName) {
		/**
		 * The join rules list ids from two forms, "data:"-prefixed and bare. They are compared as
		 * given, with no normalisation here.
		 */
		public static final Footer DEFAULT = new Footer(
				true, true, true, true, List.of("data:durability", "afterwear_integrity", "data:durability_bonus"), BarColors.DEFAULT, false, true, "line"
		);

		public static final Codec<Footer> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.BOOL.optionalFieldOf("key_hint", DEFAULT.keyHint).forGetter(Footer::keyHint),
				Codec.BOOL.optionalFieldOf("control_hints", DEFAULT.controlHints).forGetter(Footer::controlHints),
				Codec.BOOL.optionalFieldOf("durability_bar", DEFAULT.durabilityBar).forGetter(Footer::durabilityBar),
				Codec.BOOL.optionalFieldOf("short_key_names", DEFAULT.shortKeyNames).forGetter(Footer::shortKeyNames),
				// Rule ids of the lines joined into the durability rail.
				Codec.STRING.listOf().optionalFieldOf("join_rules", DEFAULT.joinRules).forGetter(Footer::joinRules),
				// Colors of the bar: background, pristine, worn, damaged, broken.
				BarColors.CODEC.optionalFieldOf("bar_colors", DEFAULT.barColors).forGetter(Footer::barColors),
				Codec.BOOL.optionalFieldOf("durability_label", DEFAULT.durabilityLabel).forGetter(Footer::durabilityLabel),
				Codec.BOOL.optionalFieldOf("small", DEFAULT.small).forGetter(Footer::small),
				Codec.STRING.optionalFieldOf("mod_name", DEFAULT.modName).forGetter(Footer::modName)
		).apply(i, Footer::new));
	}

	/** The color set of the durability bar, from the background groove to the
	 * fill colors from pristine to broken. */
	public record BarColors(TextColor background, TextColor pristine, TextColor worn,
	                        TextColor damaged, TextColor broken) {
		public static final BarColors DEFAULT = new BarColors(
				TextColor.fromRgb(0x3A3046),
				TextColor.fromRgb(0x6CC35F),
				TextColor.fromRgb(0xD9B44A),
				TextColor.fromRgb(0xE07A33),
				TextColor.fromRgb(0xE04A3F)
		);

		public static final Codec<BarColors> CODEC = RecordCodecBuilder.create(i -> i.group(
				TextColor.CODEC.optionalFieldOf("background", DEFAULT.background).forGetter(BarColors::background),
				TextColor.CODEC.optionalFieldOf("pristine", DEFAULT.pristine).forGetter(BarColors::pristine),
				TextColor.CODEC.optionalFieldOf("worn", DEFAULT.worn).forGetter(BarColors::worn),
				TextColor.CODEC.optionalFieldOf("damaged", DEFAULT.damaged).forGetter(BarColors::damaged),
				TextColor.CODEC.optionalFieldOf("broken", DEFAULT.broken).forGetter(BarColors::broken)
		).apply(i, BarColors::new));
	}

	/** Geometry of the outer panel and the scaling of small text.
	 *
	 * <p>{@code wrapWidth} caps how wide a wrappable line may grow; small text scales
	 * by {@code smallScale}; {@code sectionGap} is the space between sections;
	 * {@code lineHeight} is the step between lines; {@code minWidth} is the minimum
	 * width of the tooltip, 0 = no minimum; {@code pixelSnap} rounds the render
	 * scales to whole screen pixels. */
	public record Layout(int wrapWidth, int iconColumn, float smallScale,
						 int sectionGap, int lineHeight, int minWidth, int accentIndent,
						 boolean pixelSnap) {
		/**
		 * Defaults skip the codec range checks, so each must stay inside its range: wrap 80–1000,
		 * icon 0–32, small scale 0.5–1, gap 0–10, line height 9–14, min width 0–1000, accent 0–16.
		 */
		public static final Layout DEFAULT = new Layout(240, 10, 0.75F, 2, 10, 0, 5, true);

		/** Snaps a render scale to whole screen pixels at the current GUI scale; a
		 * disabled snap returns the scale unchanged, as does a unit scale or a
		 * non-positive GUI scale. */
		public float snap(float scale, double guiScale) {
			// A unit scale is already whole pixels. A non-positive GUI scale would divide by zero
			// or flip the sign below, so both return early.
			if (!pixelSnap || guiScale <= 0 || scale == 1.0f) {
				return scale;
			}
			// Worked example: scale 0.75 at GUI scale 3 gives 2.25, which rounds to 2 pixels, so
			// the result is 2/3, about 0.667. The floor of 1 keeps tiny scales visible: 0.1 at GUI
			// scale 2 gives 0.2, which rounds to 0, is raised to 1, and returns 0.5.
			long px = Math.max(1, Math.round(scale * guiScale));
			return (float) (px / guiScale);
		}

		public static final Codec<Layout> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.intRange(80, 1000).optionalFieldOf("wrap_width", DEFAULT.wrapWidth)
						.forGetter(Layout::wrapWidth),
				Codec.intRange(0, 32).optionalFieldOf("icon_column", DEFAULT.iconColumn)
						.forGetter(Layout::iconColumn),
				Codec.floatRange(0.5f, 1.0f).optionalFieldOf("small_scale", DEFAULT.smallScale)
						.forGetter(Layout::smallScale),
				Codec.intRange(0, 10).optionalFieldOf("section_gap", DEFAULT.sectionGap)
						.forGetter(Layout::sectionGap),
				Codec.intRange(9, 14).optionalFieldOf("line_height", DEFAULT.lineHeight)
						.forGetter(Layout::lineHeight),
				Codec.intRange(0, 1000).optionalFieldOf("min_width", DEFAULT.minWidth)
						.forGetter(Layout::minWidth),
				Codec.intRange(0, 16).optionalFieldOf("accent_indent", DEFAULT.accentIndent)
						.forGetter(Layout::accentIndent),
				// Whether render scales snap to whole screen pixels.
				Codec.BOOL.optionalFieldOf("pixel_snap", DEFAULT.pixelSnap)
						.forGetter(Layout::pixelSnap)
		).apply(i, Layout::new));
	}

	/** Appearance of the type line: status and slot. */
	public record TypeLine(boolean stripRarityBrackets, boolean itemKind, List<String> statusRules,
	                       String status, boolean slot, List<String> slotRules,
	                       String statusWithHeader) {
		public static final TypeLine DEFAULT = new TypeLine(
				true, true, List.of("dungeon_difficulty_power_level", "enchantment_limit"), "below", true, List.of("curios_slot", "accessories_slot"), ""
		);

		public static final Codec<TypeLine> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.BOOL.optionalFieldOf("strip_rarity_brackets", DEFAULT.stripRarityBrackets)
						.forGetter(TypeLine::stripRarityBrackets),
				Codec.BOOL.optionalFieldOf("item_kind", DEFAULT.itemKind)
						.forGetter(TypeLine::itemKind),
				Codec.STRING.listOf().optionalFieldOf("status_rules", DEFAULT.statusRules)
						.forGetter(TypeLine::statusRules),
				Codec.STRING.optionalFieldOf("status", DEFAULT.status).forGetter(TypeLine::status),
				Codec.BOOL.optionalFieldOf("slot", DEFAULT.slot).forGetter(TypeLine::slot),
				Codec.STRING.listOf().optionalFieldOf("slot_rules", DEFAULT.slotRules)
						.forGetter(TypeLine::slotRules),
				// Status mode used instead of "status" while the tier is in the header;
				// empty keeps "status".
				Codec.STRING.optionalFieldOf("status_with_header", DEFAULT.statusWithHeader)
						.forGetter(TypeLine::statusWithHeader)
		).apply(i, TypeLine::new));

		/** The status mode in effect: the configured one, or the header override
		 * once the header carries the tier ({@code tierInHeader}). */
		public String status(boolean tierInHeader) {
			// An empty override means the header tier never changes the status mode.
			return tierInHeader && !statusWithHeader.isEmpty() ? statusWithHeader : status;
		}
	}

	/** The rarity line, resolved once at parse. Its item kind and bracket fields
	 * fall back to the style's type_line; a style's own {@code rarity} block
	 * overrides whichever it sets. */
	public record Rarity(boolean inHeader, boolean itemKind, boolean brackets, String align) {
		/**
		 * Derived from TypeLine.DEFAULT, so it stays in step with it. Strip true there gives
		 * brackets false here.
		 */
		public static final Rarity DEFAULT = new Rarity(
				true, TypeLine.DEFAULT.itemKind(), !TypeLine.DEFAULT.stripRarityBrackets(), ""
		);

		/** Raw form: booleans optional (absent = inherit type_line), align "" by
		 * default. */
		record Raw(boolean inHeader, Optional<Boolean> itemKind, Optional<Boolean> brackets,
				String align) {
			/**
			 * Align here accepts only left, middle, right or empty. These are spelled differently
			 * from the Align enum and are checked, unlike Compare.align.
			 */
			static final Codec<Raw> CODEC = RecordCodecBuilder.create(i -> i.group(
					Codec.BOOL.optionalFieldOf("in_header", DEFAULT.inHeader)
							.forGetter(Raw::inHeader),
					Codec.BOOL.optionalFieldOf("item_kind").forGetter(Raw::itemKind),
					Codec.BOOL.optionalFieldOf("brackets").forGetter(Raw::brackets),
					Codec.STRING.validate(s -> s.isEmpty() || s.equals("left") || s.equals("middle")
									|| s.equals("right") ? DataResult.success(s)
									: DataResult.error(() -> "Unknown alignment: " + s
											+ " (left, middle, right or empty)"))
							.optionalFieldOf("align", "").forGetter(Raw::align)
			).apply(i, Raw::new));

			/** Fills the absent fields from the style's type_line block. */
			Rarity resolve(TypeLine t) {
				// The brackets flag is the inverse of type_line's strip_rarity_brackets. With
				// strip true and no brackets key, brackets is false.
				return new Rarity(inHeader,
						itemKind.orElse(t.itemKind()),
						brackets.orElse(!t.stripRarityBrackets()),
						align);
			}
		}

		/** The type_line-only default, for styles without a rarity block. */
		static Rarity of(TypeLine t) {
			// Keeps in_header and align at their defaults. Only item kind and brackets follow the
			// given type_line.
			return new Rarity(DEFAULT.inHeader, t.itemKind(), !t.stripRarityBrackets(), DEFAULT.align);
		}
	}

	/** Translation key of the spell label. */
	public record Spells(String labelKey) {
		public static final Spells DEFAULT = new Spells("statscope.spell");

		public static final Codec<Spells> CODEC = RecordCodecBuilder.create(i -> i.group(
				Codec.STRING.optionalFieldOf("label_key", DEFAULT.labelKey)
						.forGetter(Spells::labelKey)
		).apply(i, Spells::new));
	}

	/** The hybrid view's own palette, read from the same {@code colors} block as
	 * {@link Colors}. */
	public record HybridColors(TextColor type, TextColor status, TextColor effect,
							   TextColor resistance, TextColor legendaryText,
							   TextColor separator, TextColor star, TextColor setName,
							   TextColor setActive, TextColor setInactive, TextColor spell,
							   TextColor accent, TextColor breakdownGem,
							   TextColor enchantment, TextColor enchantmentValue) {
		public static final HybridColors DEFAULT = new HybridColors(
				rgb(0xD6CFC4), // type line
				rgb(0xBDB4C7), // status
				rgb(0xE8D9A0), // effect text
				rgb(0x9FD0FF), // resistance
				rgb(0xD6CFC4), // legendary text
				rgb(0x9C8BB0), // separator
				rgb(0xF0C94A), // star
				rgb(0xF0A43A), // set name
				rgb(0x7BC96F), // set active
				rgb(0x8C8496), // set inactive
				rgb(0x7FD3E8), // spell
				rgb(0xF0A43A), // accent
				rgb(0xBDB4C7), // breakdown gem
				rgb(0xC4A7F5), // enchantments
				rgb(0xA99CB8)  // enchantment values
		);

		/**
		 * Colors, HybridColors and PropertyColors all read the one "colors" object. Their JSON
		 * keys must stay distinct across the three, or one key would set two palettes.
		 */
		public static final Codec<HybridColors> CODEC = RecordCodecBuilder.create(i -> i.group(
				TextColor.CODEC.optionalFieldOf("type", DEFAULT.type).forGetter(HybridColors::type),
				TextColor.CODEC.optionalFieldOf("status", DEFAULT.status).forGetter(HybridColors::status),
				TextColor.CODEC.optionalFieldOf("effect", DEFAULT.effect).forGetter(HybridColors::effect),
				TextColor.CODEC.optionalFieldOf("resistance", DEFAULT.resistance).forGetter(HybridColors::resistance),
				TextColor.CODEC.optionalFieldOf("legendary_text", DEFAULT.legendaryText).forGetter(HybridColors::legendaryText),
				TextColor.CODEC.optionalFieldOf("separator", DEFAULT.separator).forGetter(HybridColors::separator),
				TextColor.CODEC.optionalFieldOf("star", DEFAULT.star).forGetter(HybridColors::star),
				TextColor.CODEC.optionalFieldOf("set_name", DEFAULT.setName).forGetter(HybridColors::setName),
				TextColor.CODEC.optionalFieldOf("set_active", DEFAULT.setActive).forGetter(HybridColors::setActive),
				TextColor.CODEC.optionalFieldOf("set_inactive", DEFAULT.setInactive).forGetter(HybridColors::setInactive),
				TextColor.CODEC.optionalFieldOf("spell", DEFAULT.spell).forGetter(HybridColors::spell),
				TextColor.CODEC.optionalFieldOf("accent", DEFAULT.accent).forGetter(HybridColors::accent),
				TextColor.CODEC.optionalFieldOf("breakdown_gem", DEFAULT.breakdownGem).forGetter(HybridColors::breakdownGem),
				TextColor.CODEC.optionalFieldOf("enchantment", DEFAULT.enchantment).forGetter(HybridColors::enchantment),
				TextColor.CODEC.optionalFieldOf("enchantment_value", DEFAULT.enchantmentValue).forGetter(HybridColors::enchantmentValue)
		).apply(i, HybridColors::new));

		private static TextColor rgb(int v) {
			return TextColor.fromRgb(v);
		}
	}

	/** The hybrid view's property colors: name and value. */
	public record PropertyColors(TextColor name, TextColor value) {
		public static final PropertyColors DEFAULT = new PropertyColors(
				TextColor.fromRgb(0x7F7F7F),    // property name
				TextColor.fromRgb(0xF0F0F0)     // property value
		);

		/**
		 * The keys are property_name and property_value, not name and value, so they can share the
		 * "colors" object with the other palettes.
		 */
		public static final Codec<PropertyColors> CODEC = RecordCodecBuilder.create(i -> i.group(
				TextColor.CODEC.optionalFieldOf("property_name", DEFAULT.name).forGetter(PropertyColors::name),
				TextColor.CODEC.optionalFieldOf("property_value", DEFAULT.value).forGetter(PropertyColors::value)
		).apply(i, PropertyColors::new));
	}

	/** The compare tooltip's look: delta colors and the direction glyphs for
	 * numeric changes. */
	public record Compare(TextColor better, TextColor worse, TextColor added, TextColor lost,
						  TextColor changed, String up, String down, boolean newBadge, boolean glyphGap,
						  String align) {
		/**
		 * Alignment here is a free string with no validation, unlike the rarity block's align.
		 */
		public static final Compare DEFAULT = new Compare(
				TextColor.fromRgb(0x7BC96F),
				TextColor.fromRgb(0xE8706A),
				TextColor.fromRgb(0x7BC96F),
				TextColor.fromRgb(0xE8706A),
				TextColor.fromRgb(0xBDB4C7),
				"▲", // ▲ up
				"▼", // ▼ down
				true, // new badge
				true, // glyph gap
				"left" // alignment
		);

		/**
		 * The JSON key "new" fills the added component, because new is reserved in Java.
		 */
		public static final Codec<Compare> CODEC = RecordCodecBuilder.create(i -> i.group(
				TextColor.CODEC.optionalFieldOf("better", DEFAULT.better).forGetter(Compare::better),
				TextColor.CODEC.optionalFieldOf("worse", DEFAULT.worse).forGetter(Compare::worse),
				TextColor.CODEC.optionalFieldOf("new", DEFAULT.added).forGetter(Compare::added),
				TextColor.CODEC.optionalFieldOf("lost", DEFAULT.lost).forGetter(Compare::lost),
				TextColor.CODEC.optionalFieldOf("changed", DEFAULT.changed).forGetter(Compare::changed),
				Codec.STRING.optionalFieldOf("up", DEFAULT.up).forGetter(Compare::up),
				Codec.STRING.optionalFieldOf("down", DEFAULT.down).forGetter(Compare::down),
				Codec.BOOL.optionalFieldOf("new_badge", DEFAULT.newBadge).forGetter(Compare::newBadge),
				Codec.BOOL.optionalFieldOf("glyph_gap", DEFAULT.glyphGap).forGetter(Compare::glyphGap),
				Codec.STRING.optionalFieldOf("align", DEFAULT.align).forGetter(Compare::align)
		).apply(i, Compare::new));
	}

	/**
	 * The default panel blocks (see {@link #groups}): type and core → base →
	 * modifiers → special → set and spells → other → malice, footer and advanced.
	 */
	public static final List<List<SectionId>> DEFAULT_GROUPS = List.of(
			List.of(SectionId.TYPE, SectionId.CORE),
			List.of(SectionId.BASE),
			List.of(SectionId.AFFIXES, SectionId.RESISTANCES, SectionId.EFFECTS),
			List.of(SectionId.LEGENDARY, SectionId.SOCKETS, SectionId.ENCHANTMENTS),
			List.of(SectionId.SET_BONUS, SectionId.SPELLS),
			List.of(SectionId.OTHER),
			List.of(SectionId.MALICE, SectionId.FOOTER, SectionId.ADVANCED)
	);

	/** Default section order: the declaration order of {@link SectionId}. */
	public static final List<SectionId> DEFAULT_ORDER = List.of(SectionId.values());

	/**
	 * This must stay below DEFAULT_ORDER and DEFAULT_GROUPS. defaultSections() reads DEFAULT_ORDER
	 * during static init, and moving this line above it would hand it a null list.
	 */
	public static final StyleDef DEFAULT = new StyleDef(
			FORMAT, "Default", defaultSections(), CoreStats.DEFAULT, Bullets.DEFAULT, Legendary.DEFAULT, Separators.DEFAULT, Sockets.DEFAULT, Colors.DEFAULT, Footer.DEFAULT, "never", VIEW_HYBRID, Layout.DEFAULT, DEFAULT_GROUPS, TypeLine.DEFAULT, HybridColors.DEFAULT, Compare.DEFAULT, Spells.DEFAULT, PropertyColors.DEFAULT, Map.of(), true, Rarity.DEFAULT
	);

	/** Whether this style renders the graphical hybrid tooltip. */
	public boolean hybrid() {
		// Any view other than "hybrid" counts as the text view.
		return VIEW_HYBRID.equals(view);
	}

	/**
	 * A copy of this style with another view, without re-parsing the file.
	 */
	public StyleDef withView(String view) {
		// Everything but view is carried over unchanged. The new view is not checked, and any
		// value other than "hybrid" makes hybrid() false.
		return new StyleDef(
				format, this.name, this.sections, this.coreStats, this.bullets, this.legendary, this.separators, this.sockets, this.colors, this.footer, this.apotheosisRarityWord, view, this.layout, this.groups, this.typeLine, this.hybridColors, this.compare, this.spells, this.propertyColors, this.ruleSections, this.attributeDescriptions, this.rarity
		);
	}

	/**
	 * The section a line falls in, honoring this style's {@code rule_sections}
	 * overrides by the line's rule id, falling back to the line's own section.
	 *
	 * <p>A "power_factor" paragraph without an override of its own follows the
	 * override of {@code dungeon_difficulty_power_level}.
	 */
	public SectionId sectionOf(TooltipLine l) {
		// With no overrides, each line keeps its own section and no lookup is made.
		if (ruleSections.isEmpty()) {
			return l.section();
		}
		SectionId s = ruleSections.get(l.ruleId());
		// The power_factor fallback applies only when the line's own rule id has no override. An
		// explicit override of the line always wins.
		if (s == null && l.payload() instanceof Payload.Paragraph p && p.kind().equals("power_factor")) {
			s = ruleSections.get("dungeon_difficulty_power_level");
		}
		return s != null ? s : l.section();
	}

	/** Index of the visual block of this section; unlisted sections sink below the
	 * listed blocks, ordered by their declaration order. */
	public int groupOf(SectionId id) {
		for (int g = 0; g < groups.size(); g++) {
			if (groups.get(g).contains(id)) {
				return g;
			}
		}
		// Adding the ordinal keeps every unlisted section past all listed blocks, each at its own
		// index. With 7 groups, a section of ordinal 3 gets 10. A section listed in two groups
		// takes the first one.
		return groups.size() + id.ordinal();
	}

	private static List<SectionStyle> defaultSections() {
		List<SectionStyle> l = new ArrayList<>();
		// Every section starts visible, left aligned and without a heading, in declaration order.
		for (SectionId s : DEFAULT_ORDER) {
			l.add(new SectionStyle(s, true, Align.LEFT, false));
		}
		// The result is immutable, so the shared DEFAULT cannot be altered through sections().
		return List.copyOf(l);
	}

	/** The per-section settings, or {@code null} for an undeclared section. */
	@Nullable
	public SectionStyle section(SectionId id) {
		for (SectionStyle s : sections) {
			// Identity comparison is exact for enum constants. The first declared entry wins over
			// later duplicates.
			if (s.id == id) {
				return s;
			}
		}
		return null;
	}

	/**
	 * All sections in rendering order: declared ones first, then anything the
	 * style left out, as visible and left aligned.
	 */
	public List<SectionStyle> orderedSections() {
		// Declared entries stay in the file's order, hidden ones included. Only ids never declared
		// are added, following DEFAULT_ORDER.
		List<SectionStyle> out = new ArrayList<>(sections);
		// Every id in the file is marked, so a declared but invisible section is not added back as
		// visible.
		Set<SectionId> seen = EnumSet.noneOf(SectionId.class);
		for (SectionStyle s : sections) {
			seen.add(s.id);
		}
		for (SectionId id : DEFAULT_ORDER) {
			if (!seen.contains(id)) {
				out.add(new SectionStyle(id, true, Align.LEFT, false));
			}
		}
		return out;
	}

	/**
	 * Parses a style file leniently: unknown values, wrong types or range
	 * violations only replace that field with its default and report via {@code log}
	 * - only a non-object JSON gives up the complete style for the default.
	 */
	public static StyleDef parse(String file, JsonElement json, Consumer<String> log) {
		// Only a non-object gives up the whole file. The result is then DEFAULT, including its
		// name "Default".
		if (!json.isJsonObject()) {
			log.accept(file + ": not a JSON object, using the default style");
			return DEFAULT;
		}
		JsonObject o = json.getAsJsonObject();

		// The style is always built as format 1. A missing, non-numeric or other format value is
		// only logged and never changes what is read.
		int format = FORMAT;
		if (!o.has("format")) {
			log.accept(file + ": no \"format\" field, reading as format 1");
		} else if (!o.get("format").isJsonPrimitive() || !o.get("format").getAsJsonPrimitive().isNumber()
				|| o.get("format").getAsInt() != FORMAT) {
			// The raw JSON form of the value is logged, so a string format shows with its quotes.
			log.accept(file + ": unknown format " + o.get("format") + ", reading as format 1");
		}

		// A non-string name falls back to "Default" and is logged.
		String name = field(file, o, "name", Codec.STRING, DEFAULT.name, log);

		List<SectionStyle> sections = DEFAULT.sections;
		// Failed entries are skipped, not defaulted. An empty or fully invalid list still replaces
		// the default order, and orderedSections then appends every section in declaration order.
		if (o.has("sections")) {
			if (!o.get("sections").isJsonArray()) {
				log.accept(file + " at sections: not a list (default order used)");
			} else {
				List<SectionStyle> list = new ArrayList<>();
				JsonArray arr = o.getAsJsonArray("sections");
				for (int i = 0; i < arr.size(); i++) {
					DataResult<SectionStyle> r = SectionStyle.CODEC.parse(JsonOps.INSTANCE, arr.get(i));
					if (r.error().isPresent()) {
						// Only the failed entry is dropped. The index logged is its position in
						// the file.
						log.accept(file + " at sections[" + i + "]: " + r.error().get().message() + " (entry skipped)");
					} else {
						r.result().ifPresent(list::add);
					}
				}
				// Duplicate ids are kept here. section() returns the first, while
				// orderedSections() lists both.
				sections = List.copyOf(list);
			}
		}

		// type_line parses first: the rarity block falls back to it.
		TypeLine typeLine = field(file, o, "type_line", TypeLine.CODEC, TypeLine.DEFAULT, log);
		// A null default covers both an absent block and one that fails to parse. Either way the
		// rarity comes from type_line alone, not from Rarity.DEFAULT.
		Rarity.Raw rawRarity = field(file, o, "rarity", Rarity.Raw.CODEC, null, log);
		// type_line must be parsed before this line, since both paths read its item_kind and
		// bracket settings.
		Rarity rarity = rawRarity != null ? rawRarity.resolve(typeLine) : Rarity.of(typeLine);

		// The "colors" block feeds the text, hybrid and property palettes.
		return new StyleDef(
				format, name, sections, field(file, o, "core_stats", CoreStats.CODEC, CoreStats.DEFAULT, log), field(file, o, "bullets", Bullets.CODEC, Bullets.DEFAULT, log), field(file, o, "legendary", Legendary.CODEC, Legendary.DEFAULT, log), field(file, o, "separators", Separators.CODEC, Separators.DEFAULT, log), field(file, o, "sockets", Sockets.CODEC, Sockets.DEFAULT, log), field(file, o, "colors", Colors.CODEC, Colors.DEFAULT, log), field(file, o, "footer", Footer.CODEC, Footer.DEFAULT, log), field(file, o, "apotheosis_rarity_word", Codec.STRING, DEFAULT.apotheosisRarityWord, log), view(file, o, log), field(file, o, "layout", Layout.CODEC, Layout.DEFAULT, log), groups(file, o, log), typeLine, field(file, o, "colors", HybridColors.CODEC, HybridColors.DEFAULT, log), field(file, o, "compare", Compare.CODEC, Compare.DEFAULT, log), field(file, o, "spells", Spells.CODEC, Spells.DEFAULT, log), field(file, o, "colors", PropertyColors.CODEC, PropertyColors.DEFAULT, log), field(file, o, "rule_sections", Codec.unboundedMap(Codec.STRING, SectionId.CODEC), Map.of(), log), field(file, o, "attribute_descriptions", Codec.BOOL, DEFAULT.attributeDescriptions, log), rarity
		);
	}

	private static String view(String file, JsonObject o, Consumer<String> log) {
		String v = field(file, o, "view", Codec.STRING, DEFAULT.view, log);
		// field() has already replaced a non-string with the default. This check catches strings
		// other than the two known views.
		if (!v.equals(VIEW_HYBRID) && !v.equals(VIEW_TEXT)) {
			log.accept(file + " at view: unknown view '" + v + "' (hybrid used)");
			return VIEW_HYBRID;
		}
		return v;
	}

	private static List<List<SectionId>> groups(String file, JsonObject o, Consumer<String> log) {
		// An absent key keeps the default blocks. An empty list is kept as given, so every section
		// then sinks into its own block by ordinal.
		if (!o.has("groups")) {
			return DEFAULT_GROUPS;
		}
		if (!o.get("groups").isJsonArray()) {
			log.accept(file + " at groups: not a list (default groups used)");
			return DEFAULT_GROUPS;
		}
		List<List<SectionId>> out = new ArrayList<>();
		JsonArray arr = o.getAsJsonArray("groups");
		for (int g = 0; g < arr.size(); g++) {
			// A non-list entry skips only that group. The index in the log is the source index,
			// not the index in the result.
			if (!arr.get(g).isJsonArray()) {
				log.accept(file + " at groups[" + g + "]: not a list (group skipped)");
				continue;
			}
			List<SectionId> group = new ArrayList<>();
			JsonArray ga = arr.get(g).getAsJsonArray();
			for (int i = 0; i < ga.size(); i++) {
				DataResult<SectionId> r = SectionId.CODEC.parse(JsonOps.INSTANCE, ga.get(i));
				if (r.error().isPresent()) {
					log.accept(file + " at groups[" + g + "][" + i + "]: " + r.error().get().message() + " (skipped)");
				} else {
					r.result().ifPresent(group::add);
				}
			}
			// Groups that are empty, or whose entries all failed, are dropped. Later groups then
			// shift up one index, which moves them in groupOf.
			if (!group.isEmpty()) {
				out.add(List.copyOf(group));
			}
		}
		// The outer list and each inner group are immutable copies, matching DEFAULT_GROUPS.
		return List.copyOf(out);
	}

	/**
	 * Shared by every block and scalar key. An absent key returns def silently. Any error inside a
	 * block discards the whole block for def, even if the codec carried a partial result.
	 */
	private static <T> T field(String file, JsonObject o, String key, Codec<T> codec, T def, Consumer<String> log) {
		if (!o.has(key)) {
			return def;
		}
		DataResult<T> r = codec.parse(JsonOps.INSTANCE, o.get(key));
		if (r.error().isPresent()) {
			log.accept(file + " at " + key + ": " + r.error().get().message() + " (default used)");
			return def;
		}
		// Covers a result that is absent without an error, so a non-null def is never replaced by
		// null. The rarity key passes null on purpose.
		return r.result().orElse(def);
	}
}
