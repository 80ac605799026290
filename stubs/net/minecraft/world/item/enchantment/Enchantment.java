// Stand-in for Minecraft's Enchantment: a data-driven enchantment read from its JSON definition.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/**
 * Keeps the definition as read (description, supported_items, weight, max_level, min_cost, max_cost, anvil_cost,
 * slots, and the optional exclusive_set, primary_items, effects) and re-encodes it unchanged.
 */
public final class Enchantment {
    private static final List<String> REQUIRED = List.of("description", "supported_items", "weight", "max_level",
            "min_cost", "max_cost", "anvil_cost", "slots");

    public static final Codec<Enchantment> DIRECT_CODEC = new Codec<>() {
        public <T> DataResult<Enchantment> parse(DynamicOps<T> ops, T input) {
            return RegistryOps.convert(ops, input, JsonOps.INSTANCE).flatMap(Enchantment::fromJson);
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Enchantment value) {
            return RegistryOps.convert(JsonOps.INSTANCE, (JsonElement) value.json.deepCopy(), ops);
        }
    };

    private final JsonObject json;
    private final Component description;
    private final int maxLevel;
    private final List<EquipmentSlotGroup> slots;

    private Enchantment(JsonObject json, Component description, int maxLevel, List<EquipmentSlotGroup> slots) {
        this.json = json;
        this.description = description;
        this.maxLevel = maxLevel;
        this.slots = slots;
    }

    private static DataResult<Enchantment> fromJson(JsonElement element) {
        if (!(element instanceof JsonObject o)) return DataResult.error(() -> "Not an object: " + element);
        // Only the presence of most required keys is checked here, and only description, max_level
        // and slots are parsed, whereas Minecraft's codec parses and range-checks every field.
        for (String key : REQUIRED) {
            if (!o.has(key)) return DataResult.error(() -> "No key " + key + " in " + o);
        }
        if (o.has("effects") && !o.get("effects").isJsonObject()) return DataResult.error(() -> "effects: not an object");
        var description = ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, o.get("description")).mapError(m -> "description: " + m);
        var maxLevel = Codec.intRange(1, 255).parse(JsonOps.INSTANCE, o.get("max_level")).mapError(m -> "max_level: " + m);
        var slots = EquipmentSlotGroup.CODEC.listOf().parse(JsonOps.INSTANCE, o.get("slots")).mapError(m -> "slots: " + m);
        return description.flatMap(d -> maxLevel.flatMap(max -> slots.map(s -> new Enchantment(o.deepCopy(), d, max, s))));
    }

    public Component description() { return description; }

    public int getMaxLevel() { return maxLevel; }

    /** The name with the level as a roman numeral ("enchantment.level.N", left out for a one-level enchantment); curses red, others grey. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (name.getStyle().getColor() == null) name.withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    /**
     * The attribute modifiers of the "minecraft:attributes" effects at this level, when the enchantment works in this
     * slot group; each id gets "/" + the group's name appended. Effects naming an unknown attribute, or with a malformed amount, are left out.
     */
    public void forEachModifier(int level, EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> consumer) {
        // Only the key spelled "minecraft:attributes" is read here, whereas Minecraft also accepts
        // the key without its namespace.
        if (!slots.contains(group) || !(json.get("effects") instanceof JsonObject effects)
                || !(effects.get("minecraft:attributes") instanceof com.google.gson.JsonArray list)) return;
        for (JsonElement e : list) {
            Optional<Holder.Reference<Attribute>> attribute;
            AttributeModifier modifier;
            try {
                JsonObject o = e.getAsJsonObject();
                attribute = BuiltInRegistries.ATTRIBUTE.getHolder(ResourceLocation.tryParse(o.get("attribute").getAsString()));
                modifier = new AttributeModifier(ResourceLocation.parse(o.get("id").getAsString() + "/" + group.getSerializedName()),
                        levelValue(o.get("amount"), level), AttributeModifier.Operation.CODEC.parse(JsonOps.INSTANCE, o.get("operation")).getOrThrow());
            } catch (RuntimeException malformed) {
                // A malformed effect, or one naming an unknown attribute, is skipped here when it
                // is used, whereas Minecraft rejects the whole enchantment when it is loaded.
                continue;
            }
            attribute.ifPresent(a -> consumer.accept(a, modifier));
        }
    }

    /** A level-based value: a number, or a linear / clamped / fraction / levels_squared / lookup object. */
    private static float levelValue(JsonElement v, int level) {
        if (!(v instanceof JsonObject o)) return v.getAsFloat();
        String type = o.has("type") ? o.get("type").getAsString().replace("minecraft:", "") : "linear";
        return switch (type) {
            case "clamped" -> Math.max(o.get("min").getAsFloat(), Math.min(o.get("max").getAsFloat(), levelValue(o.get("value"), level)));
            // A zero denominator gives an infinite or NaN value here, whereas Minecraft returns 0.
            case "fraction" -> levelValue(o.get("numerator"), level) / levelValue(o.get("denominator"), level);
            case "levels_squared" -> level * level + o.get("added").getAsFloat();
            case "lookup" -> {
                var values = o.getAsJsonArray("values");
                yield level <= values.size() ? values.get(level - 1).getAsFloat() : levelValue(o.get("fallback"), level);
            }
            // An object with no type, or with a type not listed above, is read as linear here,
            // whereas Minecraft's codec rejects an unknown type.
            default -> o.get("base").getAsFloat() + o.get("per_level_above_first").getAsFloat() * (level - 1);
        };
    }

    @Override public String toString() { return "Enchantment " + description.getString(); }
}
