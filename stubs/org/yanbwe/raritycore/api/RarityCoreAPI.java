// Stand-in for Rarity Core's API: an item's rarity level (read from its custom data) and each level's colour.
package org.yanbwe.raritycore.api;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RarityCoreAPI {

    /** Custom-data key holding the rarity level, 1 (lowest) to {@link #MAX_RARITY}. */
    public static final String KEY = "raritycore_rarity";
    private static final int MAX_RARITY = 7;
    /** Colours of levels 1..7: common, uncommon, rare, epic, legendary, mythic, divine. */
    private static final int[] COLORS = {0xFFFFFF, 0x55FF55, 0x5555FF, 0xAA00AA, 0xFFAA00, 0xFF5555, 0x55FFFF};

    private RarityCoreAPI() {
    }

    /** The level in the item's custom data, 0 when it has none. */
    public static int getRarity(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || !data.contains(KEY)) return 0;
        var tag = data.copyTag();
        return tag.contains(KEY, Tag.TAG_ANY_NUMERIC) ? tag.getInt(KEY) : 0;
    }

    public static boolean isValidRarity(int level) {
        return level >= 1 && level <= MAX_RARITY;
    }

    /** The level's RGB colour; white for an invalid level. */
    public static int getRarityColor(int level) {
        return isValidRarity(level) ? COLORS[level - 1] : 0xFFFFFF;
    }
}
