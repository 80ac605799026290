package com.selberio.statscope.core.enchant;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Attack range as one pure answer, using the attribute evaluation order
 * (base → ADD_VALUE → ADD_MULTIPLIED_BASE → ADD_MULTIPLIED_TOTAL).
 */
public final class AttackRange {

    private AttackRange() {
    }

    /**
     * @param caseNo 1 modifiers in the component, 2 fixed range, 3 modifiers plus range bonus
     */
    public record Result(double value, int caseNo, double base, double bonus, boolean modifiersWork) {
    }

    public static Result compute(double playerBase, List<AttributeModifier> modifiers,
                                 boolean inComponent, double fixedRange, double rangeBonus) {
        // Modifiers in the component already act on the player base, so no bonus is added.
        if (inComponent) return new Result(apply(playerBase, modifiers), 1, playerBase, 0, true);
        // A non-zero fixed range ignores both modifiers and bonus. A fixed range of 0 counts as
        // absent.
        if (fixedRange != 0) return new Result(fixedRange, 2, playerBase, 0, false);
        // The bonus is added after full evaluation, so multipliers never scale it.
        double v = apply(playerBase, modifiers) + rangeBonus;
        return new Result(v, 3, playerBase, rangeBonus, true);
    }

    /** The attribute evaluation order, pure. */
    public static double apply(double base, List<AttributeModifier> mods) {
        double v = base;
        for (AttributeModifier m : mods)
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        double t = v;
        for (AttributeModifier m : mods)
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) t += v * m.amount();
        for (AttributeModifier m : mods)
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) t *= 1 + m.amount();
        return t;
    }
}
