// Stand-in for Minecraft's Rotation (the host): a quarter-turn count about the vertical axis.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE,
    CLOCKWISE_90,
    CLOCKWISE_180,
    COUNTERCLOCKWISE_90
}
