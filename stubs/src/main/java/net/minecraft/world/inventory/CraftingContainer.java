// Stand-in for Minecraft's CraftingContainer (the host): only the members this mod calls.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

/** The grid a crafting recipe is matched against. */
public interface CraftingContainer extends Container {
}
