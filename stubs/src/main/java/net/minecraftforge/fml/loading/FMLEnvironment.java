// Stand-in for Forge's FMLEnvironment (the host): only the members this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side this game runs as; a single-player game is the client. */
    public static Dist dist = Dist.CLIENT;
}
