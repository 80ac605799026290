// Stand-in for Minecraft's EnchantmentTags: the enchantment tags the tooltip reads (bound by whoever fills the registry).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.Enchantment;

public final class EnchantmentTags {
    public static final TagKey<Enchantment> CURSE = create("curse");
    public static final TagKey<Enchantment> TOOLTIP_ORDER = create("tooltip_order");

    private EnchantmentTags() {}

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, ResourceLocation.withDefaultNamespace(name));
    }
}
