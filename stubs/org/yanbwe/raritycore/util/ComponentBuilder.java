// Stand-in for Rarity Core's ComponentBuilder: the star row shown for a rarity level.
package org.yanbwe.raritycore.util;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public final class ComponentBuilder {

    private ComponentBuilder() {
    }

    /** One star per level, in the given RGB colour. */
    public static Component buildRarityComponent(int level, int color) {
        return Component.literal("\u2605".repeat(Math.max(0, level))).withStyle(Style.EMPTY.withColor(color));
    }
}
