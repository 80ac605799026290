// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory, one stacks handler per slot type.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

public interface ICuriosItemHandler {

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);
}
