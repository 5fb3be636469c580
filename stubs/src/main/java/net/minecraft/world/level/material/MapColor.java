// Stand-in for Minecraft's MapColor (the host): only the members this mod calls.
package net.minecraft.world.level.material;

public class MapColor {
    /** NONE */
    public static final MapColor f_283808_ = new MapColor(0);
    /** WOOD */
    public static final MapColor f_283825_ = new MapColor(9402184);
    /** COLOR_BLUE */
    public static final MapColor f_283743_ = new MapColor(3361970);
    /** COLOR_GREEN */
    public static final MapColor f_283784_ = new MapColor(6717235);
    /** COLOR_RED */
    public static final MapColor f_283913_ = new MapColor(10040115);

    /** col */
    public final int f_283871_;

    private MapColor(int col) {
        this.f_283871_ = col;
    }
}
