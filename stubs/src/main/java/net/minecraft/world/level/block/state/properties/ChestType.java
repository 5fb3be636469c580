// Stand-in for Minecraft's ChestType (the host): only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
