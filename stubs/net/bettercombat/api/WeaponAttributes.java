// Stand-in for Better Combat's WeaponAttributes: a weapon's category, attack range (fixed, or a bonus over the player's reach), handedness and attacks.
package net.bettercombat.api;

import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class WeaponAttributes {

    /** One attack of the weapon's combo. */
    public record Attack(double damageMultiplier) {
        static final Codec<Attack> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.DOUBLE.optionalFieldOf("damage_multiplier", 1.0).forGetter(Attack::damageMultiplier)
        ).apply(i, Attack::new));
    }

    /** {"category", "attack_range" (0: none fixed), "range_bonus", "two_handed", "attacks": [{"damage_multiplier"}]}, all optional. */
    public static final Codec<WeaponAttributes> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.optionalFieldOf("category", "").forGetter(WeaponAttributes::category),
            Codec.DOUBLE.optionalFieldOf("attack_range", 0.0).forGetter(WeaponAttributes::attackRange),
            Codec.DOUBLE.optionalFieldOf("range_bonus", 0.0).forGetter(WeaponAttributes::rangeBonus),
            Codec.BOOL.optionalFieldOf("two_handed", false).forGetter(WeaponAttributes::isTwoHanded),
            Attack.CODEC.listOf().optionalFieldOf("attacks", List.of()).forGetter(w -> List.of(w.attacks))
    ).apply(i, (category, range, bonus, twoHanded, attacks) ->
            new WeaponAttributes(category, range, bonus, twoHanded, attacks.toArray(Attack[]::new))));

    private final String category;
    private final double attackRange;
    private final double rangeBonus;
    private final boolean twoHanded;
    private final Attack[] attacks;

    private WeaponAttributes(String category, double attackRange, double rangeBonus, boolean twoHanded, Attack[] attacks) {
        this.category = category;
        this.attackRange = attackRange;
        this.rangeBonus = rangeBonus;
        this.twoHanded = twoHanded;
        this.attacks = attacks;
    }

    public String category() {
        return category;
    }

    /** A fixed range in blocks; 0 when the weapon has none. */
    public double attackRange() {
        return attackRange;
    }

    /** Blocks added to the player's reach when the range is not fixed. */
    public double rangeBonus() {
        return rangeBonus;
    }

    public boolean isTwoHanded() {
        return twoHanded;
    }

    public Attack[] attacks() {
        return attacks.clone();
    }
}
