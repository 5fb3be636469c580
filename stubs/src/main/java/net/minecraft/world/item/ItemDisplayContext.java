// Stand-in for Minecraft's ItemDisplayContext (the host): only the members this mod calls.
package net.minecraft.world.item;

/**
 * No constants, unlike Minecraft's enum of display contexts.
 */
public enum ItemDisplayContext {
}
