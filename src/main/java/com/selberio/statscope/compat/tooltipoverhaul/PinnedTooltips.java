package com.selberio.statscope.compat.tooltipoverhaul;

import com.selberio.statscope.client.StatscopeConfig;
import com.selberio.statscope.client.TooltipHandler;

import java.lang.reflect.Method;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Routes a pinned tooltip through the live hybrid layout when one is active. The decision lives in
 * {@link TooltipHandler#pinnedComponents}; this class gates it behind the config switch and falls
 * back to Tooltip Overhaul's own extraction, resolved lazily. After one failure the own path stays off.
 */
public final class PinnedTooltips {
	private static @Nullable Method original;
	private static boolean failed;

	private PinnedTooltips() {}

	/** The replacement for {@code getTooltipComponentsFrom} on its pinning call site. */
	public static java.util.List<ClientTooltipComponent> components(ItemStack stack, Font font, int width, float split) {
		// Once a build has failed, Statscope's path stays off until restart. A null result also
		// falls through to Tooltip Overhaul's extraction.
		if (!failed && StatscopeConfig.pinnedTooltips()) {
			try {
				java.util.List<ClientTooltipComponent> own = TooltipHandler.pinnedComponents(stack, font, width);
				if (own != null) return own;
			} catch (Throwable t) {
				failed = true;
				com.selberio.statscope.Statscope.LOGGER.error(
						"Statscope: building a pinned tooltip failed, pinned tooltips stay as Tooltip Overhaul builds them: {}", t.toString());
			}
		}
		try {
			// Looked up once and kept. The target is static, so it is invoked with a null
			// receiver.
			if (original == null) {
				original = Class.forName("dev.xylonity.tooltipoverhaul.client.util.TextUtils")
						.getMethod("getTooltipComponentsFrom", ItemStack.class, Font.class, int.class, float.class);
			}
			return (java.util.List<ClientTooltipComponent>) original.invoke(null, stack, font, width, split);
		} catch (ReflectiveOperationException e) {
			// There is nothing left to fall back to, so the failure propagates.
			throw new IllegalStateException(e);
		}
	}
}
