/*
 * Defines a position-independent crafting recipe that turns one helmet (Items.f_42476_) plus one
 * Items.f_42615_ book whose tag title reads "wiki" into the wiki book item from ItemRegistry. The
 * shared SERIALIZER builds each instance from its id alone and writes nothing to the buffer.
 * matches scans the whole grid, assemble and m_8043_ each produce a fresh wiki book, and
 * getRemainingItems leaves nothing behind. The Container-typed methods at the end cast to
 * CraftingContainer and forward to those grid versions.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.registers.ItemRegistry;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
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

public class WikiRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "wiki_recipe");

    /**
     * Both read methods ignore their input and m_6178_ writes nothing, so a receiving side
     * rebuilds the recipe from the id alone.
     */
    public static final RecipeSerializer<WikiRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        @NotNull
        public WikiRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new WikiRecipe(id);
        }

        @Override
        public WikiRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new WikiRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull WikiRecipe recipe) {

        }
    };

    private final ResourceLocation id;

    public WikiRecipe(ResourceLocation id) {
        this.id = id;
    }

    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        // Each flag may be set only once; a second helmet or second book returns false at once, so
        // duplicates never match.
        boolean foundHelmet = false;
        boolean foundWikiBook = false;

        // Example: helmet in slot 4 and a book titled "Wiki" in slot 0, rest empty, gives true;
        // adding any third item gives false.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            // Empty slots are skipped, so the two items may sit anywhere with any number of empty
            // slots around them.
            if (stack.m_41619_()) continue;

            if (stack.m_150930_(Items.f_42476_)) {
                if (foundHelmet) return false; // more than one helmet
                foundHelmet = true;
            } else if (stack.m_150930_(Items.f_42615_)) {
                if (foundWikiBook) return false; // more than one book
                // The book needs a tag with a title key equal to "wiki" ignoring case; an untagged
                // or differently titled book rejects the whole grid rather than being skipped.
                CompoundTag tag = stack.m_41783_();
                if (tag == null || !tag.m_128441_("title")) return false;
                String title = tag.m_128461_("title");
                if (!"wiki".equalsIgnoreCase(title)) return false;
                foundWikiBook = true;
            } else {
                return false; // Found some other item
            }
        }

        // Must have exactly one helmet and one wiki book
        return foundHelmet && foundWikiBook;
    }

    @NotNull
    public ItemStack assemble(@NotNull CraftingContainer inv, @NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.wiki_book.get());
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Requires a grid at least 3 by 3 even though only two items are needed.
        return width >= 3 && height >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess access) {
        return new ItemStack(ItemRegistry.wiki_book.get());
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
        // Lists the book then the helmet as two ingredients; the title rule enforced in matches is
        // not expressed here, so this ingredient accepts any Items.f_42615_ stack.
        NonNullList<Ingredient> ingredients = NonNullList.m_122780_(2, Ingredient.f_43901_);
        ingredients.set(0, Ingredient.m_43929_(Items.f_42615_));
        ingredients.set(1, Ingredient.m_43929_(Items.f_42476_));
        return ingredients;
    }

    @Override
    @NotNull
    public String m_6076_() {
        return "wiki_book";
    }

    @Override
    public boolean m_5598_() {
        return true;
    }

    @NotNull
    public NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Every slot gets ItemStack.f_41583_, so neither input is handed back.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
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
