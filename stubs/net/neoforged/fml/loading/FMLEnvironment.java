// Stand-in for NeoForge's FMLEnvironment (stubs/): the side, which the host sets before it builds the mod.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
