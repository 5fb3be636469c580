// Stand-in for Minecraft's RecipeManager (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The loaded recipes (none unless added to the collection). */
public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    /** getRecipes() */
    public Collection<Recipe<?>> m_44051_() { return recipes; }
}
