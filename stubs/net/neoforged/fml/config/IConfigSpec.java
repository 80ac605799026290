// Stand-in for FML's IConfigSpec: a config description that can be loaded from and saved to its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file (created with defaults when missing), corrects invalid values and writes them back. */
    void load(Path file);

    boolean isLoaded();

    void save();
}
