package com.selberio.statscope.client;

import com.selberio.statscope.Statscope;
import com.selberio.statscope.core.rules.RuleSet;
import com.selberio.statscope.core.style.StyleDef;
import com.selberio.statscope.core.style.StyleOrder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Loads the rule files from the resource path statscope/rules/*.json and the styles from
 * statscope/styles/*.json, then config/statscope/rules/*.json and config/statscope/styles/*.json
 * after them. A file that cannot be read logs the error and is skipped instead of crashing
 * the game.
 */
public final class RulesLoader {

    /**
     * Volatile so readers on other threads see the newly built objects; reload replaces them as a
     * whole instead of changing them.
     */
    private static volatile RuleSet rules = RuleSet.EMPTY;
    private static volatile Map<String, StyleDef> styles = Map.of();
    private static volatile String summary = "not loaded";

    private RulesLoader() {
    }

    static void register(RegisterClientReloadListenersEvent e) {
        e.registerReloadListener((ResourceManagerReloadListener) RulesLoader::reload);
    }

    public static RuleSet rules() {
        return rules;
    }

    /**
     * The active style by config id. An unknown setting falls back to the hybrid style,
     * and without that to {@link StyleDef#DEFAULT}.
     */
    public static StyleDef style() {
        // Read once, so both lookups use the same map even if a reload swaps it meanwhile.
        final Map<String, StyleDef> s = styles;
        StyleDef st = s.get(StatscopeConfig.STYLE.get());
        if (st == null) {
            st = s.get("hybrid");
        }
        return st != null ? st : StyleDef.DEFAULT;
    }

    /** The configured style id if that style is loaded, otherwise "hybrid". */
    public static String styleId() {
        // Returns "hybrid" even when no hybrid style is loaded.
        return styles.containsKey(StatscopeConfig.STYLE.get()) ? StatscopeConfig.STYLE.get() : "hybrid";
    }

    /** The loaded style ids in standard order. */
    public static java.util.List<String> styleIds() {
        return StyleOrder.order(styles.keySet());
    }

    public static StyleDef style(String id) {
        // Null for an id that is not loaded.
        return styles.get(id);
    }

    /** Status text of the last load. */
    public static String summary() {
        return summary;
    }

    /** The config root config/statscope, holding the rules and styles directories. */
    public static Path configDir() {
        return FMLPaths.CONFIGDIR.get().resolve("statscope");
    }

    /**
     * Rebuilds the ruleset and the styles from scratch. Problems are logged and counted
     * in the summary.
     */
    public static synchronized void reload(ResourceManager rm) {
        final List<String> problems = new ArrayList<>();
        final Consumer<String> log = msg -> {
            problems.add(msg);
            Statscope.LOGGER.warn("Statscope: {}", msg);
        };
        final RuleSet.Builder b = new RuleSet.Builder();
        // sorted by resource id, so datapacks always load in the same order
        final Map<ResourceLocation, Resource> found = new TreeMap<>(
                rm.listResources("statscope/rules", id -> id.getPath().endsWith(".json")));
        for (Map.Entry<ResourceLocation, Resource> en : found.entrySet()) {
            final JsonElement json = read(en.getValue(), en.getKey().toString(), log);
            if (json != null) {
                b.add(en.getKey().toString(), json, log);
            }
        }
        // Config files are added after all resource files, in path order.
        for (Path p : configFiles("rules")) {
            final JsonElement json = read(p, log);
            if (json != null) {
                b.add("config/statscope/rules/" + p.getFileName(), json, log);
            }
        }
        final Map<String, StyleDef> st = new LinkedHashMap<>();
        final Map<ResourceLocation, Resource> foundStyles = new TreeMap<>(
                rm.listResources("statscope/styles", id -> id.getPath().endsWith(".json")));
        for (Map.Entry<ResourceLocation, Resource> en : foundStyles.entrySet()) {
            final JsonElement json = read(en.getValue(), en.getKey().toString(), log);
            if (json != null) {
                // The id drops namespace and folder, so equal file names in different namespaces
                // share one id and the later one in sort order wins.
                st.put(styleId(en.getKey().getPath()), StyleDef.parse(en.getKey().toString(), json, log));
            }
        }
        // a config style with the same id replaces the datapack one
        for (Path p : configFiles("styles")) {
            final JsonElement json = read(p, log);
            if (json != null) {
                st.put(styleId(p.getFileName().toString()),
                        StyleDef.parse("config/statscope/styles/" + p.getFileName(), json, log));
            }
        }
        // Readers keep the old rules and styles until these assignments.
        rules = b.build();
        styles = Map.copyOf(st);
        // For example: "3 rule files (42 line rules), 2 styles [hybrid, minimal], 1 problems (see
        // log)".
        summary = b.files() + " rule files (" + rules.size() + " line rules), "
                + st.size() + " styles " + st.keySet()
                + (problems.isEmpty() ? "" : ", " + problems.size() + " problems (see log)");
        Statscope.LOGGER.info("Statscope: loaded {}", summary);
        // Runs after the new rules and styles are set, so anything rebuilt reads them.
        TooltipHandler.invalidate();
    }

    /** A style id derived from its path: the file name without the .json extension. */
    private static String styleId(String path) {
        // "statscope/styles/hybrid.json" gives "hybrid"; a name without ".json" stays as it is.
        final String f = path.substring(path.lastIndexOf('/') + 1);
        return f.endsWith(".json") ? f.substring(0, f.length() - ".json".length()) : f;
    }

    private static List<Path> configFiles(String sub) {
        final Path dir = configDir().resolve(sub);
        // A missing directory yields no files and no warning.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (var s = Files.list(dir)) {
            return s.filter(p -> p.getFileName().toString().endsWith(".json"))
                    .sorted().toList();
        } catch (IOException e) {
            Statscope.LOGGER.warn("Statscope: cannot list {}: {}", dir, e.toString());
            return List.of();
        }
    }

    private static JsonElement read(Resource r, String name, Consumer<String> log) {
        try (Reader reader = r.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (Exception e) {
            log.accept(name + ": cannot be read: " + e.getMessage() + " (file skipped)");
            return null;
        }
    }

    private static JsonElement read(Path p, Consumer<String> log) {
        try {
            return JsonParser.parseString(Files.readString(p, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // The shown name is rebuilt from the parent folder, e.g.
            // "config/statscope/rules/a.json".
            log.accept("config/statscope/" + p.getParent().getFileName() + "/" + p.getFileName()
                    + ": cannot be read: " + e.getMessage() + " (file skipped)");
            return null;
        }
    }
}
