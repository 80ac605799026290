// Stand-in for Minecraft's ElytraItem: an elytra (worn in the chest slot).
package net.minecraft.world.item;

public class ElytraItem extends Item {
    public ElytraItem(Properties properties) {
        super(properties);
    }
}
