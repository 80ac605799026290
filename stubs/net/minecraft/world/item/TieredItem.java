// Stand-in for Minecraft's TieredItem: the base of tools and swords.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Properties properties) {
        super(properties);
    }
}
