/*
 * Defines a shapeless crafting recipe that strips the stored tag from a scroll. A grid matches
 * when it holds exactly one of each of two vanilla items plus one scroll from the allowed set, in
 * any slots and with nothing else. assemble then returns a tag-free, single-count copy of that
 * scroll. The allowed set is copied from OrderSlot.allowedOrderItems and extended with
 * control_scroll in the static block, and matches, assemble and m_7527_ all read it.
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class CleanScrollRecipe
        implements CraftingRecipe {
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "clean_scroll");
    /**
     * The copy lets control_scroll be added without changing OrderSlot's list. The copy exists
     * before the static block runs, because field initializers and static blocks execute in source
     * order.
     */
    private static final List<Item> ALL_ALLOWED_ITEMS = new ArrayList<Item>(OrderSlot.allowedOrderItems);
    public static final RecipeSerializer<CleanScrollRecipe> SERIALIZER;
    private final ResourceLocation id;

    public CleanScrollRecipe(ResourceLocation id) {
        this.id = id;
    }

    /**
     * For example, the first item, a scroll and the second item in any slots return true. A second
     * scroll returns false at 238, and any item outside the three groups returns false at 235.
     */
    public boolean matches(CraftingContainer inv, @NotNull Level world) {
        boolean foundBlack = false;
        boolean foundWhite = false;
        boolean foundScroll = false;
        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            // The two fixed items are tested before the allowed list, so each may appear only once
            // and is never counted as the scroll.
            if (item == Items.f_42498_) {
                if (foundBlack) {
                    return false;
                }
                foundBlack = true;
                continue;
            }
            if (item == Items.f_42535_) {
                if (foundWhite) {
                    return false;
                }
                foundWhite = true;
                continue;
            }
            if (!ALL_ALLOWED_ITEMS.contains(item)) {
                return false;
            }

            if (foundScroll) {
                return false;
            }
            foundScroll = true;
        }
        // All three flags must be set, so an empty grid, which leaves every flag false, does not
        // match.
        return foundBlack && foundWhite && foundScroll;
    }

    @NotNull
    public ItemStack assemble(CraftingContainer inv, @NotNull RegistryAccess access) {
        System.out.println("Adding cleaning to day ");
        // Starts empty so the check below can tell whether any scroll was found.
        ItemStack scrollStack = ItemStack.f_41583_;
        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);
            // Takes the first allowed item in slot order; matches allows only one, so this is the
            // scroll that was placed.
            if (stack.m_41619_() || !ALL_ALLOWED_ITEMS.contains(stack.m_41720_())) continue;
            // Copies the stack so that clearing the tag and setting the count below leave the
            // stack in the grid untouched.
            scrollStack = stack.m_41777_();
            break;
        }
        if (scrollStack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        // Clearing the tag wipes the scroll's stored data.
        scrollStack.m_41751_(null);
        // Forces the count to one, so a stacked scroll in the grid still yields a single scroll.
        scrollStack.m_41764_(1);
        return scrollStack;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Only the area is checked, so 3x1 and 1x3 pass along with 2x2 and larger; a 1x2 grid
        // gives 2 and fails.
        return width * height >= 3;
    }

    @Override
    @NotNull
    public ItemStack m_8043_(@NotNull RegistryAccess access) {
        // The preview shows an empty scroll, while assemble returns a copy of whichever allowed
        // scroll was placed.
        return new ItemStack((ItemLike) ItemRegistry.empty_scroll.get());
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
        // NonNullList.m_122783_ takes the default value as its first argument, so the list holds
        // three ingredients: the two fixed items and any allowed scroll.
        return NonNullList.m_122783_(Ingredient.f_43901_, Ingredient.m_43929_(new ItemLike[]{Items.f_42498_}), Ingredient.m_43929_(new ItemLike[]{Items.f_42535_}), Ingredient.m_43929_(ALL_ALLOWED_ITEMS.toArray(new Item[0])));
    }

    @Override
    @NotNull
    public String m_6076_() {
        return "clean_scrolls";
    }

    public NonNullList<ItemStack> getRemainingItems(CraftingContainer inv) {
        // One entry per slot, each starting as an empty stack and indexed like the container.
        NonNullList<ItemStack> remaining = NonNullList.m_122780_((int)inv.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_()) continue;
            Item item = stack.m_41720_();
            if (ALL_ALLOWED_ITEMS.contains(item) || item != ItemRegistry.control_scroll.get()) continue;
        }
        return remaining;
    }

    public NonNullList m_7457_(Container container) {
        return getRemainingItems((CraftingContainer) container);
    }

    @NotNull
    public ItemStack m_5874_(Container container, @NotNull RegistryAccess access) {
        return assemble((CraftingContainer) container, access);
    }

    public boolean m_5818_(Container container, @NotNull Level level) {
        return matches((CraftingContainer) container, level);
    }

    static {
        // Runs when the class is first loaded, after ALL_ALLOWED_ITEMS is set, so
        // control_scroll.get() must succeed at that point. If OrderSlot's list already holds it,
        // the duplicate does not affect contains().
        ALL_ALLOWED_ITEMS.add((Item) ItemRegistry.control_scroll.get());
        // Builds each recipe from its id alone and writes nothing to the network, so the reader
        // and the writer agree.
        SERIALIZER = new RecipeSerializer<CleanScrollRecipe>() {

            @Override
            @NotNull
            public CleanScrollRecipe m_6729_(@NotNull ResourceLocation id, @NotNull JsonObject json) {
                return new CleanScrollRecipe(id);
            }

            @Override
            public CleanScrollRecipe m_8005_(@NotNull ResourceLocation id, @NotNull FriendlyByteBuf buf) {
                return new CleanScrollRecipe(id);
            }

            @Override
            public void m_6178_(@NotNull FriendlyByteBuf buf, @NotNull CleanScrollRecipe recipe) {
            }
        };
    }
}
