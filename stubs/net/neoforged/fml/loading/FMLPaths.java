// Stand-in for NeoForge's loader (FML) paths: the game folder is the working directory.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relativePath;

    FMLPaths(String relativePath) {
        this.relativePath = relativePath;
    }

    public Path get() {
        return Path.of(relativePath).toAbsolutePath();
    }
}
