// Stand-in for Tooltip Overhaul's CustomFrameData: one custom frame of a resource pack, with the items it covers and the settings it overrides.
package dev.xylonity.tooltipoverhaul.client.frame;

import java.util.List;
import java.util.Optional;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Data: {"items": [ids], "layout", "icon_size", "show_rating", "disable_icon", optional "item_rating" (a translation key or text)}. */
public record CustomFrameData(List<ResourceLocation> items, String getTooltipLayout, float getIconSize,
                              boolean shouldShowRating, boolean shouldDisableIcon, Optional<String> itemRating) {

    public static final Codec<CustomFrameData> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.listOf().fieldOf("items").forGetter(CustomFrameData::items),
            Codec.STRING.optionalFieldOf("layout", "classic").forGetter(CustomFrameData::getTooltipLayout),
            Codec.FLOAT.optionalFieldOf("icon_size", 1F).forGetter(CustomFrameData::getIconSize),
            Codec.BOOL.optionalFieldOf("show_rating", true).forGetter(CustomFrameData::shouldShowRating),
            Codec.BOOL.optionalFieldOf("disable_icon", false).forGetter(CustomFrameData::shouldDisableIcon),
            Codec.STRING.optionalFieldOf("item_rating").forGetter(CustomFrameData::itemRating)
    ).apply(i, CustomFrameData::new));

    public boolean hasCustomItemRating() {
        return itemRating.isPresent();
    }

    /** The frame's rating for the stack; "" without one. */
    public String getItemRating(ItemStack stack) {
        return itemRating.orElse("");
    }
}
