// Stand-in for Tooltip Overhaul's PinnedTooltipState (its pinned tooltips): only the class, whose methods Statscope's mixin handlers would join; no mixin runs here, so it has none of them.
package dev.xylonity.tooltipoverhaul.client.render;

public final class PinnedTooltipState {

    private PinnedTooltipState() {
    }
}
