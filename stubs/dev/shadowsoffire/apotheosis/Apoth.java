// Stand-in for Apotheosis' Apoth: its item data components (registered under "apotheosis:") and its gem item.
package dev.shadowsoffire.apotheosis;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.apotheosis.socket.gem.GemItem;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Apoth {

    private Apoth() {
    }

    public static final class Components {
        /** Affix id -> rolled level (0..1; above 1 is beyond the maximum). */
        public static final DataComponentType<Map<ResourceLocation, Float>> AFFIXES =
                register("affixes", Codec.unboundedMap(ResourceLocation.CODEC, Codec.FLOAT));
        /** The loot rarity id (see RarityRegistry). */
        public static final DataComponentType<ResourceLocation> RARITY = register("rarity", ResourceLocation.CODEC);
        /** Number of sockets. */
        public static final DataComponentType<Integer> SOCKETS = register("sockets", Codec.intRange(0, 64));
        /** The gem id in each socket, in socket order; "" (or a missing entry) is an empty socket. */
        public static final DataComponentType<List<String>> GEMS = register("gems", Codec.STRING.listOf());
        /** On a gem item: which gem it is. */
        public static final DataComponentType<ResourceLocation> GEM = register("gem", ResourceLocation.CODEC);
        /** Fraction of durability damage ignored (0.25 = 25%). */
        public static final DataComponentType<Float> DURABILITY_BONUS = register("durability_bonus", Codec.floatRange(0F, 1F));

        private Components() {
        }

        private static <T> DataComponentType<T> register(String id, Codec<T> codec) {
            DataComponentType<T> type = DataComponentType.<T>builder().persistent(codec).build();
            BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("apotheosis", id), type);
            return type;
        }
    }

    public static final class Items {
        public static final Item GEM = new GemItem();

        static {
            BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("apotheosis", "gem"), GEM);
        }

        private Items() {
        }
    }
}
