// Stand-in for Minecraft's RecipeManager (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/** The loaded recipes (none until the server's data loads them). */
public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    /** getRecipes() */
    public Collection<Recipe<?>> m_44051_() { return recipes; }

    /** replaceRecipes(recipes): what the data load read */
    public void m_44024_(Iterable<Recipe<?>> loaded) {
        recipes.clear();
        loaded.forEach(recipes::add);
    }

    /** getRecipeFor(type, container, level): the first loaded recipe of the type that matches the container */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : recipes) {
            if (recipe.m_6671_() == type && recipe.m_5818_(container, level)) return Optional.of((T) recipe);
        }
        return Optional.empty();
    }
}
