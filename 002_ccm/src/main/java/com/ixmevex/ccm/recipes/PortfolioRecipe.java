/*
 * Defines a fixed crafting recipe that turns the scepter and two vanilla items, with all other
 * slots empty, into one portfolio item. matches checks all nine slot indices of the grid, and
 * m_7527_ lists the same three filled positions. After crafting, getRemainingItems leaves the
 * scepter in its slot. The Container-typed methods at the end cast to CraftingContainer and
 * forward to the typed versions. SERIALIZER carries nothing but the recipe id.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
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

public class PortfolioRecipe implements CraftingRecipe {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "portfolio_recipe");
    
    /**
     * Both read methods ignore their input and the write method writes nothing, which works
     * because the id is the recipe's only state.
     */
    public static final RecipeSerializer<PortfolioRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        @NotNull
        public PortfolioRecipe m_6729_(@NotNull ResourceLocation recipeId, @NotNull JsonObject json) {
            return new PortfolioRecipe(recipeId);
        }
        
        @Override
        public PortfolioRecipe m_8005_(@NotNull ResourceLocation recipeId, @NotNull FriendlyByteBuf buffer) {
            return new PortfolioRecipe(recipeId);
        }
        
        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buffer, @NotNull PortfolioRecipe recipe) {
        }
    };
    
    private final ResourceLocation id;
    
    public PortfolioRecipe(ResourceLocation id) {
        this.id = id;
    }
    
    public boolean matches(CraftingContainer inv, @NotNull Level level) {
        // Example: the only accepted layout is the scepter in slot 0, Items.f_42517_ in slot 1 and
        // Items.f_42516_ in slot 4, with slots 2, 3 and 5-8 empty. Moving the same items to other
        // slots fails, because each check is tied to a fixed index.
        if (inv.m_6643_() != 9) return false;
        
        if (!isItem(inv.m_8020_(0), ItemRegistry.royal_scepter.get())) return false;
        if (!isItem(inv.m_8020_(1), Items.f_42517_)) return false;
        // Slots 2 and 3 lie between the required items, so an extra item there rejects the grid
        // just as it does in slots 5-8.
        if (!inv.m_8020_(2).m_41619_()) return false;
        if (!inv.m_8020_(3).m_41619_()) return false;
        if (!isItem(inv.m_8020_(4), Items.f_42516_)) return false;
        
        // Restliche Slots müssen leer sein
        if (!inv.m_8020_(5).m_41619_()) return false;
        if (!inv.m_8020_(6).m_41619_()) return false;
        if (!inv.m_8020_(7).m_41619_()) return false;
        if (!inv.m_8020_(8).m_41619_()) return false;
        
        return true;
    }
    
    private boolean isItem(ItemStack stack, Item item) {
        // The empty check comes first, so an empty stack never matches, whatever item m_41720_
        // reports for it.
        return !stack.m_41619_() && stack.m_41720_() == item;
    }
    
    @NotNull
    public ItemStack assemble(@NotNull CraftingContainer inventory, @NotNull RegistryAccess registryAccess) {
        // The result does not depend on the grid contents and equals the stack m_8043_ returns.
        return new ItemStack(ItemRegistry.portfolio_item.get());
    }

    @Override
    public boolean m_8004_(int pWidth, int pHeight) {
        // Grids 3 by 3 or larger pass here, while matches still demands exactly nine slots.
        return pWidth >= 3 && pHeight >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
        return new ItemStack(ItemRegistry.portfolio_item.get());
    }
    
    @Override
    @NotNull
    public ResourceLocation m_6423_() {
        return id;
    }
    
    @Override
    @NotNull
    public RecipeSerializer<?> m_7707_() {  // getSerializer()
        return SERIALIZER;
    }
    
    @Override
    @NotNull
    public RecipeType<?> m_6671_() {  // getType()
        return RecipeType.f_44107_;
    }
    
    @Override
    @NotNull
    public CraftingBookCategory m_245232_() {  // category()
        return CraftingBookCategory.MISC;
    }
    
    @Override
    @NotNull
    public NonNullList<Ingredient> m_7527_() {  // getIngredients()
        // Indices 2, 3 and 5-8 keep the fill value Ingredient.f_43901_, in the positions where
        // matches requires an empty slot.
        NonNullList<Ingredient> list = NonNullList.m_122780_(9, Ingredient.f_43901_);
        
        list.set(0, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        list.set(1, Ingredient.m_43929_(Items.f_42517_));
        // Slots 2 und 3 bleiben leer
        list.set(4, Ingredient.m_43929_(Items.f_42516_));
        // Restliche Slots bleiben leer
        
        return list;
    }
    
    @Override
    @NotNull
    public String m_6076_() {  // getGroup()
        return "portfolio_recipe";
    }
    
    @Override
    public boolean m_5598_() {
        return true;
    }
    
    // Remaining Items Methode
    @NotNull
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer pContainer) {
        // For an accepted grid, only index 0 holds the scepter. The returned list therefore has
        // m_41777_ of that stack at 0 and ItemStack.f_41583_ at the other eight indices.
        NonNullList<ItemStack> items = NonNullList.m_122780_(pContainer.m_6643_(), ItemStack.f_41583_);
        
        for (int i = 0; i < pContainer.m_6643_(); i++) {
            ItemStack stackInSlot = pContainer.m_8020_(i);
            // No empty check is made here, unlike isItem. The loop runs over m_6643_ slots, so it
            // does not depend on the nine-slot rule in matches.
            if (stackInSlot.m_41720_() == ItemRegistry.royal_scepter.get()) {
                items.set(i, stackInSlot.m_41777_());
            }
        }
        
        return items;
    }

    @NotNull
    public NonNullList m_7457_(Container container) {
        // The cast requires a CraftingContainer, and the two forwarding methods below cast the
        // same way. Any other Container type throws ClassCastException.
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
