// Stand-in for Minecraft's Difficulty (the host): only the members this mod calls.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL
}
