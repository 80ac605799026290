// Stand-in for Minecraft's Options: the client settings the mod reads and the registered key mappings.
package net.minecraft.client;

public class Options {
    /** F3+H: advanced item tooltips. */
    public boolean advancedItemTooltips;
    public String languageCode = "en_us";
    public KeyMapping[] keyMappings = new KeyMapping[0];
}
