// Stand-in for Forge's IItemHandler (the host): only the members this mod calls.
package net.minecraftforge.items;

import net.minecraft.world.item.ItemStack;

public interface IItemHandler {
    int getSlots();

    /** What would not fit (simulate: nothing changes). */
    ItemStack insertItem(int slot, ItemStack stack, boolean simulate);
}
