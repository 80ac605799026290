/*
 * Reads weapon data from Better Combat without compiling against it. The constructor binds one
 * static lookup and five accessor handles once, and every query first fetches the item's attribute
 * object and then calls accessors on it. The fetched object lives only in a local, so each query
 * starts with a fresh lookup. weaponRange feeds contribute, which adds a joined gray two-handed
 * line in the type section and activates TWO_HANDED; weaponCategory feeds itemKind. Construction
 * throws ReflectiveOperationException when any class or method is not found, so an instance exists
 * only when every handle was bound.
 */
package com.selberio.statscope.compat.bettercombat;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.data.DataContext;
import com.selberio.statscope.core.data.DataOutput;
import com.selberio.statscope.core.model.SectionId;
import com.selberio.statscope.core.model.TooltipLine;
import com.selberio.statscope.core.model.Visibility;
import com.selberio.statscope.core.text.ItemKind;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Bridge to Better Combat's {@code WeaponRegistry} for a weapon's category,
 * range and two-handedness. Bound by reflection through method handles.
 */
public final class BetterCombatCompat implements CompatProvider {

    /**
     * Static handle taking an ItemStack; a null result from it means the item has no weapon
     * attributes.
     */
    private final MethodHandle getAttributes;
    private final MethodHandle category;
    private final MethodHandle attackRange;
    private final MethodHandle rangeBonus;
    private final MethodHandle twoHanded;
    /**
     * Returns the Attack array, whose element class is loaded separately in the constructor so the
     * return type matches.
     */
    private final MethodHandle attacks;

    /** Activated when the hovered weapon is two-handed. */
    public static final String TWO_HANDED = "bettercombat:two_handed";

    public BetterCombatCompat() throws ReflectiveOperationException {
        var registry = Class.forName("net.bettercombat.logic.WeaponRegistry");
        var attributes = Class.forName("net.bettercombat.api.WeaponAttributes");
        // publicLookup resolves only public members; a non-public target makes the find call
        // throw.
        var lookup = MethodHandles.publicLookup();
        getAttributes = lookup.findStatic(registry, "getAttributes",
                MethodType.methodType(attributes, ItemStack.class));
        category = lookup.findVirtual(attributes, "category",
                MethodType.methodType(String.class));
        attackRange = lookup.findVirtual(attributes, "attackRange",
                MethodType.methodType(double.class));
        rangeBonus = lookup.findVirtual(attributes, "rangeBonus",
                MethodType.methodType(double.class));
        twoHanded = lookup.findVirtual(attributes, "isTwoHanded",
                MethodType.methodType(boolean.class));
        // The nested class is loaded by its binary name with '$'. findVirtual matches return types
        // exactly, so the handle must be typed with the real Attack array type rather than
        // Object[].
        var attack = Class.forName("net.bettercombat.api.WeaponAttributes$Attack");
        attacks = lookup.findVirtual(attributes, "attacks",
                MethodType.methodType(attack.arrayType()));
    }

    @Override
    public String id() {
        return "bettercombat";
    }

    @Override
    public @Nullable Component itemKind(ItemStack stack) {
        var category = weaponCategory(stack);
        // Language.getInstance()::has lets ItemKind test whether a translation key exists for the
        // category; a null category is handed on as is.
        return ItemKind.forCategory(category, Language.getInstance()::has);
    }

    /**
     * The weapon's attack range, range bonus, two-handedness and whether it
     * has attacks. {@code null} when Better Combat keeps no attributes for
     * this item.
     */
    @Override
    public @Nullable WeaponRange weaponRange(ItemStack stack) {
        try {
            // invoke, unlike invokeExact, adapts this Object-typed call site to the handle's exact
            // types, which is why the primitive results below can be cast from Object.
            var attributes = getAttributes.invoke(stack);
            if (attributes == null) return null;
            // Typed as Object[] because Attack is unknown at compile time; a null or empty array
            // counts as having no attacks.
            var swings = (Object[]) attacks.invoke(attributes);
            return new WeaponRange(
                    (double) attackRange.invoke(attributes),
                    (double) rangeBonus.invoke(attributes),
                    (boolean) twoHanded.invoke(attributes),
                    swings != null && swings.length > 0);
        } catch (RuntimeException | Error e) {
            // Unchecked exceptions from Better Combat pass through unchanged; only checked
            // Throwables, which invoke declares, are wrapped below.
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    @Override
    public void contribute(ItemStack stack, DataContext ctx, DataOutput out) {
        var weapon = weaponRange(stack);
        // Items without attributes and one-handed weapons both return here, so nothing is added or
        // activated.
        if (weapon == null || !weapon.twoHanded()) return;

        out.add(TooltipLine.data(
                Component.translatable("statscope.two_handed").withStyle(ChatFormatting.GRAY),
                SectionId.TYPE, "bettercombat", "data:two_handed", Visibility.ALWAYS
        ).withJoin(true));
        // Activation follows the line, and only for two-handed weapons.
        out.activate(TWO_HANDED);
    }

    /**
     * The category name Better Combat keys the weapon by, or {@code null}
     * when the item has no weapon attributes.
     */
    public @Nullable String weaponCategory(ItemStack stack) {
        try {
            var attributes = getAttributes.invoke(stack);
            // category is read only when attributes exist, so an item that is not a weapon yields
            // null instead of an exception.
            return attributes == null ? null : (String) category.invoke(attributes);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

}
