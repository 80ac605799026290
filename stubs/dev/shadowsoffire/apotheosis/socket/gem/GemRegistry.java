// Stand-in for Apotheosis' GemRegistry: the gems by id (data/<namespace>/gems/).
package dev.shadowsoffire.apotheosis.socket.gem;

import com.mojang.serialization.Codec;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;

public final class GemRegistry extends DynamicRegistry<Gem> {

    public static final GemRegistry INSTANCE = new GemRegistry();

    private GemRegistry() {
        super("gems");
    }

    @Override
    public Codec<Gem> elementCodec() {
        return Gem.CODEC;
    }
}
