package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.compare.CompareView;
import com.selberio.statscope.core.data.CompatProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector2ic;

/**
 * The side-by-side comparison: the tooltips of the equipped partner items
 * (see {@link ComparePartners}) are drawn next to the hovered item's tooltip,
 * each with a small "Equipped" caption above it.
 */
public final class SideBySide {

    private static final int GAP = 6;
    /**
     * Reentrancy guard. It is true while a partner tooltip is gathered or rendered, so the nested
     * tooltip events this causes do not start another side-by-side pass.
     */
    private static boolean drawing;
    /**
     * This is "left", "right" or "none", set by each draw that reaches the placement step or
     * rejects an oversized box. It is left unchanged when there are no partners, no comparison or
     * no boxes.
     */
    static String lastPlacement = "none";
    private static boolean failed;

    private SideBySide() {}

    static void register() {
        // LOWEST priority, so the other listeners have already run.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, RenderTooltipEvent.Pre.class, SideBySide::onPre);
    }

    /** One partner panel: the item, its tooltip data and its measured size. */
    private record Box(ItemStack stack, List<Component> lines, Optional<TooltipComponent> image, int width, int height,
            int panel) {}

    /** The widest side panel any active compat provider reserves beside this stack's tooltip. */
    private static int panel(ItemStack stack) {
        // With no active provider, or none reserving room, this stays 0.
        int w = 0;
        for (CompatProvider p : CompatManager.active()) {
            w = Math.max(w, p.sidePanelWidth(stack));
        }
        return w;
    }

    private static void onPre(RenderTooltipEvent.Pre e) {
        // This is a nested event from one of this class's own partner tooltips.
        if (drawing) {
            return;
        }
        try {
            TooltipHandler.Built b = TooltipHandler.sideBySideFor(e.getItemStack());
            // Only draw when there are partners and a comparison result.
            if (b == null || b.partners() == null || b.compare() == null || b.compare().result() == null) {
                return;
            }
            draw(e, b.partners());
        } catch (Throwable t) {
            // Any failure only drops the side boxes, and the hovered tooltip still draws. Only the
            // first failure is logged, so a per-frame error cannot flood the log.
            failOnce(t);
        }
    }

