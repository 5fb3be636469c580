package com.ixmevex.ccm.items;

import net.minecraft.world.item.Item;

/** A blank scroll: the base material the other scrolls are made from. */
public class EmptyScroll extends Item {

    public EmptyScroll(Properties properties) {
        super(properties);
    }
}
