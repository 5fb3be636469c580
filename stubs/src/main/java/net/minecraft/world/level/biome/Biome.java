// Stand-in for Minecraft's Biome (the host): only the members this mod calls.
package net.minecraft.world.level.biome;

/** A plain biome: no colours are set here, so all read 0. */
public class Biome {
    /** getWaterColor() */
    public int m_47560_() {
        return 0;
    }

    /** getFoliageColor() */
    public int m_47542_() {
        return 0;
    }

    /** getGrassColor(x, z) */
    public int m_47464_(double x, double z) {
        return 0;
    }
}
