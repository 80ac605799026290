// Stand-in for Mojang's InputConstants: keys by type and code, their names, and which keys are held (no GLFW call).
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /** Codes of the keys held down; set by the game stand-in through {@link #setHeld}. */
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    private static final Map<String, Key> BY_NAME = new ConcurrentHashMap<>();
    private static final Map<Integer, String> KEY_NAMES = new ConcurrentHashMap<>();

    static {
        for (int c = GLFW.GLFW_KEY_A; c <= GLFW.GLFW_KEY_Z; c++) KEY_NAMES.put(c, String.valueOf((char) ('a' + c - GLFW.GLFW_KEY_A)));
        for (int c = GLFW.GLFW_KEY_0; c <= GLFW.GLFW_KEY_9; c++) KEY_NAMES.put(c, String.valueOf(c - GLFW.GLFW_KEY_0));
        for (int c = GLFW.GLFW_KEY_F1; c <= GLFW.GLFW_KEY_F25; c++) KEY_NAMES.put(c, "f" + (c - GLFW.GLFW_KEY_F1 + 1));
        Object[] named = {
            GLFW.GLFW_KEY_LEFT_ALT, "left.alt", GLFW.GLFW_KEY_RIGHT_ALT, "right.alt",
            GLFW.GLFW_KEY_LEFT_CONTROL, "left.control", GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control",
            GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift", GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift",
            GLFW.GLFW_KEY_LEFT_SUPER, "left.win", GLFW.GLFW_KEY_RIGHT_SUPER, "right.win",
            GLFW.GLFW_KEY_SPACE, "space", GLFW.GLFW_KEY_ESCAPE, "escape", GLFW.GLFW_KEY_ENTER, "enter",
            GLFW.GLFW_KEY_TAB, "tab", GLFW.GLFW_KEY_BACKSPACE, "backspace", GLFW.GLFW_KEY_INSERT, "insert",
            GLFW.GLFW_KEY_DELETE, "delete", GLFW.GLFW_KEY_HOME, "home", GLFW.GLFW_KEY_END, "end",
            GLFW.GLFW_KEY_PAGE_UP, "page.up", GLFW.GLFW_KEY_PAGE_DOWN, "page.down",
            GLFW.GLFW_KEY_UP, "up", GLFW.GLFW_KEY_DOWN, "down", GLFW.GLFW_KEY_LEFT, "left", GLFW.GLFW_KEY_RIGHT, "right",
            GLFW.GLFW_KEY_GRAVE_ACCENT, "grave.accent", GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock",
        };
        for (int i = 0; i < named.length; i += 2) KEY_NAMES.put((Integer) named[i], (String) named[i + 1]);
    }

    /** The unbound key. */
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {}

    /** Marks the key or mouse button {@code key} as held ({@code down}) or released. */
    public static void setHeld(int key, boolean down) {
        if (down) HELD.add(key);
        else HELD.remove(key);
    }

    /** Whether {@code key} is held, as set through {@link #setHeld}; the window is not consulted. */
    public static boolean isKeyDown(long window, int key) {
        return HELD.contains(key);
    }

    /** The key named {@code name} ("key.keyboard.left.alt", "key.mouse.left", "scancode.42"); UNKNOWN if none. */
    public static Key getKey(String name) {
        Key known = BY_NAME.get(name);
        if (known != null) return known;
        for (Map.Entry<Integer, String> e : KEY_NAMES.entrySet()) {
            if (("key.keyboard." + e.getValue()).equals(name)) return Type.KEYSYM.getOrCreate(e.getKey());
        }
        String[] mouse = {"left", "right", "middle"};
        for (int i = 0; i < mouse.length; i++) if (name.equals("key.mouse." + mouse[i])) return Type.MOUSE.getOrCreate(i);
        try {
            if (name.startsWith("key.mouse.")) return Type.MOUSE.getOrCreate(Integer.parseInt(name.substring(10)) - 1);
            if (name.startsWith("scancode.")) return Type.SCANCODE.getOrCreate(Integer.parseInt(name.substring(9)));
        } catch (NumberFormatException ignored) {
            // not a numbered name
        }
        // For a name it cannot resolve, this stub returns UNKNOWN, whereas the game's getKey
        // throws IllegalArgumentException.
        return UNKNOWN;
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> {
                Key k = new Key(this, c, name(c));
                BY_NAME.put(k.getName(), k);
                return k;
            });
        }

        private String name(int code) {
            return switch (this) {
                case KEYSYM -> "key.keyboard." + KEY_NAMES.getOrDefault(code, code == -1 ? "unknown" : String.valueOf(code));
                case SCANCODE -> "scancode." + code;
                case MOUSE -> "key.mouse." + (code >= 0 && code < 3 ? new String[] {"left", "right", "middle"}[code] : String.valueOf(code + 1));
            };
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        private final String name;

        private Key(Type type, int value, String name) {
            this.type = type;
            this.value = value;
            this.name = name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /**
         * The translation of the name when the language has one; otherwise a readable text made
         * from it: "A", "F5", "Left Alt", "Mouse Left".
         */
        public Component getDisplayName() {
            // Without a translation, the game falls back to a translatable component, or to the
            // GLFW key name for printable keyboard keys. This stub builds a literal text instead
            // and never calls GLFW.
            if (Language.getInstance().has(name)) return Component.translatable(name);
            String rest = name.substring(name.indexOf('.', name.indexOf('.') + 1) + 1);
            if (type == Type.SCANCODE) rest = name;
            StringBuilder sb = new StringBuilder(type == Type.MOUSE ? "Mouse " : "");
            for (String w : rest.split("\\.")) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
                sb.append(w.length() == 1 || w.matches("f\\d+") ? w.toUpperCase() : Character.toUpperCase(w.charAt(0)) + w.substring(1));
            }
            return Component.literal(sb.toString());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
