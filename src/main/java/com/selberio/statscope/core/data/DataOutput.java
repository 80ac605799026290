package com.selberio.statscope.core.data;

import com.selberio.statscope.core.model.TooltipLine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Where a provider's lines go, together with type parts, rarity and flags.
 */
public final class DataOutput {

    /** A rarity name, colour and optional stars, optionally gated by a rule. */
    public record Rarity(Component name, int color, @Nullable Component stars,
                         @Nullable String requiresRule) {
    }

    /** A type-line part, optionally gated by a rule. */
    public record TypePart(Component part, @Nullable String requiresRule) {
    }

    /**
     * Lines keep insertion order, and first() relies on it.
     */
    private final List<TooltipLine> lines = new ArrayList<>();
    /** Sources activated this pass. */
    private final Set<String> activeSources = new HashSet<>();
    /** Type-line parts, in the order added. */
    private final List<TypePart> typeParts = new ArrayList<>();
    /**
     * Null until a provider sets one. The last call wins.
     */
    private @Nullable Rarity rarity;
    /** Whether the values depend on the player. */
    private boolean playerDependent;
    /**
     * Stays -1, meaning unknown, unless powerLevel is called.
     */
    private int powerLevel = -1;

    public void add(TooltipLine line) {
        lines.add(line);
    }

    public void activate(String sourceId) {
        // It is a set, so activating the same source twice changes nothing.
        activeSources.add(sourceId);
    }

    /** Append a type-line part. */
    public void typePart(Component part, @Nullable String requiresRule) {
        typeParts.add(new TypePart(part, requiresRule));
    }

    /** Set the rarity (replaces any earlier one). */
    public void rarity(Rarity r) {
        this.rarity = r;
    }

    public @Nullable Rarity rarity() {
        return rarity;
    }

    /** Mark this item's values as depending on the player. */
    public void playerDependent() {
        // A one-way flag; nothing here clears it.
        playerDependent = true;
    }

    /** Power level (-1 when unknown). */
    public void powerLevel(int level) {
        this.powerLevel = level;
    }

    /**
     * Returns the live list, so changes made by a caller alter this output.
     */
    public List<TooltipLine> lines() {
        return lines;
    }

    public Set<String> activeSources() {
        return activeSources;
    }

    public List<TypePart> typeParts() {
        return typeParts;
    }

    public boolean isPlayerDependent() {
        return playerDependent;
    }

    public int powerLevel() {
        return powerLevel;
    }

    /** The first line added, or null. */
    public @Nullable TooltipLine first() {
        return lines.isEmpty() ? null : lines.get(0);
    }
}
