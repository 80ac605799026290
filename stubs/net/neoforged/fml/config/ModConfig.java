// Stand-in for FML's ModConfig: one registered config of a mod (type, spec, file name).
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type {
        CLIENT, COMMON, SERVER, STARTUP;

        public String extension() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String fileName) {
        this.type = type;
        this.spec = spec;
        this.fileName = fileName;
    }

    public Type getType() {
        return type;
    }

    public IConfigSpec getSpec() {
        return spec;
    }

    /** Relative to the config folder: "<modid>-<type>.toml". */
    public String getFileName() {
        return fileName;
    }
}
