// Stand-in for Minecraft's Recipe (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A recipe over a container C. The mod writes matches/assemble/getRemainingItems under their
 * readable names and, in most recipes, again under the SRG names with a plain Container;
 * the SRG forms default to the readable ones.
 */
public interface Recipe<C extends Container> {
    /** matches(container, level) */
    boolean matches(C container, Level level);

    /** assemble(container, registryAccess) */
    ItemStack assemble(C container, RegistryAccess registryAccess);

    /** getRemainingItems(container): what stays in the grid after crafting; nothing by default */
    default NonNullList<ItemStack> getRemainingItems(C container) {
        return NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
    }

    /** matches(container, level), SRG form */
    @SuppressWarnings("unchecked")
    default boolean m_5818_(Container container, Level level) { return matches((C) container, level); }

    /** assemble(container, registryAccess), SRG form */
    @SuppressWarnings("unchecked")
    default ItemStack m_5874_(Container container, RegistryAccess registryAccess) { return assemble((C) container, registryAccess); }

    /** getRemainingItems(container), SRG form */
    @SuppressWarnings("unchecked")
    default NonNullList<ItemStack> m_7457_(Container container) { return getRemainingItems((C) container); }

    /** canCraftInDimensions(width, height) */
    boolean m_8004_(int width, int height);

    /** getResultItem(registryAccess) */
    ItemStack m_8043_(RegistryAccess registryAccess);

    /** getId() */
    ResourceLocation m_6423_();

    /** getSerializer() */
    RecipeSerializer<?> m_7707_();

    /** getType() */
    RecipeType<?> m_6671_();

    /** getIngredients() */
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122779_(); }

    /** isSpecial() */
    default boolean m_5598_() { return false; }

    /** getGroup() */
    default String m_6076_() { return ""; }
}
