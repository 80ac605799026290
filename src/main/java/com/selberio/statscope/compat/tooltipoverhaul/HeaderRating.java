package com.selberio.statscope.compat.tooltipoverhaul;

import com.selberio.statscope.client.StatscopeConfig;
import com.selberio.statscope.client.render.HybridRenderers;
import com.selberio.statscope.core.view.hybrid.HybridLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a Statscope hybrid layout's rarity line out of a Tooltip Overhaul render context, via the
 * Owned component wrapping the layout. Contexts without an Owned component keep their own rating.
 */
public final class HeaderRating {
	private static @Nullable Method getComponents;
	private static @Nullable Class<?> contextClass;
	private static WeakReference<Object> lastContext = new WeakReference<>(null);
	private static @Nullable HybridLayout lastLayout;

	private HeaderRating() {}

	/** The rarity line for a render context, or null when we own no layout or the toggle is off. */
	public static @Nullable Component line(@Nullable Object context) {
		return StatscopeConfig.rarityInHeader() ? lineOf(context) : null;
	}

	/** The active layout's rarity line, ignoring the toggle. */
	static @Nullable Component lineOf(@Nullable Object context) {
		HybridLayout l = layout(context);
		return l == null ? null : l.headerLine();
	}

	/** The rarity line's alignment, or null to keep Tooltip Overhaul's own. */
	public static @Nullable String align(@Nullable Object context) {
		if (!StatscopeConfig.rarityInHeader()) return null;
		HybridLayout l = layout(context);
		// An empty alignment counts as none, so Tooltip Overhaul's own alignment stays.
		return l != null && l.headerLine() != null && !l.headerAlign().isEmpty() ? l.headerAlign() : null;
	}

	/** Finds the layout in the context's components; the last context's result is cached. */
	private static @Nullable HybridLayout layout(@Nullable Object context) {
		if (context == null) return null;
		// The hasRating, getRatingText and getRatingTextAlignment hooks all ask about the same
		// context, so the last answer is reused. The weak reference lets that context still be
		// collected.
		if (lastContext.get() == context) return lastLayout;
		HybridLayout found = null;
		try {
			// getComponents is looked up again only when the context class changes.
			if (contextClass != context.getClass()) {
				getComponents = context.getClass().getMethod("getComponents");
				contextClass = context.getClass();
			}
			if (getComponents != null && getComponents.invoke(context) instanceof List<?> list) {
				for (Object c : list) {
					if (c instanceof HybridRenderers.Owned o) {
						found = o.layout();
						break;
					}
				}
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			// Any reflective or runtime failure counts as "no layout", so Tooltip Overhaul keeps
			// its own rating.
			found = null;
		}
		// A null result is cached as well, so a context that failed is not searched again until a
		// different context arrives.
		lastContext = new WeakReference<>(context);
		lastLayout = found;
		return found;
	}
}
