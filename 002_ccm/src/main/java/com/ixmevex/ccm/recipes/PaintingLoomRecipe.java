/*
 * Defines a fixed crafting recipe for a nine-slot grid whose result is one stack of the
 * PAINTING_LOOM block's item. matches tests each slot index against a fixed rule, and m_7527_
 * lists the same nine rules index for index, so the two must be changed together.
 * getRemainingItems decides what is left in each slot after crafting. The three Container-typed
 * methods at the end cast to CraftingContainer and forward to matches, assemble and
 * getRemainingItems. SERIALIZER builds a recipe from its id alone.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class PaintingLoomRecipe implements CraftingRecipe {
    /**
     * m_6423_ returns the id passed to the constructor, not this constant, so recipes built by
     * SERIALIZER carry whatever recipeId they were read with.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "painting_loom_recipe");
    
    /**
     * Stateless: both read methods ignore their JSON or buffer, and the write method writes
     * nothing. This stays consistent only because the recipe holds no field besides its id.
     */
    public static final RecipeSerializer<PaintingLoomRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        @NotNull
        public PaintingLoomRecipe m_6729_(@NotNull ResourceLocation recipeId, @NotNull JsonObject json) {
            return new PaintingLoomRecipe(recipeId);
        }
        
        @Override
        public PaintingLoomRecipe m_8005_(@NotNull ResourceLocation recipeId, @NotNull FriendlyByteBuf buffer) {
            return new PaintingLoomRecipe(recipeId);
        }
        
        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buffer, @NotNull PaintingLoomRecipe recipe) {
        }
    };
    
    private final ResourceLocation id;
    
    public PaintingLoomRecipe(ResourceLocation id) {
        this.id = id;
    }
    
    public boolean matches(CraftingContainer inv, @NotNull Level level) {
        // The fixed indices 0-8 below only fit a grid of exactly nine slots, so any other size,
        // such as a four-slot 2x2 grid, is rejected before any slot is read.
        if (inv.m_6643_() != 9) return false;
        
        // Slots 0-2 and 6-8 must each hold an item in the ItemTags.f_13168_ tag. Slots 3 and 5
        // must be exactly Items.f_42487_, and slot 4 must be the scepter. The first failing check
        // returns false.
        if (!inv.m_8020_(0).m_204117_(ItemTags.f_13168_)) return false;
        if (!inv.m_8020_(1).m_204117_(ItemTags.f_13168_)) return false;
        if (!inv.m_8020_(2).m_204117_(ItemTags.f_13168_)) return false;
        if (!isItem(inv.m_8020_(3), Items.f_42487_)) return false;
        if (!isItem(inv.m_8020_(4), ItemRegistry.royal_scepter.get())) return false;
        if (!isItem(inv.m_8020_(5), Items.f_42487_)) return false;
        if (!inv.m_8020_(6).m_204117_(ItemTags.f_13168_)) return false;
        if (!inv.m_8020_(7).m_204117_(ItemTags.f_13168_)) return false;
        if (!inv.m_8020_(8).m_204117_(ItemTags.f_13168_)) return false;
        
        return true;
    }
    
    /**
     * The empty check comes first, so an empty stack never matches, whatever item m_41720_ reports
     * for it.
     */
    private boolean isItem(ItemStack stack, Item item) {
        return !stack.m_41619_() && stack.m_41720_() == item;
    }
    
    @NotNull
    public ItemStack assemble(@NotNull CraftingContainer inventory, @NotNull RegistryAccess registryAccess) {
        // The grid contents do not affect the result: every match yields the same single stack
        // that m_8043_ reports.
        return new ItemStack(BlockRegistrar.PAINTING_LOOM.get());
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        // Any grid at least 3 wide and 3 tall passes here. The exact nine-slot rule is left to
        // matches.
        return pWidth >= 3 && pHeight >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
        return new ItemStack(BlockRegistrar.PAINTING_LOOM.get());
    }
    
    @Override
    @NotNull
    public ResourceLocation m_6423_() {
        return id;
    }
    
    @Override
    @NotNull
    public RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }
    
    @Override
    @NotNull
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }
    
    @Override
    @NotNull
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }
    
    @Override
    @NotNull
    public NonNullList<Ingredient> m_7527_() {
        // Every index from 0 to 8 is overwritten below, so the fill value never reaches the
        // returned list.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        
        ingredients.set(0, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(1, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(2, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(3, Ingredient.m_43929_(Items.f_42487_));
        ingredients.set(4, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        ingredients.set(5, Ingredient.m_43929_(Items.f_42487_));
        ingredients.set(6, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(7, Ingredient.m_204132_(ItemTags.f_13168_));
        ingredients.set(8, Ingredient.m_204132_(ItemTags.f_13168_));
        
        return ingredients;
    }
    
    @Override
    @NotNull
    public String m_6076_() {
        return "painting_loom_recipe";
    }
    
    @Override
    public boolean m_5598_() {
        return true;
    }
    
    // The scepter is handed back to the player after crafting
    @NotNull
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer pContainer) {
        // Every slot starts as ItemStack.f_41583_. Only slots whose item is the scepter get
        // m_41777_ of their stack. For a grid accepted by matches, that leaves index 4 as the
        // single non-default entry.
        NonNullList<ItemStack> items = NonNullList.m_122780_(pContainer.m_6643_(), ItemStack.f_41583_);
        
        for (int i = 0; i < pContainer.m_6643_(); i++) {
            ItemStack stackInSlot = pContainer.m_8020_(i);
            // This compares the item only, with no empty check as in isItem. The list length and
            // the loop bound both come from m_6643_, so any container size is handled.
            if (stackInSlot.m_41720_() == ItemRegistry.royal_scepter.get()) {
                items.set(i, stackInSlot.m_41777_());
            }
        }
        
        return items;
    }

    @NotNull
    public NonNullList m_7457_(Container container) {
        // The cast requires a CraftingContainer; passing any other Container type throws
        // ClassCastException. The same holds for the two methods below.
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
