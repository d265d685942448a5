// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    /** Game directory ./run, or -Dstandin.gameDir; config directory GAMEDIR/config, or -Dstandin.configDir. */
    public Path get() {
        Path game = Paths.get(System.getProperty("standin.gameDir", "run")).toAbsolutePath().normalize();
        Path path = this == GAMEDIR ? game
                : Paths.get(System.getProperty("standin.configDir", game.resolve("config").toString())).toAbsolutePath().normalize();
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }
}
