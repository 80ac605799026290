package com.selberio.statscope.core.data;

import com.google.common.collect.Multimap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** Reads attribute modifiers slot by slot. */
public final class SlotGroups {

    /** May return null or empty when the slot has nothing — the slot contributes no group. */
    public interface Reader {
        /**
         * Null is allowed and treated the same as empty.
         */
        Multimap<Holder<Attribute>, AttributeModifier> read(String equipmentSlot);
    }

    public interface Sink {
        void slot(String equipmentSlot, Multimap<Holder<Attribute>, AttributeModifier> mods);
    }

    public interface Skipped {
        void skipped(String slot, RuntimeException e);
    }

    private SlotGroups() {
    }

    /**
     * Reads each slot and hands each non-empty reading to the sink. A slot whose
     * reader throws is reported and skipped; the other slots are still read.
     */
    public static void read(Iterable<String> slots, Reader reader, Skipped skipped, Sink sink) {
        // Slots are read in iteration order, so the sink sees groups in that order.
        for (String slot : slots) {
            Multimap<Holder<Attribute>, AttributeModifier> mods;
            try {
                mods = reader.read(slot);
            } catch (RuntimeException e) {
                // Only RuntimeException is caught; an Error still ends the whole read.
                skipped.skipped(slot, e);
                continue;
            }
            // A group header with no body is worse than its absence.
            if (mods == null || mods.isEmpty()) continue;
            sink.slot(slot, mods);
        }
    }
}
