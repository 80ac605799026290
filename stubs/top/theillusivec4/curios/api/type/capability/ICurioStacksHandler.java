// Stand-in for Curios' ICurioStacksHandler: an entity's slots of one curio slot type.
package top.theillusivec4.curios.api.type.capability;

import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public interface ICurioStacksHandler {

    int getSlots();

    IDynamicStackHandler getStacks();
}
