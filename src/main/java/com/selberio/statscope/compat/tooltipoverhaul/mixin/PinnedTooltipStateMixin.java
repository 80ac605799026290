/*
 * Sends the component fetch inside PinnedTooltipState.liveComponents to PinnedTooltips.components.
 * That method may answer with Statscope's own components, or else fall back to the same TextUtils
 * method the site originally called. Pseudo lets the mixin apply without the target class on the
 * classpath.
 */
package com.selberio.statscope.compat.tooltipoverhaul.mixin;

import com.selberio.statscope.compat.tooltipoverhaul.PinnedTooltips;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Points the one call site at {@link PinnedTooltips}; require is 0, so a vanished site stays quiet. */
@Pseudo
@Mixin(targets = "dev.xylonity.tooltipoverhaul.client.render.PinnedTooltipState", remap = false)
public abstract class PinnedTooltipStateMixin {

	/**
	 * The target is matched by its full descriptor (ItemStack, Font, int, float returning List),
	 * so a changed signature simply leaves the site unmatched.
	 */
	@Redirect(method = "liveComponents", require = 0, remap = false,
			at = @At(value = "INVOKE", remap = false,
					target = "Ldev/xylonity/tooltipoverhaul/client/util/TextUtils;getTooltipComponentsFrom(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/client/gui/Font;IF)Ljava/util/List;"))
	private static List<ClientTooltipComponent> statscope$pinnedComponents(
			ItemStack stack, Font font, int panelWidth, float panelYOffset) {
		// The arguments pass through unchanged. The Y offset becomes PinnedTooltips' split
		// parameter, which only the fallback path uses.
		return PinnedTooltips.components(stack, font, panelWidth, panelYOffset);
	}
}
