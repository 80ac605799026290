// Stand-in for Apotheosis' LootRarity: a rarity tier with its colour, named after its registry id.
package dev.shadowsoffire.apotheosis.loot;

import com.mojang.serialization.Codec;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

public record LootRarity(TextColor color) {

    /** Data: {@code {"color": "#RRGGBB"}}. */
    public static final Codec<LootRarity> CODEC = TextColor.CODEC.fieldOf("color").xmap(LootRarity::new, LootRarity::color).codec();

    /** "rarity.<namespace>.<path>" of its id in {@link RarityRegistry}, in the rarity's colour. */
    public Component toComponent() {
        ResourceLocation id = RarityRegistry.INSTANCE.getKey(this);
        String key = id == null ? "rarity.unknown" : "rarity." + id.getNamespace() + "." + id.getPath();
        return Component.translatable(key).withStyle(Style.EMPTY.withColor(color));
    }
}
