/*
 * Defines a fixed-layout crafting recipe that turns five specific items at grid indices 0 to 4,
 * the last being royal_scepter, into one food_order_scroll. matches checks each index in turn,
 * while assemble and m_8043_ both build a fresh food_order_scroll regardless of the grid.
 * getRemainingItems hands back every royal_scepter stack. The serializer carries only the id, and
 * the Container-typed methods cast and delegate as in DuplicateScrollRecipe.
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

public class FoodOrderScrollRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "food_order_scroll_recipe");

    /**
     * Reading from JSON or a buffer uses the id only and writing emits nothing, so the layout
     * lives entirely in matches and m_7527_.
     */
    public static final RecipeSerializer<FoodOrderScrollRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public @NotNull FoodOrderScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new FoodOrderScrollRecipe(id);
        }

        @Override
        public FoodOrderScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new FoodOrderScrollRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull FoodOrderScrollRecipe recipe) {
        }
    };

    private final ResourceLocation id;

    public FoodOrderScrollRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Fails unless m_6643_() is exactly 9, then requires the exact item at each index 0 to 4 and
     * nothing at 5 to 8, so position matters. Example: the same five items placed at indices 1 to
     * 5 fail at index 0, and an extra item at index 7 fails that slot's check.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Prüfe, ob das Rezept auf einem Workbench genutzt wird
        if (inv.m_6643_() != 9) return false;

        if (!isItem(inv.m_8020_(0), Items.f_42618_)) return false;
        if (!isItem(inv.m_8020_(1), Items.f_42502_)) return false;
        if (!isItem(inv.m_8020_(2), Items.f_42784_)) return false;
        if (!isItem(inv.m_8020_(3), Items.f_42516_)) return false;
        if (!isItem(inv.m_8020_(4), ItemRegistry.royal_scepter.get())) return false;
        if (!inv.m_8020_(5).m_41619_()) return false;
        if (!inv.m_8020_(6).m_41619_()) return false;
        if (!inv.m_8020_(7).m_41619_()) return false;
        if (!inv.m_8020_(8).m_41619_()) return false;

        return true;
    }

    private boolean isItem(ItemStack stack, Item expected) {
        // m_41619_ is tested first, so such a stack fails whatever m_41720_ would report.
        return !stack.m_41619_() && stack.m_41720_() == expected;
    }

    /**
     * Ignores the grid and returns a new stack on every call, so it relies on matches having
     * passed first.
     */
    public @NotNull ItemStack assemble(@NotNull CraftingContainer inv, @NotNull RegistryAccess access) {
        // Ergebnis: FoodOrderScroll Item
        return new ItemStack(ItemRegistry.food_order_scroll.get());
    }

    public boolean m_8004_(int width, int height) {
        // Both dimensions must be at least 3 to give matches its nine slots; 2x3 is rejected even
        // though it also has six cells.
        return width >= 3 && height >= 3;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.food_order_scroll.get());
    }

    public @NotNull ResourceLocation m_6423_() {
        return id;
    }

    public @NotNull RecipeSerializer<?> m_7707_() {
        return SERIALIZER;
    }

    public @NotNull RecipeType<?> m_6671_() {
        return RecipeType.f_44107_;
    }

    public CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public @NotNull NonNullList<Ingredient> m_7527_() {
        // Starts with nine Ingredient.f_43901_ entries and replaces the first five to mirror the
        // indices matches checks. Indices 5 to 8 keep the fill value, matching the four slots that
        // must hold nothing.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(Items.f_42618_));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42502_));
        ingredients.set(2, Ingredient.m_43929_(Items.f_42784_));

        ingredients.set(3, Ingredient.m_43929_(Items.f_42516_));
        ingredients.set(4, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));

        return ingredients;
    }

    public @NotNull String m_6076_() {
        return "food_order_scroll";
    }

    public boolean m_5598_() {
        return true;
    }

    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Nur das Zepter bleibt im Grid erhalten
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);

        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Slots holding nothing are compared too and simply don't equal royal_scepter. The
            // scepter slot gets a full copy of its stack rather than one item, and every other
            // slot stays f_41583_.
            if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                remaining.set(i, stack.m_41777_());
            }
        }

        return remaining;
    }

    public @NotNull NonNullList m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
    }

    /**
     * These overloads cast to CraftingContainer, so passing any other Container throws
     * ClassCastException.
     */
    public @NotNull ItemStack m_5874_(@NotNull Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
