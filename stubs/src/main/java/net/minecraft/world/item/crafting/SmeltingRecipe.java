// Stand-in for Minecraft's SmeltingRecipe (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.Container;

/** A furnace recipe: the game's own recipes are not loaded here, so none is made. */
public abstract class SmeltingRecipe implements Recipe<Container> {
}
