// Stand-in for Minecraft's Item: an item kind with its prototype components (durability, rarity, attribute modifiers).
package net.minecraft.world.item;

import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ItemAbility;
import org.jetbrains.annotations.Nullable;

/** Register instances in BuiltInRegistries.ITEM; the id gives the description id "item.<namespace>.<path>". */
public class Item {
    public static final ResourceLocation BASE_ATTACK_DAMAGE_ID = ResourceLocation.withDefaultNamespace("base_attack_damage");
    public static final ResourceLocation BASE_ATTACK_SPEED_ID = ResourceLocation.withDefaultNamespace("base_attack_speed");

    private final DataComponentMap components;

    public Item(Properties properties) {
        this.components = properties.components.build();
    }

    /** The prototype: the components every new stack of this item starts with. */
    public DataComponentMap components() { return components; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId()); }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** Modifiers an item computes beyond its prototype component (none for plain items). */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return ItemAttributeModifiers.EMPTY; }

    public boolean canPerformAction(ItemStack stack, ItemAbility ability) { return false; }

    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) { return Optional.empty(); }

    public static class Properties {
        final DataComponentMap.Builder components = DataComponentMap.builder()
                .set(DataComponents.RARITY, Rarity.COMMON)
                .set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY)
                .set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /** Damageable with this many uses (max_damage, damage 0). */
        public Properties durability(int maxDamage) {
            return component(DataComponents.MAX_DAMAGE, maxDamage).component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties attributes(ItemAttributeModifiers modifiers) { return component(DataComponents.ATTRIBUTE_MODIFIERS, modifiers); }
    }

    /** Where a tooltip is built: the registries (for enchantment tags) and the level, when there is one. */
    public interface TooltipContext {
        TooltipContext EMPTY = of(null);

        @Nullable HolderLookup.Provider registries();

        @Nullable Level level();

        static TooltipContext of(@Nullable Level level) {
            return new TooltipContext() {
                @Override public HolderLookup.Provider registries() { return level == null ? null : level.registryAccess(); }

                @Override public Level level() { return level; }
            };
        }
    }
}
