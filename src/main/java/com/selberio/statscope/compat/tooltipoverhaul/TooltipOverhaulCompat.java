/*
 * Answers Statscope's layout questions about Tooltip Overhaul: side panel width, header inset and
 * header rating text. It also toggles Tooltip Overhaul's capture suppression around nested
 * renders. Frame-aware reads go through frame(), which unwraps the manager's Optional and falls
 * back to the static config fields when it is empty. Reflection failures in the header reads
 * surface as IllegalStateException. The side-panel read instead falls back to a fixed width, and a
 * missing suppress hook turns nestedTooltip into a no-op.
 */
package com.selberio.statscope.compat.tooltipoverhaul;

import com.selberio.statscope.core.data.CompatProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TieredItem;

import org.jetbrains.annotations.Nullable;

/**
 * Reads Tooltip Overhaul's frame settings reflectively. Each read picks its source the way Tooltip
 * Overhaul does: the per-item frame when one covers the stack, the config values otherwise. The
 * header inset reads the tooltip layout, the icon toggle and the icon scale; the rating extra reads
 * the rating toggle plus the per-item rating key. The constructor resolves the members, so a missing
 * member fails on construction rather than mid-tooltip.
 */
public final class TooltipOverhaulCompat implements CompatProvider {
	/**
	 * Static config fields, always read with a null receiver.
	 */
	private final Field layoutField;
	private final Field ratingField;
	private final Field disableIconField;
	/**
	 * Static lookup taking an ItemStack; its Optional result is unwrapped by frame().
	 */
	private final Method frameOf;
	/**
	 * Instance methods on a frame-data object, invoked only when frame() returned one.
	 */
	private final Method getIconSize;
	private final Method getTooltipLayout;
	private final Method shouldShowRating;
	private final Method shouldDisableIcon;
	private final Method hasCustomItemRating;
	private final Method getItemRating;

	/** The suppress-capture hook for nested renders, resolved on first use and cached. */
	private @Nullable Method suppressCapture;
	/**
	 * Set on the first nestedTooltip call whether or not the lookup succeeds, so the hook is
	 * searched for once. After that, a null suppressCapture means the hook is absent.
	 */
	private boolean suppressLooked;

	public TooltipOverhaulCompat() throws ReflectiveOperationException {
		Class<?> config = Class.forName("dev.xylonity.tooltipoverhaul.config.TooltipsConfig");
		layoutField = config.getField("TOOLTIP_LAYOUT");
		ratingField = config.getField("SHOW_RATING");
		disableIconField = config.getField("DISABLE_ICON");

		Class<?> manager = Class.forName("dev.xylonity.tooltipoverhaul.client.frame.CustomFrameManager");
		frameOf = manager.getMethod("of", ItemStack.class);
		Class<?> data = Class.forName("dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData");
		getIconSize = data.getMethod("getIconSize");
		getTooltipLayout = data.getMethod("getTooltipLayout");
		shouldShowRating = data.getMethod("shouldShowRating");
		shouldDisableIcon = data.getMethod("shouldDisableIcon");
		hasCustomItemRating = data.getMethod("hasCustomItemRating");
		getItemRating = data.getMethod("getItemRating", ItemStack.class);
	}

	@Override
	public int sidePanelWidth(ItemStack stack) {
		try {
			// The config class and fields are resolved again on every call rather than taken from
			// the constructor.
			Class<?> config = Class.forName("dev.xylonity.tooltipoverhaul.config.TooltipsConfig");
			Item item = stack.getItem();
			// Non-animal armor follows the armor toggle and tiered items the tiered toggle.
			// Anything else shows no panel.
			boolean shown = item instanceof ArmorItem && !(item instanceof AnimalArmorItem)
					? config.getField("ARMOR_ITEMS_RENDERER").getBoolean(null)
					: item instanceof TieredItem && config.getField("TIERED_ITEMS_RENDERER").getBoolean(null);
			// A shown panel adds 30 to the configured width, so a width of 100 gives 130.
			return shown ? config.getField("SECOND_PANEL_SIZE_X").getInt(null) + 30 : 0;
		} catch (ReflectiveOperationException e) {
			// If the class or any field is missing, a fixed width of 36 is assumed.
			return 36;
		}
	}

	@Override
	public void nestedTooltip(boolean begin) {
		if (!suppressLooked) {
			suppressLooked = true;
			try {
				suppressCapture = Class.forName("dev.xylonity.tooltipoverhaul.client.render.TooltipAnimationState")
						.getMethod("setSuppressCapture", boolean.class);
			} catch (ReflectiveOperationException e) {
				suppressCapture = null;
			}
		}
		if (suppressCapture == null) return;
		try {
			suppressCapture.invoke(null, begin);
		} catch (ReflectiveOperationException e) {
			// A hook that was found but fails when invoked is not switched off; the error
			// propagates on every call.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String id() {
		return "tooltipoverhaul";
	}

	@Override
	public int headerInset(ItemStack stack) {
		try {
			Object frame = frame(stack);
			String layout = frame != null ? (String) getTooltipLayout.invoke(frame) : (String) layoutField.get(null);
			boolean noIcon = frame != null ? (boolean) shouldDisableIcon.invoke(frame) : disableIconField.getBoolean(null);
			// Without a frame the scale is fixed at 1, so the config path gives 25 for classic and
			// 19 for compact.
			float iconScale = frame != null ? (float) getIconSize.invoke(frame) : 1.0f;
			// A null layout counts as classic, and case and surrounding spaces are ignored.
			String l = layout == null ? "classic" : layout.trim().toLowerCase(java.util.Locale.ROOT);
			if (noIcon || stack.isEmpty() || l.equals("floating")) return 0;
			int base = l.equals("compact") ? 16 : 22;
			// Compact starts at 16 and other layouts at 22. The scaled size is floored at 8 before
			// adding 3, so classic at scale 1.5 gives 33 + 3 = 36 and compact at 0.25 gives 8 + 3
			// = 11.
			return Math.max(8, Math.round(base * iconScale)) + 3;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public @Nullable Component headerExtra(ItemStack stack) {
		try {
			Object frame = frame(stack);
			boolean rating = frame != null ? (boolean) shouldShowRating.invoke(frame) : ratingField.getBoolean(null);
			if (!rating || stack.isEmpty()) return null;
			if (frame != null && (boolean) hasCustomItemRating.invoke(frame)) {
				String raw = (String) getItemRating.invoke(frame, stack);
				// The custom key doubles as its own fallback, so an untranslated key is shown as
				// written.
				return Component.translatableWithFallback(raw, raw);
			}
			Rarity r = stack.getRarity();
			// Without a custom rating, the key is built from the stack's rarity; EPIC gives
			// tooltipoverhaul.epic_rarity.
			return Component.translatable("tooltipoverhaul." + r.name().toLowerCase(java.util.Locale.ROOT) + "_rarity");
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private @Nullable Object frame(ItemStack stack) throws ReflectiveOperationException {
		Object o = frameOf.invoke(null, stack);
		// A non-Optional result is treated as no frame, just like an empty Optional.
		return o instanceof java.util.Optional<?> opt ? opt.orElse(null) : null;
	}
}
