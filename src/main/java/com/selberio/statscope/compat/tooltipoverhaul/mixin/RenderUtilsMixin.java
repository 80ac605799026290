package com.selberio.statscope.compat.tooltipoverhaul.mixin;

import com.selberio.statscope.compat.tooltipoverhaul.HeaderRating;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Reports a rating whenever the hybrid header supplies one; require is 0, so it stays a no-op when the site moves. */
@Pseudo
@Mixin(targets = "dev.xylonity.tooltipoverhaul.client.util.RenderUtils", remap = false)
public abstract class RenderUtilsMixin {

	@Inject(method = "hasRating", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void statscope$hasRating(@Coerce Object context, CallbackInfoReturnable<Boolean> cir) {
		try {
			// This only ever forces true. Without a hybrid line the original check still decides,
			// so it is never forced to false.
			if (HeaderRating.line(context) != null) cir.setReturnValue(true);
		} catch (Throwable ignored) {
			// Tooltip Overhaul keeps judging its own line.
		}
	}
}
