// Stand-in for Forge's FMLPaths (the host): only the members this mod calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** Game folders, under ./run of the working directory. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    public Path get() { return Paths.get("run").resolve(relative).toAbsolutePath().normalize(); }
}
