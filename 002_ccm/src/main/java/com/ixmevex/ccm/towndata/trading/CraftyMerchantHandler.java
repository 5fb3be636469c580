/*
 * Handles one trade request on the server. It checks that the player can still use the merchant
 * menu and that the index is in range. It then charges the cost to the treasury of the town the
 * menu was opened for and gives the item. A sound plays and the new balance is sent to the player
 * so the screen can update its coin display and buttons.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.S2CSyncTreasuryPacket;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

public class CraftyMerchantHandler {
    public static void attemptTrade(ServerPlayer player, CraftyMerchantMenu menu, int tradeIndex) {
        // Uses the menu's own check (merchant present, alive and within 8 blocks), so a stale or
        // distant request does nothing.
        if (!menu.m_6875_(player)) return;

        List<CraftyTrade> trades = menu.getTrades();
        // The index arrives from the client, so out-of-range values are ignored without a message.
        if (tradeIndex < 0 || tradeIndex >= trades.size()) return;

        CraftyTrade trade = trades.get(tradeIndex);
        ServerLevel serverLevel = (ServerLevel) player.m_9236_();
        TownData townData = TownData.get(serverLevel);

        // Lookup the town the merchant menu was opened for
        UUID townId = menu.getTownId();
        Town town = townId == null ? null : townData.getTownByUUID(townId);
        if (town == null) {
            player.m_5661_(Component.m_237113_("This merchant's town no longer exists."), true);
            return;
        }
        long totalCoins = town.getTreasury();

        // Example: a treasury of 2500 can pay for the 2000 trade but not the 3000 one.
        if (totalCoins < trade.cost()) {
            player.m_5661_(Component.m_237113_("Not enough CraftyCoins in the town treasury."), true);
            return;
        }

        // The withdrawal happens before the item is handed over. The packet reuses the balance
        // read above minus the cost, for example 2500 - 2000 = 500, rather than reading the
        // treasury again.
        town.withdraw(trade.cost());

        //Give Item to Players Inventory
        ItemStack result = new ItemStack(trade.result(), trade.resultCount());
        // If the first call returns false, the stack goes through the second call instead.
        if (!player.m_150109_().m_36054_(result)) player.m_36176_(result, false);

        //Play trade sound
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 1f);

        //Update Client's GUI with new CraftyCoins Balance
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2CSyncTreasuryPacket(totalCoins - trade.cost()));
    }
}
