package com.ixmevex.ccm.companion;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Iterates the companion's armour slots in vanilla order (feet, legs, chest, head).
 * ArmorInventory holds them as 0 = head, 1 = chest, 2 = legs, 3 = feet.
 */
public class CompanionPlayerClosure implements Iterator<ItemStack> {

    private final SimpleContainer armor;
    private int index;

    public CompanionPlayerClosure(CompanionPlayer companion) {
        this.armor = companion.getArmorInventory();
        this.index = armor.m_6643_() - 1;
    }

    @Override
    public boolean hasNext() {
        return index >= 0;
    }

    @Override
    public ItemStack next() {
        if (!hasNext()) throw new NoSuchElementException();
        return armor.m_8020_(index--);
    }
}
