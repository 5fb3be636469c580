/*
 * Drives order scrolls end to end. An instance initialiser founds a town with the test player as
 * lord, and companion() spawns companions owned by that player. order() opens a companion's menu
 * with the royal apple and quick-moves a scroll from the player's inventory into it. Recording
 * scrolls are filled first by clicks on blocks. The food-order tests post one server tick at each
 * of two day times so the Paege companion moves food from its collection chest to guests, and the
 * last test has the player eat what was served.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** Scrolls given to a companion as orders: the player opens its menu with the royal apple and shift-clicks the scroll in. */
class OrderScrollsTest {
    private final Clicks c = new Clicks();

    {
        // Instance initialisers run after field initialisers written above them, so the player in
        // c already exists when it is made lord.
        Town town = new Town("Hearth", new AABB(-50, 0, -50, 50, 255, 50), Level.f_46428_);
        town.setLord(c.w.player.m_20148_());
        TownData.get(c.w.level).addTown(town);
    }

    private CompanionPlayer companion(int x, int z) {
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(c.w.level);
        companion.setOwnerUuid(c.w.player.m_20148_());
        companion.m_6034_(x, 64, z);
        c.w.level.m_7967_(companion);
        return companion;
    }

    private void order(CompanionPlayer companion, ItemStack scroll) {
        c.hold(new ItemStack(ItemRegistry.royal_apple.get()));
        // The apple interaction leaves the companion's menu open as the player's container menu,
        // which the next line reads.
        companion.m_6071_(c.w.player, InteractionHand.MAIN_HAND);
        AbstractContainerMenu menu = c.w.player.f_36096_; // the inventory the apple opened
        // Putting the scroll straight into inventory slot 8 needs no click; the quick move then
        // carries it into the companion's slots.
        c.w.player.m_150109_().m_6836_(8, scroll);
        menu.m_7648_(c.w.player, menu.f_38839_.size() - 1); // the hotbar's last slot
    }

    @Test
    void homeScrollGivesTheCompanionTheBedsOfItsPlot() {
        CompanionPlayer companion = companion(5, 5);
        BlockPos bed = new BlockPos(6, 64, 6);
        // A bed head at (6,64,6), inside the plot corners (2,63,2) and (9,66,9) recorded below.
        c.w.level.m_46597_(bed, new BedBlock(BlockBehaviour.Properties.m_284310_()).m_49966_().m_61124_(BedBlock.f_49440_, BedPart.HEAD));
        ItemStack scroll = new ItemStack(ItemRegistry.home_scroll.get());
        for (BlockPos p : List.of(new BlockPos(5, 64, 5), new BlockPos(2, 63, 2), new BlockPos(9, 66, 9))) c.on(scroll, p, false); // home, then the plot's corners
        order(companion, scroll);
        // Only beds inside the recorded plot are returned, here the single head position.
        assertEquals(List.of(bed), companion.getHomeBedPositions());
    }

    @Test
    void hangoutAndFoodLedgerScrollsAreOrders() {
        CompanionPlayer idler = companion(5, 5), householder = companion(8, 8);
        ItemStack hangout = new ItemStack(ItemRegistry.hangout_scroll.get());
        // One plain click records one hangout spot.
        c.on(hangout, new BlockPos(3, 64, 3), false);
        order(idler, hangout);
        assertEquals(List.of(new BlockPos(3, 64, 3)), idler.getHangoutSpots());

        BlockPos cauldron = new BlockPos(9, 64, 9);
        c.w.level.m_46597_(cauldron, Blocks.f_152476_.m_49966_());
        ItemStack ledger = new ItemStack(ItemRegistry.home_foodledger_scroll.get());
        c.air(ledger, true); // water mode
        // In water mode, a sneaking click on the cauldron records it as the home's water storage.
        c.on(ledger, cauldron, true);
        order(householder, ledger);
        assertEquals(List.of(cauldron), householder.getHomeWaterStorage());
    }

