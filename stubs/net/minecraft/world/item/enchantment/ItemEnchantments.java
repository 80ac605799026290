// Stand-in for Minecraft's ItemEnchantments: an item's enchantments with their levels (kept in id order).
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryOps;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of(), true);

    private static final Codec<Map<Holder<Enchantment>, Integer>> LEVELS_CODEC =
            Codec.unboundedMap(RegistryOps.holderCodec(Registries.ENCHANTMENT), Codec.intRange(1, 255));
    private static final Codec<ItemEnchantments> FULL_CODEC = RecordCodecBuilder.create(i -> i.group(
            LEVELS_CODEC.fieldOf("levels").forGetter(e -> e.levels),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(e -> e.showInTooltip)
    ).apply(i, ItemEnchantments::new));

    /** Reads {"levels": {id: level}, "show_in_tooltip": b} or a bare {id: level} map (ids need RegistryOps); writes the first form. */
    public static final Codec<ItemEnchantments> CODEC = new Codec<>() {
        public <T> DataResult<ItemEnchantments> parse(DynamicOps<T> ops, T input) {
            boolean full = ops.getMap(input).map(m -> m.containsKey("levels")).result().orElse(false);
            return full ? FULL_CODEC.parse(ops, input) : LEVELS_CODEC.parse(ops, input).map(m -> new ItemEnchantments(m, true));
        }

        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemEnchantments value) {
            return FULL_CODEC.encodeStart(ops, value);
        }
    };

    private final Map<Holder<Enchantment>, Integer> levels;
    private final boolean showInTooltip;

    /**
     * Levels of 0 or less are dropped silently and levels above 255 are kept, whereas Minecraft
     * throws for any level outside 0 to 255.
     */
    ItemEnchantments(Map<Holder<Enchantment>, Integer> levels, boolean showInTooltip) {
        List<Map.Entry<Holder<Enchantment>, Integer>> entries = new ArrayList<>(levels.entrySet());
        entries.sort(Comparator.comparing(e -> id(e.getKey())));
        Map<Holder<Enchantment>, Integer> sorted = new LinkedHashMap<>();
        for (var e : entries) if (e.getValue() > 0) sorted.put(e.getKey(), e.getValue());
        this.levels = Collections.unmodifiableMap(sorted);
        this.showInTooltip = showInTooltip;
    }

    private static String id(Holder<Enchantment> h) {
        return h.unwrapKey().map(k -> k.location().toString()).orElse("");
    }

    /** 0 when the item does not have it. */
    public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

    public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

    public Set<Map.Entry<Holder<Enchantment>, Integer>> entrySet() { return levels.entrySet(); }

    public int size() { return levels.size(); }

    public boolean isEmpty() { return levels.isEmpty(); }

    public ItemEnchantments withTooltip(boolean show) { return new ItemEnchantments(levels, show); }

    /** One line per enchantment (unless hidden): those in the tooltip_order tag first, in tag order, then the rest. */
    public void addToTooltip(Item.TooltipContext context, Consumer<Component> tooltip, TooltipFlag flag) {
        if (!showInTooltip) return;
        var registries = context.registries();
        HolderSet<Enchantment> order = registries == null ? HolderSet.direct() : registries.<Enchantment>lookup(Registries.ENCHANTMENT)
                .flatMap(l -> l.get(EnchantmentTags.TOOLTIP_ORDER)).<HolderSet<Enchantment>>map(s -> s).orElse(HolderSet.direct());
        for (Holder<Enchantment> h : order) {
            int level = getLevel(h);
            if (level > 0) tooltip.accept(Enchantment.getFullname(h, level));
        }
        levels.forEach((h, level) -> {
            if (!order.contains(h)) tooltip.accept(Enchantment.getFullname(h, level));
        });
    }

    @Override public boolean equals(Object o) {
        return o instanceof ItemEnchantments e && e.showInTooltip == showInTooltip && e.levels.equals(levels);
    }

    @Override public int hashCode() { return levels.hashCode() * 31 + (showInTooltip ? 1 : 0); }

    /** A changeable copy (as enchanting and NeoForge's level event use it). */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> levels;
        private final boolean showInTooltip;

        public Mutable(ItemEnchantments from) {
            this.levels = new LinkedHashMap<>(from.levels);
            this.showInTooltip = from.showInTooltip;
        }

        /** Sets the level; 0 or less removes the enchantment. */
        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) levels.remove(enchantment);
            else levels.put(enchantment, Math.min(level, 255));
        }

        /** Raises the level to {@code level} if it is lower. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > getLevel(enchantment)) set(enchantment, level);
        }

        public int getLevel(Holder<Enchantment> enchantment) { return levels.getOrDefault(enchantment, 0); }

        public Set<Holder<Enchantment>> keySet() { return levels.keySet(); }

        public ItemEnchantments toImmutable() { return new ItemEnchantments(levels, showInTooltip); }
    }
}
