package com.selberio.statscope.core.enchant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.jetbrains.annotations.Nullable;

/**
 * Evaluates level-based enchantment values for a given enchantment level
 * (types: constant, linear, clamped, fraction, levels_squared, lookup).
 *
 * <p>Returns {@code null} for anything it cannot evaluate (out-of-range reference, unknown type),
 * so callers fall back to plain text and never invent a number.
 */
public final class LevelValues {
    private LevelValues() {}

    /**
     * @param v     a {@code LevelBasedValue} JSON node
     * @param level the applied enchantment level
     * @return the resolved number, or {@code null} when not statically evaluable
     */
    @Nullable
    public static Float eval(@Nullable JsonElement v, int level) {
        // A missing node and a JSON null both give null.
        if (v == null || v.isJsonNull()) return null;
        if (v.isJsonPrimitive()) {
            // Only numeric primitives count; a string or boolean primitive gives null.
            return v.getAsJsonPrimitive().isNumber() ? v.getAsFloat() : null;
        }
        if (!v.isJsonObject()) return null;
        var o = v.getAsJsonObject();
        try {
            return switch (type(o)) {
                // Example: base 2, per_level_above_first 0.5, level 3 gives 2 + 0.5 × 2 = 3.
                case "linear" -> o.get("base").getAsFloat() + o.get("per_level_above_first").getAsFloat() * (level - 1);
                case "clamped" -> {
                    Float x = eval(o.get("value"), level);
                    if (x == null) yield null;
                    float min = o.get("min").getAsFloat(), max = o.get("max").getAsFloat();
                    // A value below min gives min; otherwise it is capped at max.
                    yield x < min ? min : Math.min(x, max);
                }
                case "fraction" -> {
                    Float n = eval(o.get("numerator"), level), d = eval(o.get("denominator"), level);
                    if (n == null || d == null) yield null;
                    // A zero denominator gives 0 rather than infinity or NaN.
                    yield d == 0 ? 0f : n / d;
                }
                // Example: level 3, added 1 gives 10.
                case "levels_squared" -> level * level + o.get("added").getAsFloat();
                case "lookup" -> {
                    JsonArray arr = o.getAsJsonArray("values");
                    // Level 2 over [1, 4, 9] gives 4, and levels past the end use fallback. Level
                    // 0 or below fails in get and ends as null through the catch.
                    yield level <= arr.size()
                            ? arr.get(level - 1).getAsFloat() : eval(o.get("fallback"), level);
                }
                default -> null; // unknown or unsupported type
            };
        } catch (RuntimeException ignored) {
            // Missing fields also land here, because getAsFloat on the null from get throws.
            return null; // malformed structure — never throw from tooltip code
        }
    }

    static String type(JsonObject o) {
        // An absent or non-primitive type gives "", which falls to the default branch. Example:
        // "minecraft:linear" becomes "linear".
        String t = o.has("type") && o.get("type").isJsonPrimitive() ? o.get("type").getAsString() : "";
        return t.startsWith("minecraft:") ? t.substring("minecraft:".length()) : t;
    }
}
