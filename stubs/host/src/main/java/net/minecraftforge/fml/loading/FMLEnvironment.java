// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in runs as a physical client with its integrated server; -Dstandin.dist=DEDICATED_SERVER overrides. */
    public static final Dist dist = Dist.valueOf(System.getProperty("standin.dist", "CLIENT"));
}
