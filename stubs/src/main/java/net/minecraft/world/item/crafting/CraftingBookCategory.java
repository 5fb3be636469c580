// Stand-in for Minecraft's CraftingBookCategory (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    MISC
}
