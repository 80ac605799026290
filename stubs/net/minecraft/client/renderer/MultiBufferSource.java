// Stand-in for Minecraft's MultiBufferSource: where draws go; BufferSource keeps a log of everything drawn.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Style;

public interface MultiBufferSource {

    /** Collects the draws of a frame in drawing order; the game stand-in prints them. */
    class BufferSource implements MultiBufferSource {
        /** One run of text in one style; {@code color} is the RGB it is drawn in. */
        public record Run(String text, int color, Style style) {}

        /**
         * One draw: kind "text" (runs), "fill" (a rectangle, {@code detail} "WxH"), or "item" ({@code detail}
         * the item id). x, y are screen positions after the pose; {@code scale} the pose's x scale.
         */
        public record Draw(String kind, int x, int y, float scale, String detail, List<Run> runs) {
            public String text() {
                StringBuilder sb = new StringBuilder();
                runs.forEach(r -> sb.append(r.text()));
                return sb.toString();
            }
        }

        private final List<Draw> draws = new ArrayList<>();

        public void add(Draw draw) {
            draws.add(draw);
        }

        public List<Draw> draws() {
            return List.copyOf(draws);
        }

        public void clear() {
            draws.clear();
        }
    }
}
