/*
 * Presents two Container instances as one, with left's slots first and right's after them. Each
 * indexed call compares the index to left.m_6643_() and forwards it unchanged to left or shifted
 * down by that count to right. The whole-container calls go to both halves, and the two boolean
 * checks (m_7983_, m_6542_) hold only when both halves agree.
 */
package com.ixmevex.ccm.modgoals.Basecode;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

public class DoubleChestContainer implements Container {

    private final Container left;
    private final Container right;

    public DoubleChestContainer(Container left, Container right) {
        this.left = left;
        this.right = right;
    }

    @Override public int m_6643_() {
        return left.m_6643_() + right.m_6643_();
    }

    @Override public boolean m_7983_() {
        return left.m_7983_() && right.m_7983_();
    }

    @Override public @NotNull ItemStack m_8020_(int index) {
        // Example: with left.m_6643_() of 27, index 30 goes to right as index 3, while index 26
        // stays in left; the indexed methods below use the same split.
        return index < left.m_6643_() ? left.m_8020_(index) : right.m_8020_(index - left.m_6643_());
    }

    @Override public @NotNull ItemStack m_7407_(int index, int count) {
        return index < left.m_6643_()
                ? left.m_7407_(index, count)
                : right.m_7407_(index - left.m_6643_(), count);
    }

    @Override public @NotNull ItemStack m_8016_(int index) {
        return index < left.m_6643_()
                ? left.m_8016_(index)
                : right.m_8016_(index - left.m_6643_());
    }

    @Override public void m_6836_(int index, @NotNull ItemStack stack) {
        if (index < left.m_6643_()) {
            left.m_6836_(index, stack);
        } else {
            right.m_6836_(index - left.m_6643_(), stack);
        }
    }

    @Override public void m_6596_() {
        left.m_6596_();
        right.m_6596_();
    }

    @Override public boolean m_6542_(@NotNull Player player) {
        return left.m_6542_(player) && right.m_6542_(player);
    }

    @Override
    public void m_6211_() {
        left.m_6211_();
        right.m_6211_();
    }
}
