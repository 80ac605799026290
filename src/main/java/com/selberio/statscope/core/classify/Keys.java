package com.selberio.statscope.core.classify;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

/// Translation key utilities: only FormattedText/Contents API, no FabricLoader/ChatFormatting.
public final class Keys {
    private Keys() {}

    /// Outer (top) translation key. null if not translatable.
    public static @Nullable String outerKey(FormattedText t) {
        // Only the top node is checked, so a key nested in args or siblings still yields null.
        return t instanceof Component c && c.getContents() instanceof TranslatableContents tc ? tc.getKey() : null;
    }

    /// All translation keys in the component tree (outer + nested args + siblings). Bounded depth.
    public static List<String> allKeys(FormattedText t) {
        List<String> out = new ArrayList<>(4);
        if (t instanceof Component c) collect(c, out, 0);
        return out;
    }

    private static void collect(Component c, List<String> out, int depth) {
        // Recursion stops past depth 32, and keys deeper in the tree are left out. Keys come out
        // outer first, then args, then siblings, with duplicates kept.
        if (depth > 32) return;
        if (c.getContents() instanceof TranslatableContents tc) {
            out.add(tc.getKey());
            // Only Component arguments are searched; string or number arguments carry no key.
            for (Object a : tc.getArgs()) if (a instanceof Component ac) collect(ac, out, depth + 1);
        }
        for (Component s : c.getSiblings()) collect(s, out, depth + 1);
    }

    /// Whether any component in the tree has a style for which the predicate is true.
    public static boolean anyStyle(FormattedText t, Predicate<Style> test) {
        return t instanceof Component c && anyStyle(c, test, 0);
    }

    private static boolean anyStyle(Component c, Predicate<Style> test, int depth) {
        if (depth > 32) return false;
        // Each node's own style is tested, not one merged with its parents, so a colour inherited
        // from a parent is not seen on a child.
        if (test.test(c.getStyle())) return true;
        if (c.getContents() instanceof TranslatableContents tc)
            for (Object a : tc.getArgs()) if (a instanceof Component ac && anyStyle(ac, test, depth + 1)) return true;
        for (Component s : c.getSiblings()) if (anyStyle(s, test, depth + 1)) return true;
        return false;
    }

    /// Whether the component has no key anywhere and plain-text contents (purely literal text).
    public static boolean isLiteralOnly(FormattedText t) {
        if (t instanceof Component c) return allKeys(c).isEmpty()
                && (c.getContents() instanceof PlainTextContents || c.getContents() == PlainTextContents.EMPTY);
        // Non-Component text has no keys here and counts as literal.
        return true;
    }
}
