// Stand-in for Minecraft's Fluids (the host): only the members this mod calls.
package net.minecraft.world.level.material;

public class Fluids {
    /** WATER */
    public static final Fluid f_76193_ = new Fluid("water");
}
