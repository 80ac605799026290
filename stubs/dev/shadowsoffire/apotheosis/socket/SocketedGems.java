// Stand-in for Apotheosis' SocketedGems: the gems in an item's sockets, in socket order.
package dev.shadowsoffire.apotheosis.socket;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import dev.shadowsoffire.apotheosis.socket.gem.GemInstance;

public record SocketedGems(List<GemInstance> gems) implements Iterable<GemInstance> {

    public Stream<GemInstance> streamValidGems() {
        return gems.stream().filter(GemInstance::isValid);
    }

    @Override
    public Iterator<GemInstance> iterator() {
        return gems.iterator();
    }
}
