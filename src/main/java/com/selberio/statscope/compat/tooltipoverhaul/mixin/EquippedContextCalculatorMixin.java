package com.selberio.statscope.compat.tooltipoverhaul.mixin;

import com.selberio.statscope.client.StatscopeConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Turns off Tooltip Overhaul's comparison step when the config asks for it. Pseudo, so absence
 * fails quietly.
 */
@Pseudo
@Mixin(targets = "dev.xylonity.tooltipoverhaul.client.util.EquippedContextCalculator", remap = false)
public abstract class EquippedContextCalculatorMixin {

	/**
	 * Forcing false at HEAD skips the comparison. With the switch off, the method runs unchanged.
	 */
	@Inject(method = "isComparisonRequested", at = @At("HEAD"), cancellable = true, require = 0, remap = false)
	private static void statscope$blockCompare(CallbackInfoReturnable<Boolean> cir) {
		// If reading the config fails, the comparison decision is left to Tooltip Overhaul.
		try {
			if (Boolean.TRUE.equals(StatscopeConfig.DISABLE_TOOLTIP_OVERHAUL_COMPARE.get()))
				cir.setReturnValue(false);
		} catch (Throwable ignored) {
			// Tooltip Overhaul keeps behaving as it did.
		}
	}
}
