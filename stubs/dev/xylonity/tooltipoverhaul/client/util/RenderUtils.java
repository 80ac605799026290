// Stand-in for Tooltip Overhaul's RenderUtils (its header and rating line drawing): only the class, whose methods Statscope's mixin handlers would join; no mixin runs here, so it has none of them.
package dev.xylonity.tooltipoverhaul.client.util;

public final class RenderUtils {

    private RenderUtils() {
    }
}
