// Stand-in for Tooltip Overhaul's CustomFrameManager: the custom frames of the resource packs (assets/<namespace>/tooltipoverhaul/frames/*.json), looked up by item.
package dev.xylonity.tooltipoverhaul.client.frame;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

public final class CustomFrameManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static volatile List<CustomFrameData> frames = List.of();

    private CustomFrameManager() {
    }

    /** The first frame that covers the stack's item. */
    public static Optional<CustomFrameData> of(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return frames.stream().filter(f -> f.items().contains(id)).findFirst();
    }

    /** Reads the frames on each resource reload; a file that does not decode is logged and left out. */
    public static void load(ResourceManager resources) {
        List<CustomFrameData> out = new ArrayList<>();
        resources.listResources("tooltipoverhaul/frames", id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            try (Reader r = resource.openAsReader()) {
                var result = CustomFrameData.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(r));
                result.error().ifPresent(e -> LOGGER.error("Tooltip Overhaul: frame {} not loaded: {}", id, e.message()));
                result.result().ifPresent(out::add);
            } catch (Exception e) {
                LOGGER.error("Tooltip Overhaul: frame {} not loaded: {}", id, e.toString());
            }
        });
        frames = List.copyOf(out);
    }
}
