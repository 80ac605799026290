// Stand-in for FML's FMLPaths: the game's folders (config folder settable by the game stand-in).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    /** Host hook: moves the folder, e.g. to {@code <workdir>/config}. */
    public void set(Path path) {
        this.path = path;
    }
}
