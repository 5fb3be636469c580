// Stand-in for Minecraft's Ingredient (the host): only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What one recipe slot accepts: any of some stacks, or any item of a tag. */
public class Ingredient implements Predicate<ItemStack> {
    /** EMPTY: accepts only an empty slot */
    public static final Ingredient f_43901_ = new Ingredient(new ItemStack[0], null);

    private final ItemStack[] stacks;
    @Nullable private final TagKey<Item> tag;

    private Ingredient(ItemStack[] stacks, @Nullable TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    /** of(items...) */
    public static Ingredient m_43929_(ItemLike... items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (ItemLike item : items) {
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_()) stacks.add(stack);
        }
        return stacks.isEmpty() ? f_43901_ : new Ingredient(stacks.toArray(new ItemStack[0]), null);
    }

    /** of(stacks...) */
    public static Ingredient m_43927_(ItemStack... stacks) {
        ItemStack[] kept = Arrays.stream(stacks).filter(s -> !s.m_41619_()).toArray(ItemStack[]::new);
        return kept.length == 0 ? f_43901_ : new Ingredient(kept, null);
    }

    /** of(tag) */
    public static Ingredient m_204132_(TagKey<Item> tag) { return new Ingredient(new ItemStack[0], tag); }

    /** getItems(): the listed stacks, or the tag's members */
    public ItemStack[] m_43908_() {
        return tag == null ? stacks.clone() : tag.members().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) return false;
        if (tag != null) return stack.m_204117_(tag);
        if (stacks.length == 0) return stack.m_41619_();
        for (ItemStack s : stacks) if (stack.m_150930_(s.m_41720_())) return true;
        return false;
    }
}
