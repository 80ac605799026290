/*
 * Works out which equipped stacks a hovered item should be compared against. find first returns
 * SELF when the hovered stack is the very object held in a hand, worn as armor or reported in an
 * integration slot. Otherwise it looks up a partner rule by the equipment's template and walks the
 * rule's slot tokens in order, stopping at the first token that produces a matching partner.
 * Vanilla tokens resolve to one stack each, while the curios token gathers every matching filled
 * integration slot and remembers the first empty one. Whether a stack matches depends on the
 * rule's match mode, and active integrations get first say on categories.
 */
package com.selberio.statscope.client;

import com.selberio.statscope.core.compare.CompareRules;
import com.selberio.statscope.core.data.CompatProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.ItemAbilities;
import net.neoforged.neoforge.common.ItemAbility;

import org.jetbrains.annotations.Nullable;

public final class ComparePartners {

    /** Dig abilities that together define a tool's kind for tool_kind matching. */
    private static final List<ItemAbility> DIG = List.of(ItemAbilities.PICKAXE_DIG, ItemAbilities.AXE_DIG,
            ItemAbilities.SHOVEL_DIG, ItemAbilities.HOE_DIG, ItemAbilities.SHEARS_DIG, ItemAbilities.SWORD_DIG);

    /** One compare partner: a stack and a label identifying the slot it fills. */
    public record Partner(ItemStack stack, String slot) {
    }

    /**
     * The compare partners for the hovered item, one entry per matching slot.
     * {@code self} marks a hovered stack that is itself equipped.
     * {@code freeSlot} names a free slot the hovered piece could additionally be equipped in.
     */
    public record Result(boolean self, List<Partner> partners, boolean replaces, @Nullable Component freeSlot) {

        /**
         * Shared results that carry no partners; callers tell them apart by the self flag.
         */
        static final Result SELF = new Result(true, List.of(), false, null);
        static final Result NONE = new Result(false, List.of(), false, null);

        @Nullable
        public Partner main() {
            // Partners all come from the single winning token; for curios they follow integration
            // order and then the order each integration reports its slots.
            return partners.isEmpty() ? null : partners.get(0);
        }

        /** Order-sensitive hash for change detection. */
        public int hash() {
            int h = Objects.hash(self, replaces);
            for (Partner p : partners) {
                // Each partner folds in its item and components, count and slot label, so a count
                // change or a move to another slot changes the hash; with one partner the value is
                // 31 * Objects.hash(self, replaces) + itemHash * 7 + count + slotHash, wrapping on
                // int overflow.
                h = 31 * h + ItemStack.hashItemAndComponents(p.stack()) * 7 + p.stack().getCount() + p.slot().hashCode();
            }
            return h;
        }

        @Nullable
        public Component freeSlot() {
            return freeSlot;
        }
    }

    private ComparePartners() {
    }

    /** Resolves the compare partners for {@code hovered}; rules come from {@link RulesLoader#rules()}. */
    public static Result find(ItemStack hovered, EquipmentDetector.Equipment eq, Player player) {
        // The identity check runs before any rule lookup, so gear that is already worn shows no
        // partners at all.
        if (isEquipped(hovered, player)) {
            return Result.SELF;
        }
        CompareRules.PartnerRule rule = RulesLoader.rules().compare().partner(eq.template());
        // A template without a partner rule gets no comparison.
        if (rule == null) {
            return Result.NONE;
        }
        List<Partner> partners = new ArrayList<>();
        // Stays true for vanilla tokens; only the curios branch can clear it, when a free
        // integration slot exists.
        boolean replaces = true;
        Component freeSlot = null;

        // the first slot token that yields a matching partner wins
        for (String token : rule.slots()) {
            // Tokens are lowercased so configured case does not matter; they are then compared
            // with lowercase names such as mainhand and the vanilla equipment slot names.
            String t = token.toLowerCase(Locale.ROOT);
            if (t.equals("curios")) {
                // slots reported by the integrations; the first empty one is remembered as free
                List<Partner> filled = new ArrayList<>();
                // One-element array because the lambda may only capture effectively final locals
                // but has to record the free slot.
                Component[] free = { null };
                for (CompatProvider p : CompatManager.active()) {
                    p.equippedSlots(hovered, player, (id, index, name, stack) -> {
                        if (stack.isEmpty()) {
                            if (free[0] == null) {
                                free[0] = name;
                            }
                        } else if (matches(hovered, eq, stack, rule.match())) {
                            filled.add(new Partner(stack, id + "/" + index));
                        }
                    });
                }
                // With no matching filled slot the next token is tried, and any free slot seen
                // here is dropped along with this iteration's locals.
                if (filled.isEmpty()) {
                    continue;
                }
                partners.addAll(filled);
                // A free slot means the hovered piece could sit beside the partners instead of
                // replacing them; for example, two filled matching slots plus one empty one give
                // two partners, replaces false and freeSlot set to the empty slot's name.
                replaces = free[0] == null;
                freeSlot = free[0];
            } else {
                // Null comes back for an unknown token, or for same_slot when the hovered item
                // does not go in an armor slot.
                ItemStack stack = slotStack(t, hovered, player);
                if (stack == null || stack.isEmpty() || !matches(hovered, eq, stack, rule.match())) {
                    continue;
                }
                // For same_slot the label is the hovered item's real equipment slot name rather
                // than the token.
                partners.add(new Partner(stack, t.equals("same_slot")
                        ? player.getEquipmentSlotForItem(hovered).getName() : t));
            }
            // Reached only when this token added partners, so later tokens are never consulted.
            break;
        }
        return partners.isEmpty() ? Result.NONE : new Result(false, List.copyOf(partners), replaces, freeSlot);
    }

