// Stand-in for Curios' ISlotType: a curio slot type (id, number of slots, the validators an item must pass).
package top.theillusivec4.curios.api.type;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public interface ISlotType {

    String getIdentifier();

    int getSize();

    Set<ResourceLocation> getValidators();
}
