// Stand-in for Minecraft's CraftingRecipe (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    /** category() */
    CraftingBookCategory m_245232_();
}
