// Stand-in for Minecraft's CombatRules: how protection points reduce damage.
package net.minecraft.world.damagesource;

public final class CombatRules {
    private CombatRules() {}

    /** Each point (up to 20) takes 4% off the damage. */
    public static float getDamageAfterMagicAbsorb(float damage, float protection) {
        float clamped = Math.max(0.0F, Math.min(protection, 20.0F));
        return damage * (1.0F - clamped / 25.0F);
    }
}
