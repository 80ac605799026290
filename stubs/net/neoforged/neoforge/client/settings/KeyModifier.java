// Stand-in for NeoForge's KeyModifier: a modifier key (Shift, Ctrl, Alt) a key mapping can require.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    CONTROL("Ctrl", GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT("Shift", GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT("Alt", GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE("", -1, -1);

    private final String label;
    private final int left;
    private final int right;

    KeyModifier(String label, int left, int right) {
        this.label = label;
        this.left = left;
        this.right = right;
    }

    /** True while the modifier key is held (NONE: always). */
    public boolean isActive(KeyConflictContext context) {
        if (this == NONE) return true;
        long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, left) || InputConstants.isKeyDown(window, right);
    }

    /** The key's name with this modifier in front, e.g. "Shift + X". */
    public Component getCombinedName(InputConstants.Key key, Supplier<Component> defaultLogic) {
        return this == NONE ? defaultLogic.get() : Component.literal(label + " + ").append(defaultLogic.get());
    }
}
