/*
 * Tests the town merchant against the treasury of the town it stands in. Using the merchant opens
 * a CraftyMerchantMenu, and a C2STradePacket picks a trade by its index in CraftyTrade.TRADES. A
 * trade pays the player the result and takes its cost from the treasury, or refuses with a chat
 * message and leaves both unchanged. Trades are also refused when the merchant is outside the town
 * or too far from the player, or when the treasury cannot cover the cost.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.C2STradePacket;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CraftyTradeTest {
    private final TestWorld w = new TestWorld();
    private final List<String> chat = new ArrayList<>();
    private final Town town = new Town("Oakvale", new AABB(-40, -64, -40, 40, 320, 40), Level.f_46428_);
    private final CraftyMerchantEntity merchant = EntityTypeRegistry.CRAFTY_MERCHANT.get().m_20615_(w.level);

    {
        // The instance initializer runs after the field initializers, so the town and merchant
        // already exist here. The merchant is placed at (2, 0, 0), inside the town box.
        w.player.chat = m -> chat.add(m.getString());
        TownData.get(w.level).addTown(town);
        merchant.m_6034_(2, 0, 0);
        w.level.m_7967_(merchant);
    }

    private int held(Item item) {
        // Sums the counts of every main-inventory stack holding the item, so a result split across
        // stacks is counted in full.
        return w.player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    @Test
    void merchantSellsForTheCoinsTheResidentsEarnedAndRefusesWhatTheTreasuryCannotPay() {
        town.deposit(2500);

        assertEquals(InteractionResult.CONSUME, merchant.m_6071_(w.player, InteractionHand.MAIN_HAND));
        assertInstanceOf(CraftyMerchantMenu.class, w.player.f_36096_);

        CraftyTrade first = CraftyTrade.TRADES.get(0), second = CraftyTrade.TRADES.get(1);
        ModNetworking.CHANNEL.sendToServer(new C2STradePacket(0));
        // With 2500 deposited, the first trade leaves 2500 minus its cost. The second trade is
        // then refused, so its cost must exceed what is left.
        assertEquals(2500 - first.cost(), town.getTreasury());
        assertEquals(first.resultCount(), held(first.result()));

        ModNetworking.CHANNEL.sendToServer(new C2STradePacket(1));
        assertEquals(2500 - first.cost(), town.getTreasury());
        assertEquals(0, held(second.result()));
        assertEquals(List.of("Not enough CraftyCoins in the town treasury."), chat);
    }

    @Test
    void noTradeOutsideATownOrFromAfarAndNoOverdraft() {
        // Moving the boundary to 100..140 puts the merchant at x 2 outside the town, so using it
        // fails and no menu opens.
        town.boundary = new AABB(100, -64, 100, 140, 320, 140);
        assertEquals(InteractionResult.FAIL, merchant.m_6071_(w.player, InteractionHand.MAIN_HAND));
        assertNull(w.player.f_36096_);
        assertEquals(List.of("This merchant isn't standing in a registered town."), chat);

        town.boundary = new AABB(-40, -64, -40, 40, 320, 40);
        town.deposit(100000);
        merchant.m_6071_(w.player, InteractionHand.MAIN_HAND);
        // x 20 is still inside the town's -40..40 box, so this refusal comes from distance alone.
        // The treasury stays at 100000 and the player gets nothing.
        merchant.m_6034_(20, 0, 0);
        ModNetworking.CHANNEL.sendToServer(new C2STradePacket(0));
        assertEquals(100000, town.getTreasury());
        assertEquals(0, held(CraftyTrade.TRADES.get(0).result()));
    }
}
