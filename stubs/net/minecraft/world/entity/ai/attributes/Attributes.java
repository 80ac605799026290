// Stand-in for Minecraft's Attributes: the vanilla attributes (ids, names, defaults), registered in BuiltInRegistries.ATTRIBUTE.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Registers each vanilla attribute as a plain Attribute with a default and no bounds, unlike
 * Minecraft, whose ranged attributes clamp values to a minimum and maximum; bootstrap has an empty
 * body here, and calling it only makes the class load so the constants register.
 */
public final class Attributes {
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", new Attribute("attribute.name.generic.attack_damage", 2.0).setBaseId(Item.BASE_ATTACK_DAMAGE_ID));
    public static final Holder<Attribute> ATTACK_SPEED = register("generic.attack_speed", new Attribute("attribute.name.generic.attack_speed", 4.0).setBaseId(Item.BASE_ATTACK_SPEED_ID));
    public static final Holder<Attribute> ENTITY_INTERACTION_RANGE = register("player.entity_interaction_range", 3.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("generic.knockback_resistance", 0.0);
    // Attributes that the vanilla enchantments' "minecraft:attributes" effects change.
    public static final Holder<Attribute> BURNING_TIME = register("generic.burning_time", new Attribute("attribute.name.generic.burning_time", 1.0).setSentiment(Attribute.Sentiment.NEGATIVE));
    public static final Holder<Attribute> EXPLOSION_KNOCKBACK_RESISTANCE = register("generic.explosion_knockback_resistance", 0.0);
    public static final Holder<Attribute> MINING_EFFICIENCY = register("player.mining_efficiency", 0.0);
    public static final Holder<Attribute> MOVEMENT_EFFICIENCY = register("generic.movement_efficiency", 0.0);
    public static final Holder<Attribute> OXYGEN_BONUS = register("generic.oxygen_bonus", 0.0);
    public static final Holder<Attribute> SNEAKING_SPEED = register("player.sneaking_speed", 0.3);
    public static final Holder<Attribute> SUBMERGED_MINING_SPEED = register("player.submerged_mining_speed", 0.2);
    public static final Holder<Attribute> WATER_MOVEMENT_EFFICIENCY = register("generic.water_movement_efficiency", 0.0);

    private Attributes() {}

    /** Loads the constants (so the registry holds them). */
    public static void bootstrap() {}

    private static Holder<Attribute> register(String id, double defaultValue) {
        return register(id, new Attribute("attribute.name." + id, defaultValue));
    }

    private static Holder<Attribute> register(String id, Attribute attribute) {
        return BuiltInRegistries.ATTRIBUTE.register(ResourceLocation.withDefaultNamespace(id), attribute);
    }
}
