/*
 * Defines a fixed 3x3 crafting recipe that turns a ring of tagged items around the royal scepter
 * into one carpet loom block and hands the scepter back. The serializer builds each instance from
 * its id alone, so the pattern, the result and the leftovers are all hard-coded in matches,
 * m_7527_, assemble and getRemainingItems. The Container overloads at the bottom cast their
 * argument and forward to the CraftingContainer methods, which hold the logic.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.BlockRegistrar;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class CarpetLoomRecipe implements CraftingRecipe {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "carpet_loom_recipe");
    /**
     * Reading from JSON or from the network yields a recipe that carries only the id, and writing
     * puts nothing into the buffer, so both directions stay in step with no payload.
     */
    public static final RecipeSerializer<CarpetLoomRecipe> SERIALIZER = new RecipeSerializer<CarpetLoomRecipe>() {
        @NotNull
        public CarpetLoomRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new CarpetLoomRecipe(id);
        }

        public CarpetLoomRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new CarpetLoomRecipe(id);
        }

        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull CarpetLoomRecipe recipe) {
        }
    };
    private final ResourceLocation id;

    public CarpetLoomRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * The slot index is row times three plus column. The outer rows need the first tag, and the
     * middle row needs the second tag, then the scepter, then the second tag again. A grid with
     * the scepter in any slot but 4 fails.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Only a nine-slot container passes, so a smaller grid is rejected before any slot is
        // read; for example, a 2x2 grid with four slots returns false here.
        if (inv.m_6643_() != 9) {
            return false;
        }
        if (!inv.m_8020_(0).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        if (!inv.m_8020_(1).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        if (!inv.m_8020_(2).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        if (!inv.m_8020_(3).m_204117_(ItemTags.f_215867_)) {
            return false;
        }
        if (!this.isItem(inv.m_8020_(4), (Item)ItemRegistry.royal_scepter.get())) {
            return false;
        }
        if (!inv.m_8020_(5).m_204117_(ItemTags.f_215867_)) {
            return false;
        }
        if (!inv.m_8020_(6).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        if (!inv.m_8020_(7).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        if (!inv.m_8020_(8).m_204117_(ItemTags.f_13168_)) {
            return false;
        }
        return true;
    }

    /**
     * Requires a non-empty stack whose item is exactly the expected one; the count and any stored
     * data are not checked.
     */
    private boolean isItem(ItemStack stack, Item expected) {
        return !stack.m_41619_() && stack.m_41720_() == expected;
    }

    @NotNull
    public ItemStack assemble(@NotNull CraftingContainer inv, @NotNull RegistryAccess access) {
        // Each call builds a new stack of one carpet loom, so the grid contents never change the
        // output.
        return new ItemStack((ItemLike) BlockRegistrar.CARPET_LOOM.get());
    }

    /**
     * Both sides must be at least three, which agrees with the nine-slot check in matches.
     */
    public boolean m_8004_(int width, int height) {
        return width >= 3 && height >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess access) {
        // Gives the same item as assemble, for places that show the output without a grid.
        return new ItemStack((ItemLike) BlockRegistrar.CARPET_LOOM.get());
    }

    @NotNull
    public ResourceLocation m_6423_() {
        return this.id;
    }

    @NotNull
    public RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    @NotNull
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    @NotNull
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    @NotNull
    public NonNullList<Ingredient> m_7527_() {
        // Starts with nine empty ingredients and then fills them in the same slot order that
        // matches checks, so the displayed layout and the accepted layout agree.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_((int)9, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(1, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(2, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(3, Ingredient.m_204132_(ItemTags.f_215867_));
        ingredients.set(4, Ingredient.m_43929_((ItemLike[])new ItemLike[]{(ItemLike)ItemRegistry.royal_scepter.get()}));
        ingredients.set(5, Ingredient.m_204132_(ItemTags.f_215867_));
        ingredients.set(6, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(7, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(8, Ingredient.m_204132_(ItemTags.f_13168_));
        return ingredients;
    }

    @NotNull
    public String m_6076_() {
        return "carpet_loom_recipe";
    }

    public boolean m_5598_() {
        return true;
    }

    @NotNull
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Sized to the container so that index i lines up with slot i; every slot that does not
        // hold the scepter keeps the empty default.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_((int)container.m_6643_(), ItemStack.f_41583_);
        // The scepter is handed back instead of being consumed.
        for (int i = 0; i < container.m_6643_(); ++i) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41720_() != ItemRegistry.royal_scepter.get()) continue;
            // The whole stack is copied, count included, so the returned list does not share the
            // grid's stack object.
            remaining.set(i, stack.m_41777_());
        }
        return remaining;
    }

    @NotNull
    public NonNullList m_7457_(Container container) {
        // Casts without a check, so it expects a CraftingContainer; any other Container type
        // throws ClassCastException here, and the same holds for the two methods below.
        return getRemainingItems((CraftingContainer) container);
    }

    @NotNull
    public ItemStack m_5874_(@NotNull Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
