// Stand-in for Minecraft's BedPart (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
