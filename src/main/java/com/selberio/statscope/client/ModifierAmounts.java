package com.selberio.statscope.client;

import com.selberio.statscope.core.data.CompatProvider;
import com.selberio.statscope.core.style.StyleDef;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.jetbrains.annotations.Nullable;

/**
 * Effective and nominal modifier values of one item, keyed by modifier id.
 *
 * <p>The nominal value comes from the item's attribute-modifier component, the effective
 * value from the item's modifiers per slot group. Attribute groups reported by compat
 * providers add further modifiers; an id that is already known keeps its first entry.
 *
 * <p>{@link #matching} collects all modifiers whose id starts with a prefix, not just the first.
 */
public final class ModifierAmounts {

    /** An effective modifier, optionally with its unscaled nominal value (NaN if unknown). */
    public record Entry(Holder<Attribute> attribute, AttributeModifier effective, double nominal) {
    }

    /**
     * Insertion order is detection order: the item's modifiers first, then the group sources.
     */
    private final Map<ResourceLocation, Entry> byId;

    private ModifierAmounts(Map<ResourceLocation, Entry> byId) {
        this.byId = byId;
    }

    public static ModifierAmounts of(ItemStack stack) {
        return of(stack, CompatManager.active(), Minecraft.getInstance().player);
    }

    /**
     * Takes providers and player directly; without a player only the item's own
     * modifiers count.
     */
    public static ModifierAmounts of(ItemStack stack, List<CompatProvider> providers,
                                     @Nullable Player player) {
        final List<Consumer<CompatProvider.GroupSink>> extra = new ArrayList<>();
        // Without a player no compat groups are asked.
        if (player != null) {
            for (CompatProvider p : providers) {
                // Deferred: the provider runs only when the lookup is built, inside the try below.
                extra.add(sink -> p.attributeGroups(stack, player, sink));
            }
        }
        return of(stack, extra);
    }

    /**
     * Builds the lookup from the item and the given group sources, in order. A source
     * that throws contributes nothing.
     */
    static ModifierAmounts of(ItemStack stack, List<Consumer<CompatProvider.GroupSink>> extra) {
        // nominal values from the item component, first entry per id
        final Map<ResourceLocation, Double> nominal = new LinkedHashMap<>();
        final ItemAttributeModifiers all = stack.getAttributeModifiers();
        for (ItemAttributeModifiers.Entry en : all.modifiers()) {
            // An id that appears more than once keeps its first nominal amount.
            nominal.putIfAbsent(en.modifier().id(), en.modifier().amount());
        }
        final Map<ResourceLocation, Entry> out = new LinkedHashMap<>();
        for (EquipmentSlotGroup g : EquipmentSlotGroup.values()) {
            // A modifier id seen in several slot groups keeps the entry of the first group in enum
            // order.
            stack.forEachModifier(g, (attr, mod) -> out.putIfAbsent(mod.id(),
                    new Entry(attr, mod, nominal.getOrDefault(mod.id(), Double.NaN))));
        }
        // each source is collected separately and only merged when it completed
        for (Consumer<CompatProvider.GroupSink> source : extra) {
            // Collected apart, so a source that throws partway adds none of its entries.
            final Map<ResourceLocation, Entry> scratch = new LinkedHashMap<>();
            try {
                source.accept((id, name, mods, src) -> {
                    for (var modEntry : mods.entries()) {
                        final AttributeModifier mod = modEntry.getValue();
                        // Group sources carry no separate nominal value; the nominal is the
                        // effective amount itself, so these entries never count as worn.
                        scratch.putIfAbsent(mod.id(),
                                new Entry(modEntry.getKey(), mod, mod.amount()));
                    }
                });
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; errors still propagate.
                continue;
            }
            // Ids already known from the item or an earlier source keep that entry.
            scratch.forEach(out::putIfAbsent);
        }
        return new ModifierAmounts(out);
    }

    /** The entries in detection order (item first, then by group source). */
    public List<Entry> entries() {
        // A copy, so callers cannot change the lookup.
        return List.copyOf(byId.values());
    }

    public boolean any(String prefix) {
        for (ResourceLocation id : byId.keySet()) {
            if (id.toString().startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public List<Entry> matching(String prefix) {
        final List<Entry> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Entry> en : byId.entrySet()) {
            if (en.getKey().toString().startsWith(prefix)) {
                out.add(en.getValue());
            }
        }
        return out;
    }

    /**
     * The effective values of all modifiers matching the prefix, separated by " · ", followed
     * by the wear note when any of them differs from its nominal value. Null without a hit.
     */
    public @Nullable Component effective(String prefix, TooltipFlag flag, StyleDef style) {
        final List<Entry> list = matching(prefix);
        if (list.isEmpty()) {
            return null;
        }
        final MutableComponent c = Component.empty();
        final MutableComponent nominal = Component.empty();
        boolean worn = false;
        double factor = Double.NaN;
        for (int i = 0; i < list.size(); i++) {
            final Entry e = list.get(i);
            final Attribute a = e.attribute().value();
            if (i > 0) {
                c.append(" · ");
                nominal.append(", ");
            }
            // The vanilla modifier line is reduced to its text and trimmed.
            c.append(Component.literal(a.toComponent(e.effective(), flag).getString().strip()));
            nominal.append(signed(a, e.effective().operation(),
                    Double.isNaN(e.nominal()) ? e.effective().amount() : e.nominal(), flag));
            // A zero nominal value is skipped to avoid dividing by zero.
            if (!Double.isNaN(e.nominal()) && e.nominal() != 0) {
                final double f = e.effective().amount() / e.nominal();
                // Tolerance for rounding: nominal 4 with effective 3 gives 0.75 and counts as
                // worn; effective 4.001 gives 1.00025 and does not.
                if (Math.abs(f - 1) > 5e-4) {
                    worn = true;
                }
                // The factor shown is that of the first entry with a usable nominal value, even if
                // later entries differ.
                if (Double.isNaN(factor)) {
                    factor = f;
                }
            }
        }
        if (worn) {
            c.append(" · ").append(wear(nominal, factor));
        }
        return c;
    }

    /** A gem needs its own effect line when no modifier of it is on the item and its
     * bonus text is not blank. */
    public boolean gemNeedsEffectLine(String gemId, Component bonus) {
        // Gem modifiers are found by the id prefix gemId + "_modifier_".
        return !any(gemId + "_modifier_") && !bonus.getString().isBlank();
    }

    /** The socket's effective modifiers, otherwise the given bonus text. */
    public Component socketInfo(String socketPrefix, Component bonus, TooltipFlag flag, StyleDef style) {
        final Component c = effective(socketPrefix, flag, style);
        return c == null ? bonus : c;
    }

    /**
     * The wear note with the nominal values and the factor between effective and
     * nominal value, two decimals.
     */
    public static Component wear(Component nominal, double factor) {
        return Component.translatable("statscope.wear", nominal,
                String.format(Locale.ROOT, "%.2f", factor));
    }

    /**
     * The value of a modifier with an explicit sign in front.
     */
    public static String signed(Attribute a, AttributeModifier.Operation op, double amount, TooltipFlag flag) {
        // The sign is added here and the absolute value passed on: -2.5 shows as "-" before the
        // value text for 2.5, and zero gets "+".
        return (amount < 0 ? "-" : "+") + a.toValueComponent(op, Math.abs(amount), flag).getString();
    }

    static Style dim(StyleDef style) {
        return Style.EMPTY.withColor(style.hybridColors().status());
    }
}
