/*
 * A shapeless crafting recipe that is satisfied only by exactly one Items.f_42516_ stack plus
 * exactly one royal scepter, with every other slot passing m_41619_. It yields an empty scroll and
 * leaves the result of m_41777_ on the scepter stack in that slot as a leftover. The serializer
 * rebuilds an instance from its id alone and writes nothing, so all behaviour lives in this class.
 * The Container-typed methods at the end cast to CraftingContainer and delegate to matches,
 * assemble and getRemainingItems.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class CreateEmptyScrollRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "empty_scroll");
    /**
     * Ignores the JSON object and buffer contents and keeps only the id, so every loaded or synced
     * instance behaves identically.
     */
    public static final RecipeSerializer<CreateEmptyScrollRecipe> SERIALIZER = new RecipeSerializer<>() {

        @Override
        public @NotNull CreateEmptyScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new CreateEmptyScrollRecipe(id);
        }

        @Override
        public CreateEmptyScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new CreateEmptyScrollRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull CreateEmptyScrollRecipe recipe) {
            // Keine Daten zu speichern, da das Rezept statisch ist
        }
    };

    private final ResourceLocation id;

    public CreateEmptyScrollRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Scans every slot regardless of grid position, so the layout never matters.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        boolean foundPaper = false;
        boolean foundScepter = false;

        // Returns false as soon as an unknown item or a second stack of an accepted item appears.
        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);

            if (!stack.m_41619_()) {
                if (stack.m_41720_() == Items.f_42516_) {
                    if (foundPaper) return false; // Только одна бумага
                    foundPaper = true;
                } else if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                    if (foundScepter) return false; // Только один скипетр
                    foundScepter = true;
                } else {
                    return false; // Любой другой предмет не допускается
                }
            }
        }

        // Both flags are required: an empty grid, or one holding a scepter alone, gives false.
        return foundPaper && foundScepter;
    }

    /**
     * The output is built from the registry every time and never depends on the grid contents.
     */
    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        // Возвращаем результат крафта
        return new ItemStack(ItemRegistry.empty_scroll.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // A 2x1 grid gives 2 and passes, while 1x1 gives 1 and fails, since the recipe needs two
        // occupied slots.
        return width * height >= 2; // Минимум 2 ячейки
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess registryAccess) {
        return new ItemStack(ItemRegistry.empty_scroll.get());
    }

    @Override
    public @NotNull ResourceLocation m_6423_() {
        return this.id;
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
        // Three entries starting with Ingredient.f_43901_; matches does not read this list, so its
        // order has no effect on crafting.
        return NonNullList.m_122783_(
                Ingredient.f_43901_,
                Ingredient.m_43929_(Items.f_42516_),
                Ingredient.m_43929_(ItemRegistry.royal_scepter.get())
        );
    }

    @Override
    public @NotNull String m_6076_() {
        return "create_empty_scroll_recipe";
    }

    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        // One entry per container slot, each starting as ItemStack.f_41583_, so indices line up
        // with the grid.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(inv.m_6643_(), ItemStack.f_41583_);

        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);

            // Only the scepter slot gets a leftover; the other ingredient's slot keeps the
            // starting value.
            if (!stack.m_41619_() && stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                ItemStack copy = stack.m_41777_();
                remaining.set(i, copy);
            }
        }

        return remaining;
    }

    /**
     * The cast throws ClassCastException if the container is not a CraftingContainer.
     */
    public @NotNull NonNullList m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
    }

    public @NotNull ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }
}
