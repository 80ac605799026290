// Stand-in for Minecraft's KeyMapping (with NeoForge's context and modifier): a named, rebindable key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final String name;
    private final String category;
    private final KeyConflictContext context;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private KeyModifier modifier = KeyModifier.NONE;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        ALL.add(this);
    }

    /** A press of {@code key}: every mapping bound to it whose context and modifier are active counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key) && m.context.isActive() && m.modifier.isActive(m.context)) m.clickCount++;
        }
    }

    /** {@code key} went down or up: the mappings bound to it follow. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : ALL) {
            if (m.key.equals(key)) m.down = down;
        }
    }

    /** Takes one pending click; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down && context.isActive() && modifier.isActive(context);
    }

    /** Whether a key event (GLFW key code, scan code) is this mapping's key. */
    public boolean matches(int keyCode, int scanCode) {
        if (keyCode == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scanCode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keyCode;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.modifier = modifier;
        this.key = key;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    /** The bound key as the options file stores it, e.g. "key.keyboard.left.shift". */
    public String saveString() {
        return key.getName();
    }

    /** The bound key's display name, modifier included. */
    public Component getTranslatedKeyMessage() {
        return modifier.getCombinedName(key, key::getDisplayName);
    }
}
