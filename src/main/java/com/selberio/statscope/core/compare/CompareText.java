package com.selberio.statscope.core.compare;

import com.selberio.statscope.core.style.StyleDef;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Text snippets the compare view splices into other sections' lines: the summary line,
 * a line's change mark, and the note naming what a mark was compared against.
 */
public final class CompareText {

    private CompareText() {}

    /** "2 better . 1 worse . 1 new" as one dim-base line. */
    public static Component summary(CompareResult r, StyleDef.Compare c, Style dim, boolean lower) {
        MutableComponent s = Component.empty();
        boolean any = false;
        any = part(s, any, r.better(), "statscope.compare.sum.better", c.better(), dim);
        any = part(s, any, r.worse(), "statscope.compare.sum.worse", c.worse(), dim);
        any = part(s, any, r.added(), "statscope.compare.sum.new", c.added(), dim);
        any = part(s, any, r.removed(), "statscope.compare.sum.lost", c.lost(), dim);
        // All four counts were zero. The lower flag picks the short "none" text used inside
        // also().
        if (!any) {
            s.append(Component.translatable(
                    lower ? "statscope.compare.sum.none_short" : "statscope.compare.sum.none").withStyle(dim));
        }
        return s;
    }

    /** The short summary for another equipped item, together with its name. */
    public static Component also(Component name, CompareResult r,
            StyleDef.Compare c, Style dim) {
        // This passes lower=true, so a comparison with nothing to show reads as the short "none"
        // text inside the sentence.
        return Component.translatable("statscope.compare.also", name, summary(r, c, dim, true))
                .withStyle(dim);
    }

    private static boolean part(MutableComponent s, boolean any, int n, String key, TextColor color, Style dim) {
        // Zero or negative counts add nothing and leave the flag as it was. The separator goes
        // only before the second and later parts, so better=2, worse=0, added=1 gives "2 better ·
        // 1 new".
        if (n <= 0) {
            return any;
        }
        if (any) {
            s.append(Component.literal(" \u00b7 ").withStyle(dim));
        }
        s.append(Component.translatable(key, n).withStyle(Style.EMPTY.withColor(color)));
        return true;
    }

    /** The +N/-N trailer for a marked line. */
    public static Component mark(CompareResult.Mark m, StyleDef.Compare c) {
        return switch (m.change()) {
            // NEW shows a fixed label and ignores amount and up.
            case NEW -> Component.translatable("statscope.compare.new").withStyle(Style.EMPTY.withColor(c.added()));
            case BETTER, WORSE, CHANGED -> {
                TextColor col = m.change() == CompareResult.Change.BETTER ? c.better()
                        : m.change() == CompareResult.Change.WORSE ? c.worse() : c.changed();
                // A null amount is treated as empty, and glyphGap adds a space only when there is
                // an amount. An up mark with amount "3" shows the up glyph, a space, then "3".
                // With no amount it shows the glyph alone.
                String amount = m.amount() == null ? "" : m.amount();
                yield Component.literal((m.up() ? c.up() : c.down())
                        + (c.glyphGap() && !amount.isEmpty() ? " " : "") + amount)
                        .withStyle(Style.EMPTY.withColor(col));
            }
        };
    }

    /** Names what a mark was compared against. */
    public static Component equipped(Component what, Style dim) {
        return Component.translatable("statscope.compare.equipped_as", what).withStyle(dim);
    }
}
