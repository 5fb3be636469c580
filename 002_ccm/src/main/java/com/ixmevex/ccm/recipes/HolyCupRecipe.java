/*
 * Defines a shaped crafting recipe with a fixed 3x3 item pattern whose result is one holy cup
 * item. The matches method reads the first nine container slots and compares each slot with one
 * exact item, while assemble and m_8043_ each build a new one-item result stack. The recipe keeps
 * no state except its id, so the serializer builds every instance from the id alone.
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

public class HolyCupRecipe implements CraftingRecipe {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "holy_cup");

    /**
     * Both readers ignore the JSON object and the buffer, because the pattern is fixed in code and
     * only the id differs between instances.
     */
    public static final RecipeSerializer<HolyCupRecipe> SERIALIZER = new RecipeSerializer<HolyCupRecipe>() {
        @Override
        public @NotNull HolyCupRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new HolyCupRecipe(id);
        }

        @Override
        public HolyCupRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new HolyCupRecipe(id);
        }

        // Writes nothing, which agrees with m_8005_ reading nothing from the buffer, so the two
        // sides stay in step.
        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull HolyCupRecipe recipe) {

        }
    };

    /**
     * Set once in the constructor and returned unchanged by m_6423_.
     */
    private final ResourceLocation id;

    public HolyCupRecipe(ResourceLocation id) {
        this.id = id;
    }

    @Override
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Rejects containers with fewer than nine slots before indices 0 to 8 are read, so a
        // smaller grid cannot cause an out-of-range slot read.
        if (inv.m_6643_() < 9) return false;

        // Slots are read row by row, so index 0 is top-left, 4 is the centre and 8 is
        // bottom-right; any slots past index 8 are never checked.
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            grid[i] = inv.m_8020_(i);
        }

        // Every slot must hold exactly its listed item, and an empty slot fails. For example, if
        // only slot 4 holds a different item, the chain stops there and returns false.
        return isItem(grid[0], Items.f_42415_) &&
                isItem(grid[1], Items.f_41912_) &&
                isItem(grid[2], Items.f_42415_) &&
                isItem(grid[3], Items.f_42616_) &&
                isItem(grid[4], Items.f_42415_) &&
                isItem(grid[5], Items.f_42616_) &&
                isItem(grid[6], Items.f_42616_) &&
                isItem(grid[7], Items.f_42616_) &&
                isItem(grid[8], Items.f_42616_);
    }

    /**
     * The emptiness test comes first, so an empty stack fails even if its item would compare equal
     * to the expected one.
     */
    private boolean isItem(ItemStack stack, Item expected) {
        return !stack.m_41619_() && stack.m_41720_() == expected;
    }

    @Override
    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.holy_cup_item.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts any grid of at least 3 by 3, which matches the nine-slot check in matches.
        return width >= 3 && height >= 3;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.holy_cup_item.get());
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
    public @NotNull CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public @NotNull NonNullList<Ingredient> m_7527_() {
        // After the first argument, the nine entries follow the same item order as slots 0 to 8 in
        // matches.
        return NonNullList.m_122783_(
                Ingredient.f_43901_,
                Ingredient.m_43929_(Items.f_42415_),
                Ingredient.m_43929_(Items.f_41912_),
                Ingredient.m_43929_(Items.f_42415_),
                Ingredient.m_43929_(Items.f_42616_),
                Ingredient.m_43929_(Items.f_42415_),
                Ingredient.m_43929_(Items.f_42616_),
                Ingredient.m_43929_(Items.f_42616_),
                Ingredient.m_43929_(Items.f_42616_),
                Ingredient.m_43929_(Items.f_42616_)
        );
    }

    @Override
    public @NotNull String m_6076_() {
        return "holy_cup";
    }

    @Override
    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        // The list has one entry for each container slot, and each entry holds the same
        // ItemStack.f_41583_ value.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);


        return remaining;
    }
}
