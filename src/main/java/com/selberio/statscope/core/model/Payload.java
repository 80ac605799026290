/*
 * Defines the closed set of structured line payloads a display backend can format. The interface
 * is sealed and every implementation is a record nested here, so a switch over Payload can cover
 * all cases without a default.
 */
package com.selberio.statscope.core.model;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/** Structured data for the display backend to format one line. */
public sealed interface Payload {

    record Stat(int icon, Component value, Component name, Component text, boolean star,
                @Nullable Component school, @Nullable Component group) implements Payload {

        /**
         * Leaves school and group null.
         */
        public Stat(int icon, Component value, Component name, Component text, boolean star) {
            this(icon, value, name, text, star, null, null);
        }

        /**
         * Returns a new Stat with school and group replaced; the receiver keeps its own values.
         */
        public Stat withSchool(@Nullable Component s, @Nullable Component g) {
            return new Stat(icon, value, name, text, star, s, g);
        }
    }

    record Paragraph(String kind, Component body, boolean star, @Nullable String effectKey) implements Payload {}

    record Gem(ItemStack gem, Component bonus, Component name) implements Payload {
        /**
         * Uses bonus as the name too, so both components are the same instance.
         */
        public Gem(ItemStack gem, Component bonus) {
            this(gem, bonus, bonus);
        }
    }

    record EmptySockets(int count) implements Payload {}

    record SetBonus(Component name, int worn, int total) implements Payload {}

    record Spell(String kind, Component name, @Nullable TextColor color) implements Payload {}

    /** {@code value} may be null. */
    record Enchant(int icon, Component name, @Nullable Component value) implements Payload {}

    /** Structured durability ("1561/1561"). */
    record Durability(int current, int max) implements Payload {}

    record Description(Component body, String key) implements Payload {}

    record Type(Component main, @Nullable Component stars, @Nullable TextColor color,
                @Nullable Component tier, @Nullable Component rest, @Nullable Component restInHeaderColor,
                boolean slotShown) implements Payload {

        /** Single-part type line (stars and colour only). */
        public Type(Component main, @Nullable Component stars, @Nullable TextColor color) {
            // Leaves tier, rest and restInHeaderColor null and slotShown false, so a line built
            // this way never reports split().
            this(main, stars, color, null, null, null, false);
        }

        /**
         * True when either a tier or a rest part is present.
         */
        public boolean split() {
            return tier != null || rest != null;
        }
    }
}
