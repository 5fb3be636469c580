/*
 * Defines a shapeless crafting recipe that yields one tournament invite letter. The serializer
 * builds it from the id alone. matches scans every slot once, counting gold and allowing exactly
 * one paper and one scepter, and rejects any other item. After crafting, getRemainingItems puts
 * the scepter back into its slot, so only the gold and paper are used up. The Container overloads
 * cast their argument and forward to the CraftingContainer methods.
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

public class TournamentLetterRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = new ResourceLocation("crafty_companions_mod", "tournament_scroll");
    /**
     * The read methods ignore their JSON and buffer input and the write method writes nothing, so
     * the recipe is fully defined by this class.
     */
    public static final RecipeSerializer<TournamentLetterRecipe> SERIALIZER = new RecipeSerializer<TournamentLetterRecipe>() {
        @Override
        public @NotNull TournamentLetterRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new TournamentLetterRecipe(id);
        }

        @Override
        public TournamentLetterRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new TournamentLetterRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull TournamentLetterRecipe recipe) {
        }
    };

    private final ResourceLocation id;

    public TournamentLetterRecipe(ResourceLocation id) {
        this.id = id;
    }

    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Counts slots, not items: two slots each holding a large stack of gold give goldCount 2
        // and fail the check at the end.
        int goldCount = 0;
        boolean foundPaper = false;
        boolean foundScepter = false;

        // Gold is counted per occupied slot; paper and scepter must each appear exactly once
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            Item item = stack.m_41720_();
            if (item == Items.f_42417_) {
                goldCount++;
            } else if (item == Items.f_42516_) {
                // A second paper slot rejects the grid at once, before the rest of the slots are
                // scanned.
                if (foundPaper) return false;
                foundPaper = true;
            } else if (item == ItemRegistry.royal_scepter.get()) {
                if (foundScepter) return false;
                foundScepter = true;
            } else {
                // Any item other than gold, paper or the scepter ends the scan with false, so
                // extra items can never ride along.
                return false;
            }
        }

        // Gold has no upper limit. For example 4 gold slots plus one paper and one scepter give
        // goldCount 4 and match, while 2 gold slots fail whatever else is present.
        return goldCount >= 3 && foundPaper && foundScepter;
    }

    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess registryAccess) {
        return new ItemStack(ItemRegistry.tournament_invite_letter.get(), 1);
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Only the grid area is tested, so a 1 by 3 grid passes here because 1 * 3 = 3.
        return width * height >= 3;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
        return new ItemStack(ItemRegistry.tournament_invite_letter.get());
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
        // The five entries are the smallest set that passes matches: three gold, one paper and one
        // scepter.
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(Ingredient.m_43929_(Items.f_42417_));
        ingredients.add(Ingredient.m_43929_(Items.f_42417_));
        ingredients.add(Ingredient.m_43929_(Items.f_42417_));
        ingredients.add(Ingredient.m_43929_(Items.f_42516_));
        ingredients.add(Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        return ingredients;
    }

    @Override
    public @NotNull String m_6076_() {
        return "tournament_scrolls";
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // The list starts with one default entry per slot, and the loop below overwrites only the
        // scepter slots.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            // The scepter slot is filled from its own stack, which keeps the scepter in the grid
            // after crafting. Gold and paper slots keep the default entry.
            if (!stack.m_41619_() && stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                remaining.set(i, stack.m_41777_());
            }
        }

        return remaining;
    }

    public @NotNull NonNullList m_7457_(Container container) {
        // Throws ClassCastException for any container that is not a CraftingContainer; the two
        // overloads below share this rule.
        return getRemainingItems((CraftingContainer) container);
    }

    public @NotNull ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
