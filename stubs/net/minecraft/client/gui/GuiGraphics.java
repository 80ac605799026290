// Stand-in for Minecraft's GuiGraphics: draws text, fills, items and tooltips into a logging buffer under a pose stack.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector2ic;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private ItemStack tooltipStack = ItemStack.EMPTY;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** A filled rectangle between the corners; logged as a "fill" mark. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        // Minecraft's fill writes a coloured quad into the buffer. This stub only records a "fill"
        // mark with the transformed top-left corner, the scale and the size. It drops the colour,
        // and it records nothing when the rectangle rounds to zero width or height.
        Matrix4f m = pose.last().pose();
        Vector3f a = m.transformPosition(Math.min(x1, x2), Math.min(y1, y2), 0f, new Vector3f());
        Vector3f b = m.transformPosition(Math.max(x1, x2), Math.max(y1, y2), 0f, new Vector3f());
        int w = Math.round(b.x - a.x);
        int h = Math.round(b.y - a.y);
        if (w == 0 || h == 0) return;
        bufferSource.add(new MultiBufferSource.BufferSource.Draw("fill", Math.round(a.x), Math.round(a.y), m.m00(),
                w + "x" + h, List.of()));
    }

    /** Draws the text; returns the x after it. */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return font.drawInBatch(text.getVisualOrderText(), x, y, color, dropShadow, pose.last().pose(), bufferSource,
                Font.DisplayMode.NORMAL, 0, 0xF000F0);
    }

    /** An item icon (16 x 16) at the position; logged as an "item" mark with the item's id. */
    public void renderItem(@Nullable ItemStack stack, int x, int y) {
        if (stack == null || stack.isEmpty()) return;
        Vector3f at = pose.last().pose().transformPosition(x, y, 0f, new Vector3f());
        bufferSource.add(new MultiBufferSource.BufferSource.Draw("item", Math.round(at.x), Math.round(at.y),
                pose.last().pose().m00(), BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), List.of()));
    }

    /**
     * The tooltip of {@code stack} at the mouse: the lines are gathered through {@link ClientHooks}, then
     * {@link RenderTooltipEvent.Pre} is posted and every component drawn (all texts, then all images).
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack,
            int mouseX, int mouseY) {
        ItemStack before = tooltipStack;
        tooltipStack = stack;
        try {
            List<ClientTooltipComponent> components =
                    ClientHooks.gatherTooltipComponents(stack, lines, image, mouseX, guiWidth(), guiHeight(), font);
            renderTooltipInternal(font, components, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE);
        } finally {
            tooltipStack = before;
        }
    }

    private void renderTooltipInternal(Font font, List<ClientTooltipComponent> components, int mouseX, int mouseY,
            ClientTooltipPositioner positioner) {
        if (components.isEmpty()) return;
        RenderTooltipEvent.Pre pre = new RenderTooltipEvent.Pre(tooltipStack, this, mouseX, mouseY, guiWidth(),
                guiHeight(), font, components, positioner);
        if (NeoForge.EVENT_BUS.post(pre).isCanceled()) return;
        Font f = pre.getFont();
        int width = 0;
        // The height here is two pixels more than Minecraft's, which starts at -2 for a single
        // component and at 0 for several. One text line gives 10 here against 8 there, so the
        // placement and background are 2 px taller.
        int height = components.size() > 1 ? 2 : 0;
        for (ClientTooltipComponent c : components) {
            width = Math.max(width, c.getWidth(f));
            height += c.getHeight();
        }
        Vector2ic at = positioner.positionTooltip(guiWidth(), guiHeight(), pre.getX(), pre.getY(), width, height);
        int x = at.x();
        int y = at.y();
        pose.pushPose();
        pose.translate(0f, 0f, 400f);
        // One flat rectangle stands for the background, where Minecraft draws a bordered gradient.
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        int ty = y;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent c = components.get(i);
            c.renderText(f, x, ty, pose.last().pose(), bufferSource);
            ty += c.getHeight() + (i == 0 ? 2 : 0);
        }
        ty = y;
        for (int i = 0; i < components.size(); i++) {
            ClientTooltipComponent c = components.get(i);
            c.renderImage(f, x, ty, this);
            ty += c.getHeight() + (i == 0 ? 2 : 0);
        }
        pose.popPose();
    }
}
