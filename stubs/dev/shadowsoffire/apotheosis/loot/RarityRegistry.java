// Stand-in for Apotheosis' RarityRegistry: the loot rarities by id.
package dev.shadowsoffire.apotheosis.loot;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;

public final class RarityRegistry extends DynamicRegistry<LootRarity> {

    public static final RarityRegistry INSTANCE = new RarityRegistry();

    private RarityRegistry() {
    }
}