    @Test
    void theChefHandsEachGuestWhatTheChestLost() {
        CompanionPlayer chef = companion(30, 30), guest = companion(32, 32), fedGuest = companion(28, 32);
        // The fed guest already holds 5 of the served item in food slot 0, so its serving cannot
        // go into that slot.
        fedGuest.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 5));
        chef.setJob("Paege");
        // The working area 26..34 on x and z covers the chest at (28,28) and all three companions.
        chef.setWorkingArea(new BlockPos(26, 64, 26), new BlockPos(34, 64, 34));
        BlockPos chest = new BlockPos(28, 64, 28);
        c.w.level.m_46597_(chest, new ChestBlock(BlockBehaviour.Properties.m_284310_()).m_49966_());
        // The block entity is built and set by hand here, while the next test reads the one the
        // level creates for its chest block.
        ChestBlockEntity box = new ChestBlockEntity(chest, c.w.level.m_8055_(chest));
        box.m_6836_(0, new ItemStack(Items.f_42406_, 10));
        c.w.level.setBlockEntity(box);
        chef.addCollectionContainerPos(chest);
        ItemStack scroll = new ItemStack(ItemRegistry.food_order_scroll.get());
        // An order of 3 per guest; two guests take 6 of the chest's 10, which leaves 4.
        FoodOrderScroll.addOrderToScroll(scroll, "Bread", 3);
        // BakedItem names the stack to serve and goes into the first compound (NBT type 10) of the
        // FoodOrders list.
        scroll.m_41783_().m_128437_("FoodOrders", 10).m_128728_(0).m_128365_("BakedItem", new ItemStack(Items.f_42406_).m_41739_(new CompoundTag()));
        order(chef, scroll);

        for (long time : new long[] {13000, 0}) { // the orders load the next morning
            c.w.level.m_8615_(time);
            // The time is set before each single tick, so the handler sees 13000 first and then 0.
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, c.w.server));
        }
        // 10 in the chest minus 3 for each of the two guests leaves 4.
        assertEquals(4, box.m_8020_(0).m_41613_());
        assertEquals(3, guest.getFoodInventory().m_8020_(0).m_41613_()); // its empty food slot takes the serving
        // The sum covers the whole inventory because the serving may land in any slot; it comes to
        // 3, so the 5 in the food slot are counted apart.
        assertEquals(3, IntStream.range(0, fedGuest.getInventory().m_6643_()).map(i -> fedGuest.getInventory().m_8020_(i).m_41613_()).sum());
    }

    /** A chest short of what a guest ordered: the guest gets what the chest held, no more. */
    @Test
    void theChefServesNoMoreThanTheChestHeld() {
        CompanionPlayer chef = companion(30, 30), guest = companion(32, 32);
        guest.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 5));
        chef.setJob("Paege");
        chef.setWorkingArea(new BlockPos(26, 64, 26), new BlockPos(34, 64, 34));
        BlockPos chest = new BlockPos(28, 64, 28);
        c.w.level.m_46597_(chest, Blocks.f_50087_.m_49966_());
        ChestBlockEntity box = (ChestBlockEntity) c.w.level.m_7702_(chest);
        // Only 2 in the chest against an order of 3.
        box.m_6836_(0, new ItemStack(Items.f_42406_, 2));
        chef.addCollectionContainerPos(chest);
        ItemStack scroll = new ItemStack(ItemRegistry.food_order_scroll.get());
        FoodOrderScroll.addOrderToScroll(scroll, "Bread", 3);
        scroll.m_41783_().m_128437_("FoodOrders", 10).m_128728_(0).m_128365_("BakedItem", new ItemStack(Items.f_42406_).m_41739_(new CompoundTag()));
        order(chef, scroll);
        for (long time : new long[] {13000, 0}) {
            c.w.level.m_8615_(time);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, c.w.server));
        }
        // The chest is emptied and the guest gets its full stock of 2, not the ordered 3.
        assertTrue(box.m_8020_(0).m_41619_());
        assertEquals(2, IntStream.range(0, guest.getInventory().m_6643_()).map(i -> guest.getInventory().m_8020_(i).m_41613_()).sum());
    }

    /** The chef's cooked bread carries effects; the player, a guest, is served one and eats it (its use takes 32 ticks). */
    @Test
    void thePlayerWhoEatsWhatTheChefServedGetsItsEffects() {
        CompanionPlayer chef = companion(30, 30);
        chef.setJob("Paege");
        chef.setWorkingArea(new BlockPos(26, 64, 26), new BlockPos(34, 64, 34));
        // The player stands inside the working area, which makes it a guest.
        c.w.player.m_6034_(31.5, 64, 31.5);
        // One effect instance lasting 600 ticks is written onto the item. A copy of this same
        // stack fills the chest and its tag becomes BakedItem, so what is served matches the
        // order.
        ItemStack cooked = PotionUtils.m_43552_(new ItemStack(Items.f_42406_), List.of(new MobEffectInstance(MobEffects.f_19600_, 600)));
        BlockPos chest = new BlockPos(28, 64, 28);
        c.w.level.m_46597_(chest, Blocks.f_50087_.m_49966_());
        ((ChestBlockEntity) c.w.level.m_7702_(chest)).m_6836_(0, cooked.m_41777_());
        chef.addCollectionContainerPos(chest);
        ItemStack scroll = new ItemStack(ItemRegistry.food_order_scroll.get());
        FoodOrderScroll.addOrderToScroll(scroll, "Strong Bread", 1);
        scroll.m_41783_().m_128437_("FoodOrders", 10).m_128728_(0).m_128365_("BakedItem", cooked.m_41739_(new CompoundTag()));
        order(chef, scroll);
        for (long time : new long[] {13000, 0}) {
            c.w.level.m_8615_(time);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, c.w.server));
        }

        // The served stack is found in the main inventory by item, because its slot is not fixed.
        ItemStack served = c.w.player.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42406_)).findFirst().orElseThrow();
        c.air(served, false);
        // 32 level ticks finish the eating use that the air click started.
        for (int i = 0; i < 32; i++) c.w.level.m_8793_(() -> true);
        assertTrue(c.w.player.m_21023_(MobEffects.f_19600_));
        assertTrue(served.m_41619_(), "eaten");
    }
}
