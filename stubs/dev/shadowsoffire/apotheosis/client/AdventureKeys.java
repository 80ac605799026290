// Stand-in for Apotheosis' AdventureKeys: its key mappings (the equipment-compare key, left Shift by default).
package dev.shadowsoffire.apotheosis.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

public final class AdventureKeys {

    public static final KeyMapping COMPARE_EQUIPMENT = new KeyMapping("key.apotheosis.compare_equipment",
            KeyConflictContext.GUI, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.apotheosis");

    private AdventureKeys() {
    }
}
