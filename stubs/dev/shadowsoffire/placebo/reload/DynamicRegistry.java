// Stand-in for Placebo's DynamicRegistry: values by id, read from the JSON files under data/<namespace>/<path>/ on each data reload, and reached through DynamicHolders.
package dev.shadowsoffire.placebo.reload;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public abstract class DynamicRegistry<V> implements ResourceManagerReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final String path;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();

    /** {@code path}: the data folder, e.g. "affixes" for data/<namespace>/affixes/<id path>.json. */
    protected DynamicRegistry(String path) {
        this.path = path;
    }

    /** Decodes one data file. */
    public abstract Codec<V> elementCodec();

    /** Replaces the values with those of the data files; a file that does not decode is logged and left out. */
    @Override
    public void onResourceManagerReload(ResourceManager resources) {
        values.clear();
        resources.listResources(path, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String p = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    p.substring(path.length() + 1, p.length() - ".json".length()));
            try (Reader r = resource.openAsReader()) {
                var result = elementCodec().parse(JsonOps.INSTANCE, JsonParser.parseReader(r));
                result.error().ifPresent(e -> LOGGER.error("Failed to load {} {}: {}", path, id, e.message()));
                result.result().ifPresent(v -> values.put(id, v));
            } catch (Exception e) {
                LOGGER.error("Failed to load {} {}: {}", path, id, e.toString());
            }
        });
        LOGGER.info("Registered {} {}.", values.size(), path);
    }

    public @Nullable V getValue(ResourceLocation id) {
        return values.get(id);
    }

    public @Nullable ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : values.entrySet())
            if (e.getValue() == value) return e.getKey();
        return null;
    }

    public DynamicHolder<V> holder(ResourceLocation id) {
        return new DynamicHolder<>(this, id);
    }
}
