// Stand-in for Minecraft's Abilities (the host): only the members this mod calls.
package net.minecraft.world.entity.player;

public class Abilities {
    /** instabuild (creative: items are not used up) */
    public boolean f_35937_;
}
