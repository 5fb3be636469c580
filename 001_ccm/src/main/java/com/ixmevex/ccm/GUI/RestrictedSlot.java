/*
 * Restricts what a container slot accepts by handing each candidate stack to a predicate supplied
 * at construction.
 */
package com.ixmevex.ccm.GUI;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class RestrictedSlot extends Slot {
    private final Predicate<ItemStack> allowed;

    public RestrictedSlot(Container inventory, int index, int x, int y, Predicate<ItemStack> allowed) {
        super(inventory, index, x, y);
        this.allowed = allowed;
    }

    @Override
    public boolean m_5857_(@NotNull ItemStack stack) {
        return allowed.test(stack);
    }
}
