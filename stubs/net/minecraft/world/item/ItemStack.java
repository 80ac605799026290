// Stand-in for Minecraft's ItemStack: an item, a count and its component changes over the item's prototype.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.ItemAbility;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.AttributeTooltipContext;
import net.neoforged.neoforge.common.util.AttributeUtil;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.enchanting.GetEnchantmentLevelEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Holds an item, a count and a patch over the item's prototype components; unlike Minecraft's
 * ItemStack the count is final, with no setCount, grow or shrink, so a stack with a different
 * count must be built anew.
 */
public final class ItemStack {
    private static final Item AIR = new Item(new Item.Properties());

    static {
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("air"), AIR);
    }

    public static final ItemStack EMPTY = new ItemStack(AIR, 0);

    private final Item item;
    private final int count;
    /** Changes over the prototype; an empty Optional removes the component. */
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? AIR : item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.getHolderOf(getItem()).map(h -> h.is(tag)).orElse(false);
    }

    // ---- components ----

    public DataComponentMap getPrototype() { return item.components(); }

    public DataComponentPatch getComponentsPatch() { return isEmpty() ? DataComponentPatch.EMPTY : new DataComponentPatch(patch); }

    /** The prototype with the patch applied. */
    public DataComponentMap getComponents() {
        if (isEmpty()) return DataComponentMap.EMPTY;
        Map<DataComponentType<?>, Object> all = new LinkedHashMap<>();
        for (var t : getPrototype()) all.put(t.type(), t.value());
        patch.forEach((type, v) -> {
            if (v.isPresent()) all.put(type, v.get());
            else all.remove(type);
        });
        return DataComponentMap.of(all);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> changed = patch.get(type);
        return changed != null ? (T) changed.orElse(null) : getPrototype().get(type);
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T def) {
        T v = get(type);
        return v != null ? v : def;
    }

    /** Sets (or with null removes) a component; returns the previous value. A value equal to the prototype's drops the change. */
    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        @SuppressWarnings("unchecked") T old = (T) get(type);
        Object proto = getPrototype().get(type);
        if (java.util.Objects.equals(proto, value)) patch.remove(type);
        else patch.put(type, Optional.ofNullable(value));
        return old;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.patch.putAll(patch);
        return c;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    public static int hashItemAndComponents(@Nullable ItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    // ---- damage, rarity, name ----

    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public int getDamageValue() { return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage())); }

    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    /** The item's rarity, raised one step (up to epic) when enchanted. */
    public Rarity getRarity() {
        Rarity r = getOrDefault(DataComponents.RARITY, Rarity.COMMON);
        if (getEnchantments().isEmpty()) return r;
        return switch (r) {
            case COMMON, UNCOMMON -> Rarity.RARE;
            case RARE -> Rarity.EPIC;
            default -> r;
        };
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    // ---- enchantments, attributes, abilities ----

    public ItemEnchantments getEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    /** The item's enchantments as NeoForge's GetEnchantmentLevelEvent listeners change them. */
    public ItemEnchantments getAllEnchantments(HolderLookup.RegistryLookup<Enchantment> lookup) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        NeoForge.EVENT_BUS.post(new GetEnchantmentLevelEvent(this, m, null, lookup));
        return m.toImmutable();
    }

    /**
     * The attribute_modifiers component, or the item's default modifiers when it has none, as NeoForge's
     * ItemAttributeModifierEvent listeners change them.
     */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers mods = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (mods.modifiers().isEmpty()) mods = getItem().getDefaultAttributeModifiers(this);
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, mods)).build();
    }

    /** The item's modifiers for this slot group, then those of its enchantments' attribute effects. */
    public void forEachModifier(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> consumer) {
        getAttributeModifiers().forEach(group, consumer);
        getEnchantments().entrySet().forEach(e -> e.getKey().value().forEachModifier(e.getValue(), group, consumer));
    }

    public boolean canPerformAction(ItemAbility ability) { return getItem().canPerformAction(this, ability); }

    public Optional<TooltipComponent> getTooltipImage() { return getItem().getTooltipImage(this); }

    // ---- tooltip ----

    /**
     * Name (rarity colour, italic when renamed), enchantments, NeoForge's attribute block, and with advanced
     * tooltips the durability (when damaged), the item id and the component count; then NeoForge's ItemTooltipEvent.
     */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Builds only the name, enchantment, attribute and advanced lines before the event;
        // Minecraft's tooltip also adds lore and the item's own hover text, which this stub never
        // does.
        List<Component> lines = new ArrayList<>();
        MutableComponent name = Component.empty().append(getHoverName()).withStyle(getRarity().getStyleModifier());
        if (has(DataComponents.CUSTOM_NAME)) name.withStyle(ChatFormatting.ITALIC);
        lines.add(name);
        getEnchantments().addToTooltip(context, lines::add, flag);
        AttributeUtil.addAttributeTooltips(this, lines::add, AttributeTooltipContext.of(player, context, flag));
        if (flag.isAdvanced()) {
            if (isDamaged()) lines.add(Component.translatable("item.durability", getMaxDamage() - getDamageValue(), getMaxDamage()));
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))).withStyle(ChatFormatting.DARK_GRAY));
            int n = getComponents().size();
            if (n > 0) lines.add(Component.translatable("item.components", n).withStyle(ChatFormatting.DARK_GRAY));
        }
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    @Override public String toString() { return getCount() + " " + BuiltInRegistries.ITEM.getKey(getItem()); }
}
