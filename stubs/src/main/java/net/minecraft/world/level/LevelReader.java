// Stand-in for Minecraft's LevelReader (the host): only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** getHeight(type, x, z) */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** getMinBuildHeight() */
    int m_141937_();
}
