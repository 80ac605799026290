// Stand-in for Minecraft's ShieldItem: a shield (held in the off hand).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
