/*
 * Defines a shapeless crafting recipe that turns one town key, one royal scepter and one each of
 * the vanilla items f_42676_ and f_42617_ into a single town map, while leaving the key and
 * scepter in the grid. The recipe holds no data beyond its id. The untyped Container methods at
 * the end cast their argument and hand off to matches, assemble and getRemainingItems, which all
 * test items against the same ItemRegistry entries.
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

public class TownMapRecipe implements CraftingRecipe {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "town_map");

    /**
     * Both read paths ignore their input apart from the id, so every instance behaves the same.
     */
    public static final RecipeSerializer<TownMapRecipe> SERIALIZER = new RecipeSerializer<TownMapRecipe>() {
        @Override
        public @NotNull TownMapRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new TownMapRecipe(id);
        }

        @Override
        public TownMapRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new TownMapRecipe(id);
        }

        // Writes nothing, which fits the buffer read above, since that read consumes no bytes.
        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull TownMapRecipe recipe) {
        }
    };

    private final ResourceLocation id;

    public TownMapRecipe(ResourceLocation id) {
        this.id = id;
    }

    // Shapeless: exactly one of each of the four ingredients, nothing else.
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Each flag records one required item; seeing that item again while its flag is set
        // rejects the grid at once.
        boolean foundTownKey = false;
        boolean foundScepter = false;
        boolean foundEmptyMap = false;
        boolean foundItemFrame = false;

        // Empty stacks are skipped, so the four items may sit in any slots. For example, a 3x3
        // grid with the four items and five empty slots matches. A grid with two town keys fails
        // at the second key.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            if (stack.m_41720_() == ItemRegistry.town_key.get()) {
                if (foundTownKey) return false;
                foundTownKey = true;
            } else if (stack.m_41720_() == ItemRegistry.royal_scepter.get()) {
                if (foundScepter) return false;
                foundScepter = true;
            } else if (stack.m_41720_() == Items.f_42676_) {
                if (foundEmptyMap) return false;
                foundEmptyMap = true;
            } else if (stack.m_41720_() == Items.f_42617_) {
                if (foundItemFrame) return false;
                foundItemFrame = true;
            } else {
                // Any item outside the four rejects the whole grid, even if all four are also
                // present.
                return false;
            }
        }

        // Reaching here means no duplicates or strangers were seen, so the recipe needs only all
        // four flags set.
        return foundTownKey && foundScepter && foundEmptyMap && foundItemFrame;
    }

    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.town_map.get());
    }

    public boolean m_8004_(int width, int height) {
        // Needs at least four cells, one per ingredient. A 2x2 grid gives 4 and passes, while 1x3
        // gives 3 and fails.
        return width * height >= 4;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
        // Same single town_map stack that assemble builds, returned without looking at any grid.
        return new ItemStack(ItemRegistry.town_map.get());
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
        // Lists the same four items that matches requires, one Ingredient each, in the order they
        // are checked.
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(Ingredient.m_43929_(ItemRegistry.town_key.get()));
        ingredients.add(Ingredient.m_43929_(ItemRegistry.royal_scepter.get()));
        ingredients.add(Ingredient.m_43929_(Items.f_42676_));
        ingredients.add(Ingredient.m_43929_(Items.f_42617_));
        return ingredients;
    }

    public @NotNull String m_6076_() {
        return "town_map";
    }

    public boolean m_5598_() {
        return true;
    }

    // The town key and royal scepter are not consumed; copies stay in their slots.
    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Sized to the container and filled with ItemStack.f_41583_. Every slot other than a key
        // or scepter slot keeps that value.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && (stack.m_41720_() == ItemRegistry.town_key.get()
                    || stack.m_41720_() == ItemRegistry.royal_scepter.get())) {
                remaining.set(i, stack.m_41777_());
            }
        }
        return remaining;
    }

    /**
     * Casts to CraftingContainer, so these three bridges rely on the caller passing a crafting
     * grid.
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
