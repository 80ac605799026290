package com.selberio.statscope.compat.tooltipoverhaul.mixin;

import com.selberio.statscope.compat.tooltipoverhaul.HeaderRating;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Supplies the hybrid header's rating alignment; require is 0, so a vanished site stays quiet. */
@Pseudo
@Mixin(targets = "dev.xylonity.tooltipoverhaul.client.util.PositionUtils", remap = false)
public abstract class PositionUtilsMixin {

	@Inject(method = "getRatingTextAlignment", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void statscope$ratingAlign(@Coerce Object context, CallbackInfoReturnable<String> cir) {
		try {
			String align = HeaderRating.align(context);
			// A null alignment keeps Tooltip Overhaul's own. It is null whenever the header toggle
			// is off or no layout is found.
			if (align != null) cir.setReturnValue(align);
		} catch (Throwable ignored) {
			// Tooltip Overhaul keeps aligning its own line.
		}
	}
}
