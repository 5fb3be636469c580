/*
 * Defines a fixed-shape crafting recipe that checks a nine-slot grid slot by slot and yields one
 * lordhall scroll. The serializer ignores JSON and buffer contents and rebuilds the recipe from
 * its id alone, so the whole pattern lives in code. The Container-typed methods near the end cast
 * their argument and delegate to matches, assemble and getRemainingItems. When crafting finishes,
 * the scepter stack is copied back into its slot and every other slot gets an empty remainder.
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

public class LordhallScrollRecipe implements CraftingRecipe {
    public static final ResourceLocation ID = new ResourceLocation("crafty_companions_mod", "lordhall_scroll");
    /**
     * Stateless: both read methods return a new recipe holding only the id, and the write method
     * sends nothing, so reading from a buffer consumes no bytes.
     */
    public static final RecipeSerializer<LordhallScrollRecipe> SERIALIZER = new RecipeSerializer<LordhallScrollRecipe>() {
        @Override
        public @NotNull LordhallScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new LordhallScrollRecipe(id);
        }

        @Override
        public LordhallScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new LordhallScrollRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull LordhallScrollRecipe recipe) {
        }
    };
    /**
     * Set once in the constructor and returned by m_6423_.
     */
    private final ResourceLocation id;

    public LordhallScrollRecipe(ResourceLocation id) {
        this.id = id;
    }

    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Any container whose slot count is not exactly nine is rejected before any slot is read,
        // so a smaller grid never matches.
        if (inv.m_6643_() != 9) return false;

        // Slot pattern, row by row; the royal scepter sits in the centre:
        // A B A
        // A S A
        // A A A

        if (!isItem(inv.m_8020_(0), Items.f_41912_)) return false;
        // Checks return at the first mismatch, and an empty slot fails as well because isItem
        // rejects empty stacks.
        if (!isItem(inv.m_8020_(1), Items.f_42616_)) return false;
        if (!isItem(inv.m_8020_(2), Items.f_41912_)) return false;

        if (!isItem(inv.m_8020_(3), Items.f_41912_)) return false;
        if (!isItem(inv.m_8020_(4), ItemRegistry.royal_scepter.get())) return false;
        if (!isItem(inv.m_8020_(5), Items.f_41912_)) return false;

        if (!isItem(inv.m_8020_(6), Items.f_41912_)) return false;
        if (!isItem(inv.m_8020_(7), Items.f_41912_)) return false;
        if (!isItem(inv.m_8020_(8), Items.f_41912_)) return false;

        return true;
    }

    private boolean isItem(ItemStack stack, Item item) {
        // The emptiness test comes first so an empty slot never counts as a match; items are
        // compared by identity.
        return !stack.m_41619_() && stack.m_41720_() == item;
    }

    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess registryAccess) {
        // A fresh one-item stack is built on each call regardless of stack sizes in the grid.
        return new ItemStack(ItemRegistry.lordhall_scroll.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // All nine slots are used, so any grid narrower or shorter than three is refused.
        return width >= 3 && height >= 3;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
        // Returns the same item and count as assemble.
        return new ItemStack(ItemRegistry.lordhall_scroll.get());
    }

    @Override
    public @NotNull ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public @NotNull RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    @Override
    public @NotNull RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    @Override
    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public @NotNull NonNullList<Ingredient> m_7527_() {
        // Nine copies of Ingredient.f_43901_ are created and then all overwritten; index i mirrors
        // slot i in matches, so index 4 is the scepter.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42616_));
        ingredients.set(2, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(3, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(4, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        ingredients.set(5, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(6, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(7, Ingredient.m_43929_(Items.f_41912_));
        ingredients.set(8, Ingredient.m_43929_(Items.f_41912_));
        return ingredients;
    }

    @Override
    public @NotNull String m_6076_() {
        return "lord_hall_scroll";
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // One entry per container slot, each defaulting to ItemStack.f_41583_.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);

        // The scepter is kept, everything else is consumed
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Decided by item type, not position: a scepter in slot 4 gets its copy from m_41777_
            // written back at index 4.
            if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                remaining.set(i, stack.m_41777_());
            }
        }
        return remaining;
    }

    public @NotNull NonNullList m_7457_(Container container) {
        // The cast throws ClassCastException if the container is not a CraftingContainer; the same
        // holds for the two methods below.
        return getRemainingItems((CraftingContainer) container);
    }

    public @NotNull ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
