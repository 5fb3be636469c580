/*
 * Fixed list of items for sale, each with a coin cost and a stack size. The menu returns this same
 * list, so positions in it are the indices the screen sends and the server checks.
 */
package com.ixmevex.ccm.towndata.trading;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public record CraftyTrade(int cost, Item result, int resultCount) {
    public static final List<CraftyTrade> TRADES = List.of(
            new CraftyTrade(2000, Items.f_42416_, 1),
            new CraftyTrade(3000, Items.f_42417_, 1),
            new CraftyTrade(6000, Items.f_42616_, 1),
            new CraftyTrade(15000, Items.f_42415_, 1));
}
