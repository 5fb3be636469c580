/*
 * Defines a fixed 3-by-3 crafting pattern that yields one sapling_order_scroll stack. The pattern
 * needs a royal_scepter top-left, one vanilla item to its right and again at bottom-centre,
 * another vanilla item in the centre, and every other slot empty. matches checks the grid slot by
 * slot, and m_7527_ lists the same pattern as nine ingredients. getRemainingItems leaves the
 * royal_scepter in its slot. The only state is the id, which the serializer recreates without
 * reading any data.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class SaplingOrderRecipe implements CraftingRecipe {
    /**
     * Static key in the crafty_companions_mod namespace; m_6423_ returns the constructor's id, not
     * this constant.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "sapling_order_recipe");
    
    /**
     * Stores the id returned by m_6423_, the only per-instance value.
     */
    public SaplingOrderRecipe(ResourceLocation id) { this.id = id; }

    @Override
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Exactly 9 slots are required, so indexes 0 to 8 are in range; any other container size
        // fails at once.
        if (inv.m_6643_() != 9) return false;

        // Top Row
        if (!isItem(inv.m_8020_(0), ItemRegistry.royal_scepter.get())) return false; // Royal Scepter
        // Slot 1 and slot 7 need the same item, Items.f_42398_, while the centre slot 4 needs
        // Items.f_41862_.
        if (!isItem(inv.m_8020_(1), Items.f_42398_)) return false;

        // Slots 2, 3, 5, 6 and 8 must be empty, so one extra item in any of them makes the match
        // fail even when slots 0, 1, 4 and 7 are correct.
        if (!inv.m_8020_(2).m_41619_()) return false;

        // Middle Row
        if (!inv.m_8020_(3).m_41619_()) return false;
        if (!isItem(inv.m_8020_(4), Items.f_41862_)) return false;

        if (!inv.m_8020_(5).m_41619_()) return false;

        // Bottom Row
        if (!inv.m_8020_(6).m_41619_()) return false;
        if (!isItem(inv.m_8020_(7), Items.f_42398_)) return false;
        if (!inv.m_8020_(8).m_41619_()) return false;

        return true;
    }

    /**
     * True only for a non-empty stack whose m_41720_ is the same Item reference as item; the count
     * is ignored.
     */
    private boolean isItem(ItemStack stack, net.minecraft.world.item.Item item) {
        return !stack.m_41619_() && stack.m_41720_() == item;
    }

    @NotNull
    @Override
    public ItemStack assemble(@NotNull CraftingContainer inv, @NotNull net.minecraft.core.RegistryAccess access) {
        // Returns a new single sapling_order_scroll stack whatever the grid holds; the pattern is
        // not checked again here.
        return new ItemStack(ItemRegistry.sapling_order_scroll.get());
    }

    @Override
    public boolean m_8004_(int width, int height) { return width >= 3 && height >= 3; }

    @NotNull
    @Override
    public ItemStack m_8043_(@NotNull net.minecraft.core.RegistryAccess access) { return new ItemStack(ItemRegistry.sapling_order_scroll.get()); }

    @NotNull
    @Override
    public ResourceLocation m_6423_() { return id; }

    @NotNull
    @Override
    public net.minecraft.world.item.crafting.RecipeSerializer<?> m_7707_() { return SERIALIZER; }

    @NotNull
    @Override
    public net.minecraft.world.item.crafting.RecipeType<?> m_6671_() { return net.minecraft.world.item.crafting.RecipeType.f_44107_; }

    @NotNull
    @Override
    public net.minecraft.world.item.crafting.CraftingBookCategory m_245232_() { return net.minecraft.world.item.crafting.CraftingBookCategory.MISC; }

    @NotNull
    @Override
    public net.minecraft.core.NonNullList<Ingredient> m_7527_() {
        // All nine entries start as Ingredient.f_43901_, and slots 0, 1, 4 and 7 are then given
        // single-item ingredients in the index order that matches uses.
        net.minecraft.core.NonNullList<Ingredient> ingredients = net.minecraft.core.NonNullList.m_122780_(9, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42398_));
        ingredients.set(2, Ingredient.f_43901_);
        ingredients.set(3, Ingredient.f_43901_);
        ingredients.set(4, Ingredient.m_43929_(Items.f_41862_));
        ingredients.set(5, Ingredient.f_43901_);
        ingredients.set(6, Ingredient.f_43901_);
        ingredients.set(7, Ingredient.m_43929_(Items.f_42398_));
        ingredients.set(8, Ingredient.f_43901_);
        return ingredients;
    }

    @NotNull
    @Override
    public String m_6076_() { return "sapling_order_recipe"; }

    @Override
    public boolean m_5598_() { return true; }

    private final ResourceLocation id;

    /**
     * Both methods that build a recipe return a new instance from the id alone, ignoring the JSON
     * or buffer contents, and the method that takes a recipe writes nothing.
     */
    public static final RecipeSerializer<SaplingOrderRecipe> SERIALIZER = new RecipeSerializer<>() {
        @NotNull
        @Override
        public SaplingOrderRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new SaplingOrderRecipe(id);
        }

        @Override
        public SaplingOrderRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new SaplingOrderRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull SaplingOrderRecipe recipe) {}
    };

    @NotNull
    @Override
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // The result has the container's size and is prefilled with ItemStack.f_41583_, which
        // every slot except a royal_scepter slot keeps.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // Every slot is tested, and any royal_scepter slot gets the m_41777_ result of its
            // stack at the same index, so the scepter stays in the grid after crafting.
            if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                remaining.set(i, stack.m_41777_());
            }
        }
        return remaining;
    }
}
