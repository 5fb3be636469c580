// Stand-in for Minecraft's TooltipFlag (the host): only the members this mod calls.
package net.minecraft.world.item;

public interface TooltipFlag {
}
