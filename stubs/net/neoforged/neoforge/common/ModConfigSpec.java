// Stand-in for NeoForge's ModConfigSpec: typed config values built by a Builder, kept in a TOML file (night-config).
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModConfigSpec");

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        this.values.forEach(v -> v.spec = this);
    }

    @Override
    public boolean isLoaded() {
        return data != null;
    }

    /** Reads the TOML file; a missing file, a missing or invalid value is replaced by the default and the file rewritten. */
    @Override
    public synchronized void load(Path file) {
        // The spec reads, corrects and rewrites its own file here; in NeoForge, FML's config
        // tracker opens the file and hands the loaded config to the spec.
        this.file = file;
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try {
                read = new TomlParser().parse(file, FileNotFoundAction.THROW_ERROR);
            } catch (RuntimeException e) {
                LOGGER.warn("Config file {} could not be read ({}); it is rewritten with defaults", file, e.toString());
            }
        }
        boolean rewrite = read == null;
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = read == null ? null : read.get(v.path);
            if (!v.validator.test(raw)) {
                if (read != null) {
                    LOGGER.warn("Config {}: {} = {} is not valid, corrected to {}", file.getFileName(),
                            String.join(".", v.path), raw, v.defaultValue);
                }
                raw = v.defaultValue;
                rewrite = true;
            }
            out.set(v.path, raw);
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach(out::setComment);
        data = out;
        if (rewrite) save();
    }

    /** Writes the current values (with their comments) to the file they were loaded from. */
    @Override
    public synchronized void save() {
        if (data == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        new TomlWriter().write(data, file, WritingMode.REPLACE);
    }

    /** Host hook (used by the config screen stand-in): parses the text for the value at the dotted path
     *  and sets it when valid. False for an unknown path or an invalid value. */
    public synchronized boolean setFromText(String dottedPath, String text) {
        for (ConfigValue<?> v : values) {
            if (String.join(".", v.path).equals(dottedPath)) {
                Object parsed = v.defaultValue instanceof Boolean
                        ? ("true".equalsIgnoreCase(text) ? Boolean.TRUE : "false".equalsIgnoreCase(text) ? Boolean.FALSE : null)
                        : text;
                if (!v.validator.test(parsed)) return false;
                v.data().set(v.path, parsed);
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            current.addAll(Arrays.asList(name.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            if (current.isEmpty()) throw new IllegalArgumentException("Attempted to pop past the root of the config");
            current.remove(current.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue, comment));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(path(path), defaultValue, comment,
                    v -> v != null && defaultValue.getClass().isInstance(v)));
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptable) {
            List<? extends T> allowed = List.copyOf(acceptable);
            String c = (comment == null ? "" : comment + "\n") + "Allowed Values: "
                    + String.join(", ", allowed.stream().map(String::valueOf).toList());
            return add(new ConfigValue<>(path(path), defaultValue, c, v -> v != null && allowed.contains(v)));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) throw new IllegalStateException("Config section " + current + " was pushed but not popped");
            return new ModConfigSpec(values, sectionComments);
        }

        private List<String> path(String path) {
            List<String> p = new ArrayList<>(current);
            p.addAll(Arrays.asList(path.split("\\.")));
            return List.copyOf(p);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            comment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private final Predicate<Object> validator;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.validator = validator;
        }

        private CommentedConfig data() {
            CommentedConfig d = spec == null ? null : spec.data;
            if (d == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return d;
        }

        /** The loaded value; IllegalStateException while the config is not loaded. */
        @Override
        public T get() {
            // The value is read from the config on every call; NeoForge's ConfigValue caches it
            // and clears that cache when the config reloads.
            return data().get(path);
        }

        public void set(T value) {
            data().set(path, value);
        }

        public void save() {
            spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        public List<String> getPath() {
            return path;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, v -> v instanceof Boolean);
        }
    }
}
