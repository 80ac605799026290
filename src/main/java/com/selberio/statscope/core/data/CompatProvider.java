package com.selberio.statscope.core.data;

import com.selberio.statscope.core.model.AttributePart;
import com.selberio.statscope.core.style.StyleDef;
import com.google.common.collect.Multimap;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;

import org.jetbrains.annotations.Nullable;

/**
 * One third-party mod's tooltip data.
 * <p>
 * The pipeline hands a provider a {@link DataOutput} to offer lines into; every
 * hook has a default that contributes nothing.
 */
public interface CompatProvider {

    /** Stable id of this provider. */
    String id();

    /** A category overriding a tooltip header. Null = keep. */
    @Nullable
    default String category(ItemStack stack) {
        // Null means the header keeps its own category.
        return null;
    }

    /** The modifier breakdown for the layout editor, handed to the sink part by part. */
    default void describeModifiers(ItemStack stack, StyleDef style, ModifierSink sink) {
    }

    /** Attribute ids exempt from the skipped-id handling. */
    default void exemptSkippedIds(ItemStack stack, Consumer<ResourceLocation> out) {
    }

    /** Offer lines into the pipeline. */
    default void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
    }

    /** The item-kind word for the header. Null = keep the base behavior. */
    @Nullable
    default Component itemKind(ItemStack stack) {
        return null;
    }

    /** Equipped slots beyond the vanilla ones, the hovered item included. */
    default void equippedSlots(ItemStack hovered, Player player, SlotSink sink) {
    }

    /**
     * Each call reports one equipped slot, with a column, its text and the item in it.
     */
    interface SlotSink {
        void slot(String equipmentSlot, int column, Component text, ItemStack item);
    }

    /** Extra width (px) to keep clear beside an item's tooltip box. */
    default int sidePanelWidth(ItemStack stack) {
        // Zero keeps no extra width clear.
        return 0;
    }

    /** Brackets a nested tooltip render: called with true before it, false after. */
    default void nestedTooltip(boolean begin) {
    }

    /** Explains a conflict with our compare key, in this mod's terms. Null = none. */
    @Nullable
    default String compareConflict(String ourKey) {
        // Null means this mod has nothing to explain for the key.
        return null;
    }

    /** The mod's spell school attributes, for the template editor. */
    default void spellSchools(SchoolSink sink) {
    }

    /**
     * The word may be null for a school with no display word.
     */
    interface SchoolSink {
        void school(ResourceLocation attribute, @Nullable String word);
    }

    /** Extra attribute groups for an item, each with its own modifiers. */
    default void attributeGroups(ItemStack stack, Player player, GroupSink sink) {
    }

    /** Header inset; -1 = item's own. */
    default int headerInset(ItemStack stack) {
        // The -1 sentinel means the item's own inset, so 0 stays a real inset.
        return -1;
    }

    /**
     * One call per extra group. The multimap lets one attribute carry several modifiers.
     */
    interface GroupSink {
        void group(String label, Component subheader, Multimap<Holder<Attribute>, AttributeModifier> mods,
                   String header);
    }

    /** Weapon geometry from the mod's data. */
    record WeaponRange(double attackRange, double rangeBonus, boolean twoHanded, boolean hasAttacks) {
    }

    /**
     * Null means this mod has no geometry for the stack.
     */
    @Nullable
    default WeaponRange weaponRange(ItemStack stack) {
        // The default gives no range data.
        return null;
    }

    /** Rarity display name — for mods that drive rarity from their own data. */
    @Nullable
    default Component rarityWord(ItemStack stack) {
        return null;
    }

    /** Extra traits for the header line. */
    @Nullable
    default Component headerExtra(ItemStack stack) {
        return null;
    }

    /**
     * One call per enchantment level that has text.
     */
    interface LevelSink {
        void level(Holder<Enchantment> enchantment, int level, Component text);
    }

    /** Per-level text for enchantments the mod provides data for. */
    default void enchantmentLevels(ItemStack stack, HolderLookup.RegistryLookup<Enchantment> enchants,
                                   LevelSink sink) {
    }

    /**
     * One call per breakdown part. The name and detail may be null.
     */
    interface ModifierSink {
        void part(AttributePart.Kind kind, String key, @Nullable Component name, boolean star,
                  @Nullable Component detail);
    }
}
