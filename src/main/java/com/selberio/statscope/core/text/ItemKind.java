package com.selberio.statscope.core.text;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the kind-of-item type-line shown for an item. Read-side only (display).
 */
public final class ItemKind {
    public static final String PREFIX = "statscope.item_kind.";

    private ItemKind() {}

    /**
     * A type-line from an item-category string, e.g. {@code "chestplate"} →
     * {@code statscope.item_kind.chestplate}. With no category, or no translation for it,
     * returns null.
     */
    public static @Nullable Component forCategory(@Nullable String category, Predicate<String> hasKey) {
        if (category == null || category.isBlank()) return null;
        // Locale.ROOT keeps the lowercased key the same under every default locale.
        String key = PREFIX + category.trim().toLowerCase(Locale.ROOT);
        return hasKey.test(key) ? Component.translatable(key) : null;
    }

    /**
     * The first available type-line: an armour stack's worn-slot key
     * ({@code item_kind.armor.<slot>}) if translated, then the first non-null source, then the
     * slot name for jewelry, then {@code item_kind.template.<template>} if translated.
     */
    public static @Nullable Component resolve(
            List<Supplier<Component>> sources, String template,
            @Nullable String armorSlot, @Nullable Component slotName,
            Predicate<String> hasKey) {
        // For armor templates the worn-slot key outranks every source; without a translation for
        // it, resolution falls through to the sources.
        if ((template.equals("armor") || template.equals("caster_armor")) && armorSlot != null) {
            String key = PREFIX + "armor." + armorSlot;
            if (hasKey.test(key)) return Component.translatable(key);
        }
        for (var s : sources) {
            // Suppliers run in list order and stop at the first non-null result, so later sources
            // are never computed.
            Component c = s.get();
            if (c != null) return c;
        }
        // Only jewelry uses the slot name, and it comes before the template key.
        if (template.equals("jewelry") && slotName != null) return slotName;
        String key = PREFIX + "template." + template;
        return hasKey.test(key) ? Component.translatable(key) : null;
    }
}
