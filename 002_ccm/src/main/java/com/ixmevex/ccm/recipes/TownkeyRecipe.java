/*
 * Defines a fixed nine-slot crafting recipe whose result is the town key item from ItemRegistry.
 * The shared SERIALIZER builds each instance from its id alone, ignoring the JSON and buffer
 * contents and writing nothing, so every instance behaves the same. matches checks each grid slot
 * in order against a hard-coded layout, and m_7527_ lists that same layout as ingredients.
 * getRemainingItems hands back the scepter while other slots come back empty. The Container-typed
 * methods at the end cast their argument to CraftingContainer and forward to the grid versions, so
 * they expect a crafting grid.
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

public class TownkeyRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "town_key_recipe");

    /**
     * Both read methods discard their input and m_6178_ writes nothing, so the two sides stay in
     * step: a receiving side rebuilds the recipe purely from the id it is given.
     */
    public static final RecipeSerializer<TownkeyRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        @NotNull
        public TownkeyRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new TownkeyRecipe(id);
        }

        @Override
        public TownkeyRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new TownkeyRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull TownkeyRecipe recipe) {

        }
    };

    private final ResourceLocation id;

    public TownkeyRecipe(ResourceLocation id) {
        this.id = id;
    }

    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Only a grid whose m_6643_ reports exactly 9 slots can match, and the indices below are
        // read as a 3x3 layout row by row; any other size is rejected before a slot is read.
        if (inv.m_6643_() != 9) return false;

        // Slot 0: Royal Scepter
        if (!isItem(inv.m_8020_(0), ItemRegistry.royal_scepter.get())) return false;

        // Slots 1, 2, 3, 5, 6 and 7 each need Items.f_42415_, while the centre slot 4 needs
        // Items.f_41913_; the first mismatch returns false without checking later slots.
        if (!isItem(inv.m_8020_(1), Items.f_42415_)) return false;

        if (!isItem(inv.m_8020_(2), Items.f_42415_)) return false;

        if (!isItem(inv.m_8020_(3), Items.f_42415_)) return false;

        if (!isItem(inv.m_8020_(4), Items.f_41913_)) return false;

        if (!isItem(inv.m_8020_(5), Items.f_42415_)) return false;

        if (!isItem(inv.m_8020_(6), Items.f_42415_)) return false;

        if (!isItem(inv.m_8020_(7), Items.f_42415_)) return false;

        // Slot 8: Must be empty
        if (!inv.m_8020_(8).m_41619_()) return false;

        return true;
    }

    /**
     * An empty stack never counts as the expected item, so an empty slot fails every check except
     * the slot-8 test, which demands emptiness.
     */
    private boolean isItem(ItemStack stack, Item expectedItem) {
        return !stack.m_41619_() && stack.m_41720_() == expectedItem;
    }

    @NotNull
    public ItemStack assemble(@NotNull CraftingContainer inv, @NotNull RegistryAccess access) {
        // Always returns a plain Town Key
        return new ItemStack(ItemRegistry.town_key.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Accepts only grids at least 3 by 3, in line with the nine-slot check in matches.
        return width >= 3 && height >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess access) {
        // Gives the same fresh town key as assemble, built without looking at any grid.
        return new ItemStack(ItemRegistry.town_key.get());
    }

    @Override
    @NotNull
    public ResourceLocation m_6423_() {
        return this.id;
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
        // Starts as nine empty ingredients and overwrites slots 0-7 in the same order matches
        // checks them; slot 8 is set empty again explicitly to mirror the required empty corner.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(9, Ingredient.f_43901_);

        // Row 1
        ingredients.set(0, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42415_));
        ingredients.set(2, Ingredient.m_43929_(Items.f_42415_));

        // Row 2
        ingredients.set(3, Ingredient.m_43929_(Items.f_42415_));
        ingredients.set(4, Ingredient.m_43929_(Items.f_41913_));
        ingredients.set(5, Ingredient.m_43929_(Items.f_42415_));

        // Row 3
        ingredients.set(6, Ingredient.m_43929_(Items.f_42415_));
        ingredients.set(7,  Ingredient.m_43929_(Items.f_42415_));
        ingredients.set(8, Ingredient.f_43901_);

        return ingredients;
    }

    @Override
    @NotNull
    public String m_6076_() {
        return "town_key_recipe";
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    @NotNull
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Every slot defaults to ItemStack.f_41583_, and only slots holding the scepter are
        // overwritten with m_41777_ of that stack; for a matched grid, slot 0 gets the scepter and
        // slots 1-8 get the default.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);

        // The loop covers every slot, not only slot 0, so a scepter in any slot is handed back in
        // that same slot.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);

            // Return the scepter intact
            if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                remaining.set(i, stack.m_41777_());
            }
            // Other items are consumed normally
        }

        return remaining;
    }

    // Container-typed entry points delegating to the crafting-grid versions
    @NotNull
    public NonNullList m_7457_(Container container) {
        // The cast throws ClassCastException if a container that is not a CraftingContainer is
        // passed; the two methods below behave the same way.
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
