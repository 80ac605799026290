// Stand-in for Apotheosis' GemRegistry: the gems by id.
package dev.shadowsoffire.apotheosis.socket.gem;

import dev.shadowsoffire.placebo.reload.DynamicRegistry;

public final class GemRegistry extends DynamicRegistry<Gem> {

    public static final GemRegistry INSTANCE = new GemRegistry();

    private GemRegistry() {
    }
}
