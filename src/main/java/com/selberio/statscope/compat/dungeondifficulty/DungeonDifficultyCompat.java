/*
 * Reports a numeric level stored in an item's custom data as its power level. It also registers
 * one POWER attribute part under the dungeon_difficulty:power_boost_ key for every stack.
 */
package com.selberio.statscope.compat.dungeondifficulty;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.AttributePart;
import com.selberio.statscope.core.style.StyleDef;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class DungeonDifficultyCompat implements CompatProvider {

    private static final String LEVEL_KEY = "dd.rsf";

    @Override
    public String id() {
        return "dungeon_difficulty";
    }

    @Override
    public void describeModifiers(ItemStack stack, StyleDef style,
                                   CompatProvider.ModifierSink sink) {
        // The same part is described for every stack; neither the stack nor the style is read.
        sink.part(AttributePart.Kind.POWER, "dungeon_difficulty:power_boost_",
                null, false, null);
    }

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        var data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return;
        // Missing key is the common path; skip the tag copy.
        if (!data.contains(LEVEL_KEY)) return;

        // copyTag makes a copy of the data, so it is made only after the key is known to exist.
        var tag = data.copyTag();
        // TAG_ANY_NUMERIC accepts any numeric tag type and getInt converts it to an int, so a
        // stored 3.7 gives 3. A non-numeric value under the key adds nothing.
        if (tag.contains(LEVEL_KEY, Tag.TAG_ANY_NUMERIC))
            out.powerLevel(tag.getInt(LEVEL_KEY));
    }
}
