package com.selberio.statscope.compat.afterwear;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;

/**
 * Wear-factor compat for Afterwear: a damaged item's stored attribute
 * modifiers are matched by id and the live amount read back through
 * forEachModifier; the ratio of live to stored amount is shown as the wear
 * factor.
 *
 * <p>This provider creates no ATTRIBUTES nodes, only a single footer line.
 */
public final class AfterwearCompat implements CompatProvider {

    @Override
    public String id() {
        return "afterwear";
    }

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        // Only damageable items that already carry damage can show a wear factor.
        if (!stack.isDamageableItem() || stack.getDamageValue() <= 0) {
            return;
        }
        ItemAttributeModifiers comp = stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        for (ItemAttributeModifiers.Entry e : comp.modifiers()) {
            AttributeModifier stored = e.modifier();
            if (stored.amount() == 0.0) {
                continue; // a zero stored amount yields no usable ratio
            }
            // A one-element array lets the lambda write the result; NaN means no matching live
            // modifier was found.
            double[] current = {Double.NaN};
            stack.forEachModifier(e.slot(), (attr, mod) -> {
                // Only the first live modifier with the same attribute and id is taken.
                if (Double.isNaN(current[0]) && attr.equals(e.attribute())
                        && mod.id().equals(stored.id())) {
                    current[0] = mod.amount();
                }
            });
            if (Double.isNaN(current[0])) {
                continue;
            }
            // A stored amount of 8.0 and a live amount of 6.0 give 0.75.
            double factor = current[0] / stored.amount();
            // Factors this close to 1 would format as 1.00, so the method ends without a line and
            // checks no further modifiers.
            if (Math.abs(factor - 1.0) < 0.005) {
                return; // no wear effect: no line
            }
            out.add(TooltipLine.data(
                    Component.translatable("statscope.wear.factor",
                            String.format(Locale.ROOT, "%.2f", factor))
                            .withStyle(ChatFormatting.DARK_GRAY),
                    SectionId.FOOTER, "afterwear", "data:wear_factor", Visibility.CTRL));
            // At most one line per stack: the first modifier with a live counterpart decides it.
            return;
        }
    }
}
