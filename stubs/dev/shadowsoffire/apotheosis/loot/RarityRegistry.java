// Stand-in for Apotheosis' RarityRegistry: the loot rarities by id (data/<namespace>/rarities/).
package dev.shadowsoffire.apotheosis.loot;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;

public final class RarityRegistry extends DynamicRegistry<LootRarity> {

    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private RarityRegistry() {
        super("rarities");
    }

    @Override
    public Codec<LootRarity> elementCodec() {
        return LootRarity.CODEC;
    }
}
