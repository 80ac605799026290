package com.selberio.statscope.compat.tooltipoverhaul.mixin;

import com.selberio.statscope.compat.tooltipoverhaul.HeaderRating;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Swaps the rating line's text for Statscope's hybrid rarity line. require is 0, so Tooltip
 * Overhaul's own line stays when the site is gone.
 */
@Pseudo
@Mixin(targets = "dev.xylonity.tooltipoverhaul.client.util.TextUtils", remap = false)
public abstract class TextUtilsMixin {

	@Inject(method = "getRatingText", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void statscope$ratingText(@Coerce Object context, CallbackInfoReturnable<Component> cir) {
		try {
			Component line = HeaderRating.line(context);
			// This agrees with hasRating because both read HeaderRating.line for the same context.
			// A rating reported there is the line drawn here.
			if (line != null) cir.setReturnValue(line);
		} catch (Throwable ignored) {
			// Tooltip Overhaul keeps drawing its own rating text.
		}
	}
}