    @Nullable
    private static ItemStack slotStack(String token, ItemStack hovered, Player player) {
        return switch (token) {
            case "mainhand" -> player.getInventory().getSelected();
            case "offhand" -> player.getInventory().offhand.get(0);
            case "same_slot" -> {
                EquipmentSlot slot = player.getEquipmentSlotForItem(hovered);
                // Hand items yield null here, so same_slot only ever compares armor.
                yield slot.isArmor() ? player.getInventory().getArmor(slot.getIndex()) : null;
            }
            default -> {
                // Any other token is read as an armor slot name; a name that matches no armor slot
                // yields null.
                for (EquipmentSlot s : EquipmentSlot.values()) {
                    if (s.isArmor() && s.getName().equals(token)) {
                        yield player.getInventory().getArmor(s.getIndex());
                    }
                }
                yield null;
            }
        };
    }

    private static boolean matches(ItemStack hovered, EquipmentDetector.Equipment eq, ItemStack other,
            CompareRules.Match match) {
        EquipmentDetector.Equipment oe = EquipmentDetector.detect(other);
        // The other stack must itself be detected as equipment, whatever the match mode.
        if (oe == null) {
            return false;
        }
        return switch (match) {
            case SLOT -> true;
            case TEMPLATE -> oe.template().equals(eq.template());
            case CATEGORY -> sameCategory(hovered, eq, other, oe);
            // Tool kind narrows category: both stacks must share a category and also a dig
            // ability.
            case TOOL_KIND -> sameCategory(hovered, eq, other, oe) && sameToolKind(hovered, other);
        };
    }

    /** The first active integration that knows either stack decides; otherwise the pair compares by template. */
    private static boolean sameCategory(ItemStack a, EquipmentDetector.Equipment ea,
            ItemStack b, EquipmentDetector.Equipment eb) {
        for (CompatProvider p : CompatManager.active()) {
            String ca = p.category(a);
            String cb = p.category(b);
            // The first integration that knows either stack decides, so a stack it categorises
            // paired with one it does not gives a null on one side and no match.
            if (ca != null || cb != null) {
                return Objects.equals(ca, cb);
            }
        }
        // Reached only when no active integration knows either stack.
        return ea.template().equals(eb.template());
    }

    private static boolean sameToolKind(ItemStack a, ItemStack b) {
        boolean anyA = false;
        boolean anyB = false;
        for (ItemAbility ab : DIG) {
            boolean x = a.canPerformAction(ab);
            boolean y = b.canPerformAction(ab);
            if (x && y) {
                // One shared dig ability is enough; for example, a pickaxe against an item that
                // digs as both pickaxe and shovel matches on PICKAXE_DIG.
                return true;
            }
            anyA |= x;
            anyB |= y;
        }
        // both carry no dig ability at all: compare
        return !anyA && !anyB;
    }

    private static boolean isEquipped(ItemStack hovered, Player player) {
        Inventory inv = player.getInventory();
        // Compared with == on purpose: an equal but separate stack in the backpack is not counted
        // as equipped.
        if (inv.getSelected() == hovered || inv.offhand.get(0) == hovered) {
            return true;
        }
        for (ItemStack a : inv.armor) {
            if (a == hovered) {
                return true;
            }
        }
        // Array for lambda capture; every active integration is still queried after a hit.
        boolean[] found = { false };
        for (CompatProvider p : CompatManager.active()) {
            p.equippedSlots(hovered, player, (id, index, name, stack) -> {
                if (stack == hovered) {
                    found[0] = true;
                }
            });
        }
        return found[0];
    }
}
