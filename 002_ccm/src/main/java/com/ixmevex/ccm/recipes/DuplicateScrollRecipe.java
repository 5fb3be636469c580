/*
 * Defines a crafting recipe that takes one empty_scroll plus one filled item and produces a single
 * copy of the filled item. The filled item is any item in OrderSlot.allowedOrderItems, or
 * control_scroll. matches checks the whole grid; assemble and getRemainingItems each rescan it for
 * the filled item, and getRemainingItems puts a copy of that item back in its slot. The
 * Container-typed methods at the end cast and delegate to those three. The serializer keeps
 * nothing but the id, so every instance behaves the same.
 */
package com.ixmevex.ccm.recipes;

import com.google.gson.JsonObject;
import com.ixmevex.ccm.GUI.OrderSlot;
import com.ixmevex.ccm.registers.ItemRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class DuplicateScrollRecipe implements CraftingRecipe {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "duplicate_scroll");

    /**
     * Both read paths build a recipe from the id alone, ignoring the JSON and the buffer, which
     * pairs with m_6178_ writing nothing; adding a recipe field would mean changing all three
     * together.
     */
    public static final RecipeSerializer<DuplicateScrollRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override
        public @NotNull DuplicateScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
            return new DuplicateScrollRecipe(id);
        }

        @Override
        public DuplicateScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
            return new DuplicateScrollRecipe(id);
        }

        @Override
        public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull DuplicateScrollRecipe recipe) {}
    };

    private final ResourceLocation id;

    public DuplicateScrollRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Slot positions don't matter: each slot not skipped must be the single empty_scroll or the
     * single filled item. Example: empty_scroll plus control_scroll returns true. Adding a second
     * control_scroll returns false on the second hit. A lone empty_scroll ends with foundScroll
     * still f_41583_ and returns false.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        boolean foundEmpty = false;
        ItemStack foundScroll = ItemStack.f_41583_;

        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;

            // The list is rebuilt for each non-skipped slot and copies allowedOrderItems, so
            // adding control_scroll leaves the shared OrderSlot list unchanged.
            List<Item> ALLallowedItems = new ArrayList<>(OrderSlot.allowedOrderItems);
            ALLallowedItems.add(ItemRegistry.control_scroll.get());

            // This check runs first, so empty_scroll counts as the empty input even if it ever
            // appears in allowedOrderItems.
            if (stack.m_41720_() == ItemRegistry.empty_scroll.get()) {
                if (foundEmpty) return false; // Nur ein leerer Scroll erlaubt
                foundEmpty = true;
            } else if (ALLallowedItems.contains(stack.m_41720_())) {
                if (!foundScroll.m_41619_()) return false; // Nur ein gefülltes Scroll erlaubt
                foundScroll = stack;
            } else {
                return false; // Kein erlaubter Gegenstand im Grid
            }
        }

        // Both conditions are required, so a grid holding only one of the two inputs fails.
        return foundEmpty && !foundScroll.m_41619_();
    }

    /**
     * Takes the first slot, by index, that holds an allowed filled item; matches has already
     * rejected grids with two such items, so that hit is the only one. The result comes from
     * m_41777_ on that stack, never the grid stack itself.
     */
    public @NotNull ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        // Finde das Scroll im Grid
        ItemStack copyFrom = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_() && (OrderSlot.allowedOrderItems.contains(stack.m_41720_()) || stack.m_41720_() == ItemRegistry.control_scroll.get())) {
                copyFrom = stack;
                break;
            }
        }

        // Only reached on a grid that matches would reject; returns f_41583_ instead of failing.
        if (copyFrom.m_41619_()) return ItemStack.f_41583_;

        ItemStack result = copyFrom.m_41777_();
        result.m_41764_(1); // Genau eine Kopie

        return result;
    }

    /**
     * Any grid with at least two cells can hold both inputs: 2x1 gives 2 and passes, 1x1 gives 1
     * and fails.
     */
    public boolean m_8004_(int width, int height) {
        return width * height >= 2;
    }

    @Override
    public @NotNull ItemStack m_8043_(@NotNull RegistryAccess access) {
        // The real output depends on which filled item is in the grid, so this fixed empty_scroll
        // stack differs from what assemble returns.
        return new ItemStack(ItemRegistry.empty_scroll.get());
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

    public @NotNull CraftingBookCategory m_245232_() {
        return CraftingBookCategory.MISC;
    }

    @Override
    public @NotNull NonNullList<Ingredient> m_7527_() {
        // Two entries: the empty scroll first, then one Ingredient accepting any of
        // allowedOrderItems or control_scroll, mirroring the two inputs matches requires.
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(Ingredient.m_43929_(ItemRegistry.empty_scroll.get())); // Leeres Scroll
        List<Item> allItems = new ArrayList<>(OrderSlot.allowedOrderItems);
        allItems.add(ItemRegistry.control_scroll.get());
        Item[] array = allItems.toArray(new Item[0]);
        ingredients.add(Ingredient.m_43929_(array)); // Gefülltes Scroll
        return ingredients;
    }

    public @NotNull String m_6076_() {
        return "duplicate_scrolls";
    }

    public boolean m_5598_() {
        return true;
    }

    public @NotNull NonNullList<ItemStack> getRemainingItems(CraftingContainer container) {
        // Every slot defaults to f_41583_, so the empty_scroll slot ends up with nothing. Only
        // slots holding a filled item get an entry: a one-count copy of that item, whatever its
        // stack size was.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);

        // Behalte das gefüllte Scroll im Grid
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && (OrderSlot.allowedOrderItems.contains(stack.m_41720_()) || stack.m_41720_() == ItemRegistry.control_scroll.get())) {
                ItemStack copy = stack.m_41777_();
                copy.m_41764_(1);
                remaining.set(i, copy);
            }
        }

        return remaining;
    }

    /**
     * These three overloads cast to CraftingContainer, so any other Container passed in throws
     * ClassCastException.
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
