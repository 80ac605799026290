package com.selberio.statscope.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/**
 * Key mappings (Options -> Controls -> Statscope):
 * - abilities (left Alt, GUI context)
 * - info (left Ctrl, GUI context)
 * - compare with the equipped item (left Shift, GUI context)
 * - cycle the compare mode (unbound, universal context)
 * - cycle the style (unbound, universal context)
 * - debug (unbound, GUI context): hold while hovering to see the tooltip's
 *   inner workings.
 */
public final class StatscopeKeys {

    public static final String CATEGORY = "key.categories.statscope";

    /**
     * GUI context keeps these keys active only in screens, so Alt, Ctrl and Shift still work for
     * in-world bindings.
     */
    public static final KeyMapping ABILITIES = new KeyMapping("key.statscope.abilities", KeyConflictContext.GUI,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);
    public static final KeyMapping INFO = new KeyMapping("key.statscope.info", KeyConflictContext.GUI,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_CONTROL, CATEGORY);
    public static final KeyMapping COMPARE = new KeyMapping("key.statscope.compare", KeyConflictContext.GUI,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, CATEGORY);
    /**
     * UNKNOWN as the default key means this mapping is unbound until the player binds it.
     * UNIVERSAL lets it fire both in screens and in the world.
     */
    public static final KeyMapping CYCLE_COMPARE = new KeyMapping("key.statscope.compare_mode", KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static final KeyMapping CYCLE_STYLE = new KeyMapping("key.statscope.style", KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);
    public static final KeyMapping DEBUG = new KeyMapping("key.statscope.debug", KeyConflictContext.GUI,
            InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    private StatscopeKeys() {}

    static void register(RegisterKeyMappingsEvent e) {
        e.register(ABILITIES);
        e.register(INFO);
        e.register(COMPARE);
        e.register(CYCLE_COMPARE);
        e.register(CYCLE_STYLE);
        e.register(DEBUG);
    }

    /** Polls the physical key or mouse button state of the mapping, so a missed
     *  release can never leave it stuck; the key modifier must be active as well. */
    public static boolean isDown(KeyMapping mapping) {
        Minecraft mc = Minecraft.getInstance();
        // GLFW key state may only be read on the client thread. Other threads always get false.
        if (!mc.isSameThread()) {
            return false;
        }
        InputConstants.Key key = mapping.getKey();
        // An unbound mapping is never down.
        if (key.equals(InputConstants.UNKNOWN)) {
            return false;
        }
        long window = mc.getWindow().getWindow();
        boolean down = switch (key.getType()) {
            case KEYSYM -> InputConstants.isKeyDown(window, key.getValue());
            case MOUSE -> GLFW.glfwGetMouseButton(window, key.getValue()) == GLFW.GLFW_PRESS;
            // Mappings bound by scancode are always reported as not held.
            case SCANCODE -> false;
        };
        if (!down) {
            return false;
        }
        KeyModifier mod = mapping.getKeyModifier();
        // The modifier is always checked against GUI context, matching where these keys are used.
        return mod == KeyModifier.NONE || mod.isActive(KeyConflictContext.GUI);
    }

    /** Name of the bound key, modifier included. */
    public static Component name(KeyMapping mapping) {
        return mapping.getTranslatedKeyMessage();
    }

    /** The key name for the tooltip footer: with a modifier the full combo,
     *  without it the key -- via its own statscope.* translation when the
     *  language file has one. */
    public static Component shortName(KeyMapping mapping) {
        if (mapping.getKeyModifier() != KeyModifier.NONE) {
            return mapping.getTranslatedKeyMessage();
        }
        // This appends the key's name, such as "key.keyboard.left.alt", to "statscope.", giving
        // "statscope.key.keyboard.left.alt".
        String key = "statscope." + mapping.getKey().getName();
        return Language.getInstance().has(key)
                ? Component.translatable(key) : mapping.getTranslatedKeyMessage();
    }
}
