package com.selberio.statscope.core.enchant;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Attribute totals over a modifier chain. */
public final class Totals {
    private Totals() {}

    /**
     * Folds the modifiers over {@code entityBase + baseAmount} in list order. Returns the total
     * plus {@code perHit}, and the base as advanced by the flat additions.
     */
    public static double[] merged(double entityBase, double baseAmount,
            List<AttributeModifier> children, double perHit) {
        // b tracks the base plus the flat additions seen so far; amt is the running total.
        double b = entityBase + baseAmount, amt = b;
        for (var m : children) {
            // The result depends on list order, since each multiplier sees only the additions
            // before it.
            amt = switch (m.operation()) {
                // A flat addition advances both the total and the base used by later
                // multiplied-base modifiers.
                case ADD_VALUE -> {
                    b += m.amount();
                    yield amt + m.amount();
                }
                case ADD_MULTIPLIED_BASE -> amt + m.amount() * b;
                case ADD_MULTIPLIED_TOTAL -> amt * (1 + m.amount());
            };
        }
        // Example: base 10, then ADD_VALUE 2, then ADD_MULTIPLIED_BASE 0.5 gives total 18 and base
        // 12.
        return new double[] { amt + perHit, b };
    }

    /** One step of a modifier chain, with {@code addBase} as the base for multiplied-base modifiers. */
    public static double fold(double total, double addBase, AttributeModifier.Operation op, double amount) {
        return switch (op) {
            case ADD_VALUE -> total + amount;
            case ADD_MULTIPLIED_BASE -> total + addBase * amount;   // vanilla: base * amount
            case ADD_MULTIPLIED_TOTAL -> total * (1 + amount);
        };
    }
}