    private static void draw(RenderTooltipEvent.Pre e, ComparePartners.Result partners) {
        Minecraft mc = Minecraft.getInstance();
        Font font = e.getFont();
        int sw = e.getScreenWidth();
        int sh = e.getScreenHeight();
        boolean overhaul = ModList.get().isLoaded("tooltipoverhaul");
        // Tooltip Overhaul draws larger frames than vanilla; these margins are fixed estimates.
        final int padX = overhaul ? 10 : 4;
        final int padTop = overhaul ? 5 : 4;
        final int padBottom = overhaul ? 22 : 4;
        // Room reserved above the boxes for the "Equipped" caption.
        final int label = 8;

        // Size and anchor of the main tooltip (same math vanilla renderTooltip runs).
        int mw = 0;
        int mh = 0;
        for (ClientTooltipComponent c : e.getComponents()) {
            mw = Math.max(mw, c.getWidth(font));
            mh += c.getHeight();
        }
        // Side panel reserved beside the hovered tooltip.
        final int mainPanel = panel(e.getItemStack());
        // Two extra pixels when there is more than one component, the same as the partner
        // measurement below.
        if (e.getComponents().size() > 1) {
            mh += 2;
        }
        Vector2ic main = e.getTooltipPositioner().positionTooltip(sw, sh, e.getX(), e.getY(), mw, mh);

        // Measure every partner first; rendering comes after a side is picked.
        List<Box> boxes = new ArrayList<>();
        int total = 0;
        for (ComparePartners.Partner p : partners.partners()) {
            ItemStack st = p.stack();
            List<Component> lines = Screen.getTooltipFromItem(mc, st);
            Optional<TooltipComponent> image = st.getTooltipImage();
            // isDrawing() reports true during the gather, so listeners that check it can tell a
            // partner's gather from the hovered item's. The finally block resets it even when
            // gathering throws.
            drawing = true;
            List<ClientTooltipComponent> comps;
            try {
                comps = ClientHooks.gatherTooltipComponents(st, lines, image, 0, sw, sh, font);
            } finally {
                drawing = false;
            }
            int w = 0;
            int h = 0;
            for (ClientTooltipComponent c : comps) {
                w = Math.max(w, c.getWidth(font));
                h += c.getHeight();
            }
            if (comps.size() > 1) {
                h += 2;
            }
            // Without Tooltip Overhaul, a box (plus caption) taller than the screen means
            // nothing is drawn beside the main tooltip.
            if (!overhaul && h + padTop + padBottom + label > sh) {
                lastPlacement = "none";
                return;
            }
            int panel = panel(st);
            boxes.add(new Box(st, lines, image, w, h, panel));
            // Horizontal room per box, for example width 100 without Tooltip Overhaul and no
            // panel: 100 + 2*4 + 6 + 0 = 114.
            total += w + 2 * padX + GAP + panel;
        }
        if (boxes.isEmpty()) {
            return;
        }

        // Pick a side: prefer the side of the main tooltip that faces the mouse,
        // else the other side, else none.
        boolean mainRightOfMouse = main.x() >= e.getX();
        int leftEdge = main.x() - padX - GAP - mainPanel; // where boxes left of the main tooltip start
        int rightEdge = main.x() + mw + padX + GAP;      // where boxes right of the main tooltip start
        boolean leftFits = leftEdge - total >= 0;
        // The last box needs no trailing GAP, so it is taken off on the right. Example: rightEdge
        // 200 plus total 114 minus 6 is 308, which fits a 308-wide screen.
        boolean rightFits = rightEdge + total - GAP <= sw;
        String side = mainRightOfMouse
                ? (leftFits ? "left" : rightFits ? "right" : "none")
                : (rightFits ? "right" : leftFits ? "left" : "none");

        // When neither side fits but everything fits the screen width, move the main
        // tooltip to the right screen edge and place the boxes to its left.
        if (side.equals("none") && !overhaul && total + mainPanel + mw + 2 * padX + 2 <= sw) {
            int oldX = e.getX();
            int wantX = sw - mw - padX - 2;
            // The positioner adds 12 to the mouse x, so 12 is taken off here. Example: sw 480, mw
            // 150, padX 4 gives wantX 324 and event x 312.
            e.setX(wantX - 12);
            Vector2ic moved = e.getTooltipPositioner().positionTooltip(sw, sh, e.getX(), e.getY(), mw, mh);
            // The move only counts when the positioner puts the tooltip exactly at wantX.
            // Otherwise the boxes would be placed against a guessed position.
            if (moved.x() == wantX) {
                main = moved;
                leftEdge = main.x() - padX - GAP - mainPanel;
                side = "left";
            } else {
                // The positioner did not put the tooltip where expected: restore the old position.
                e.setX(oldX);
            }
        }
        lastPlacement = side;
        if (side.equals("none")) {
            return;
        }

        GuiGraphics g = e.getGraphics();
        int x = side.equals("left") ? leftEdge : rightEdge;
        for (Box box : boxes) {
            // Going left, the box ends padX before x. Going right, its provider panel comes first,
            // then padding.
            int contentX = side.equals("left") ? x - padX - box.width : x + box.panel + padX;
            // Top-align with the main tooltip but keep the box on screen.
            int contentY = Math.max(padTop + label, Math.min(main.y(), sh - box.height - padBottom));
            render(g, font, box, contentX, contentY);
            // Label above the box: which item these lines describe.
            label(g, font, contentX - padX + 2, contentY - padTop - label + 1);
            // Step outward past this box, its padding, GAP and panel, to where the next box
            // starts.
            x = side.equals("left") ? contentX - padX - GAP - box.panel : contentX + box.width + padX + GAP;
        }
    }

    /** Renders one partner box at its measured position, with the compat
     *  providers switched to nested-tooltip mode meanwhile. The -12/+12 undo
     *  vanilla's tooltip offset from the mouse. */
    private static void render(GuiGraphics g, Font font, Box box, int x, int y) {
        // The nested-tooltip flags are reset in finally, so a throwing render cannot leave
        // providers in nested mode.
        drawing = true;
        for (CompatProvider p : CompatManager.active()) {
            p.nestedTooltip(true);
        }
        try {
            g.renderTooltip(font, box.lines, box.image, box.stack, x - 12, y + 12);
        } finally {
            for (CompatProvider p : CompatManager.active()) {
                p.nestedTooltip(false);
            }
            drawing = false;
        }
    }

    /** A small "Equipped" caption above a partner box. */
    private static void label(GuiGraphics g, Font font, int x, int y) {
        Component text = Component.translatable("statscope.compare.equipped")
                .withStyle(Style.EMPTY.withColor(RulesLoader.style().hybridColors().status()));
        // The 0.75 scale is snapped to the GUI scale.
        float s = RulesLoader.style().layout().snap(0.75f, Minecraft.getInstance().getWindow().getGuiScale());
        g.pose().pushPose();
        // z 900 keeps the caption in front of the tooltip backgrounds. y is clamped at 0 so the
        // caption never goes above the screen.
        g.pose().translate(x, Math.max(0, y), 900);
        g.pose().scale(s, s, 1f);
        g.drawString(font, text, 0, 0, 0xFFFFFFFF, true);
        g.pose().popPose();
    }

    private static void failOnce(Throwable t) {
        if (failed) {
            return;
        }
        failed = true;
        Statscope.LOGGER.error("Statscope: drawing the equipped tooltip next to the hovered one failed: {}",
                t.toString(), t);
    }

    /** True while this class gathers or renders a partner tooltip. */
    static boolean isDrawing() {
        return drawing;
    }

    /** True while the compare mode is side_by_side. */
    static boolean active() {
        return StatscopeConfig.compareMode() == CompareView.Mode.SIDE_BY_SIDE;
    }

}
