/*
 * Defines a fixed 3-by-3 crafting pattern that turns a wiki_book and two vanilla items in the top
 * row into one royal_sword stack, with the other six slots empty. matches checks each grid slot by
 * position, and m_7527_ lists the same layout as nine ingredients. getRemainingItems puts the
 * wiki_book back in its slot after crafting. The recipe holds no state beyond its id, so the
 * serializer rebuilds it from the id alone.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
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

public class RegalSwordRecipe implements CraftingRecipe {
    /**
     * Static key in the crafty_companions_mod namespace; m_6423_ returns the id given to the
     * constructor, which need not equal this constant.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "regal_sword_recipe");
    
    /**
     * Only the id is carried: the two methods that build a recipe ignore the JsonObject or buffer
     * and return a new instance, and the method that takes a recipe writes nothing to the buffer.
     */
    public static final RecipeSerializer<RegalSwordRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override @NotNull public RegalSwordRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) { return new RegalSwordRecipe(id); }
        @Override public RegalSwordRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) { return new RegalSwordRecipe(id); }
        @Override public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull RegalSwordRecipe recipe) {}
    };

    @NotNull
    @Override
    public String m_6076_() {
        return "regal_sword_recipe";
    }

    private final ResourceLocation id;
    /**
     * Stores the only per-instance value; two instances differ only by this id.
     */
    public RegalSwordRecipe(ResourceLocation id) { this.id = id; }

    /**
     * True only for a non-empty stack (m_41619_ false) whose m_41720_ is the very same Item object
     * as expected, since == compares references; the stack count is not checked.
     */
    private boolean isItem(ItemStack stack, Item expected) {
        return !stack.m_41619_() && stack.m_41720_() == expected;
    }

    @NotNull
    @Override
    public ItemStack assemble(@NotNull CraftingContainer inv, @NotNull RegistryAccess access) {
        // Ignores the grid contents and always returns a new single royal_sword stack; the grid is
        // not checked again here.
        return new ItemStack(ItemRegistry.royal_sword.get());
    }

    @Override
    public boolean m_8004_(int width, int height) { return width >= 3 && height >= 3; }

    @NotNull
    @Override
    public ItemStack m_8043_(@NotNull RegistryAccess access) { return new ItemStack(ItemRegistry.royal_sword.get()); }

    @NotNull
    @Override
    public ResourceLocation m_6423_() { return id; }

    @NotNull
    @Override
    public RecipeSerializer<?> m_7707_() { return SERIALIZER; }

    @NotNull
    @Override
    public RecipeType<?> m_6671_() { return RecipeType.f_44107_; }

    @NotNull
    @Override
    public CraftingBookCategory m_245232_() { return CraftingBookCategory.MISC; }

    @Override
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Only a container of exactly 9 slots can match, so indexes 0 to 8 below are in range; any
        // other size returns false before a slot is read.
        if (inv.m_6643_() != 9) return false;

        // Slots 0, 1 and 2 each need one specific item, and the checks run in that order, stopping
        // at the first mismatch.
        if (!isItem(inv.m_8020_(0), ItemRegistry.wiki_book.get())) return false;
        if (!isItem(inv.m_8020_(1), Items.f_42686_)) return false;
        if (!isItem(inv.m_8020_(2), Items.f_42430_)) return false;

        // Slots 3 through 8 must all be empty, so a single stray item, say in slot 5, fails the
        // whole match.
        if (!inv.m_8020_(3).m_41619_()) return false;
        if (!inv.m_8020_(4).m_41619_()) return false;
        if (!inv.m_8020_(5).m_41619_()) return false;
        if (!inv.m_8020_(6).m_41619_()) return false;
        if (!inv.m_8020_(7).m_41619_()) return false;
        if (!inv.m_8020_(8).m_41619_()) return false;

        return true;
    }

    @NotNull
    @Override
    public NonNullList<Ingredient> m_7527_() {
        // All nine entries start as Ingredient.f_43901_, then the first three are set in the same
        // order that matches checks them, and entries 3 to 8 keep the fill value.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(ItemRegistry.wiki_book.get()));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42686_));
        ingredients.set(2, Ingredient.m_43929_(Items.f_42430_));
        return ingredients;
    }

    @Override public boolean m_5598_() { return true; }

    @NotNull
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // The result has the container's size and is prefilled with ItemStack.f_41583_, which
        // every slot except a wiki_book slot keeps.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Every slot is tested, not only slot 0, and a wiki_book slot gets the m_41777_ result
            // of its own stack at the same index, so the book stays after crafting.
            if (stack.m_41720_() == ItemRegistry.wiki_book.get()) {
                remaining.set(i, stack.m_41777_());
            }
        }
        return remaining;
    }
}
