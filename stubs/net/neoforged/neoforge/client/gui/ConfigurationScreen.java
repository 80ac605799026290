// Stand-in for NeoForge's ConfigurationScreen: the generic config screen; edits a value, saves the file, fires Reloading.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final ModContainer mod;
    private final Screen parent;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId()));
        this.mod = mod;
        this.parent = parent;
    }

    /**
     * Host hook: enters {@code text} for the option at the dotted path as the screen's
     * widget would. A valid value is set, the file saved and {@link ModConfigEvent.Reloading} posted on the mod's
     * bus; false for an unknown option or an invalid value (nothing changes).
     */
    public boolean setValue(String path, String text) {
        for (ModConfig config : mod.getConfigs()) {
            if (config.getSpec() instanceof ModConfigSpec spec && spec.setFromText(path, text)) {
                spec.save();
                mod.getEventBus().post(new ModConfigEvent.Reloading(config));
                return true;
            }
        }
        return false;
    }
}
