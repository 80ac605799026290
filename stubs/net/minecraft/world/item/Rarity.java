// Stand-in for Minecraft's Rarity: an item's rarity and the colour of its name.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Style;

/**
 * Unlike Minecraft's Rarity, this stub does not implement StringRepresentable.
 */
public enum Rarity {
    COMMON(ChatFormatting.WHITE),
    UNCOMMON(ChatFormatting.YELLOW),
    RARE(ChatFormatting.AQUA),
    EPIC(ChatFormatting.LIGHT_PURPLE);

    public static final Codec<Rarity> CODEC = Codec.STRING.comapFlatMap(s -> {
        for (Rarity r : values()) if (r.getSerializedName().equals(s)) return DataResult.success(r);
        return DataResult.error(() -> "Unknown rarity: " + s);
    }, Rarity::getSerializedName);

    private final ChatFormatting color;

    Rarity(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting color() { return color; }

    /** Applies the rarity colour to a style. */
    public UnaryOperator<Style> getStyleModifier() { return s -> s.withColor(color); }

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
