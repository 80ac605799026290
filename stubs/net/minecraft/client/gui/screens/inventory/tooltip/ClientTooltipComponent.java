// Stand-in for Minecraft's ClientTooltipComponent: one drawable part of a tooltip (a text line or an image).
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.ClientHooks;

import org.joml.Matrix4f;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
    }

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {
    }

    /** A text line: 10 px high, drawn white unless its parts have colours. */
    static ClientTooltipComponent create(FormattedCharSequence text) {
        return new ClientTooltipComponent() {
            @Override
            public int getHeight() {
                return 10;
            }

            @Override
            public int getWidth(Font font) {
                return font.width(text);
            }

            @Override
            public void renderText(Font font, int x, int y, Matrix4f matrix, MultiBufferSource.BufferSource buffer) {
                font.drawInBatch(text, x, y, -1, true, matrix, buffer, Font.DisplayMode.NORMAL, 0, 0xF000F0);
            }
        };
    }

    /** The drawer registered for the component's class; IllegalArgumentException for an unknown one. */
    static ClientTooltipComponent create(TooltipComponent component) {
        ClientTooltipComponent c = ClientHooks.getClientTooltipComponent(component);
        if (c == null) throw new IllegalArgumentException("Unknown TooltipComponent");
        return c;
    }
}
