/*
 * Checks that a chef holding one bread order takes the wheat it lacks from its collection chest.
 * The test spawns an owned, fed companion with a working area, a furnace and a chest of five wheat
 * registered as its collection container. It then loads a single order through the NBT shape that
 * Chef.loadFromNBT is given. For 100 rounds it calls the chef's tick, then the companion's global
 * tick, then the world's tick. The result is read from the chest alone: the wheat left there shows
 * how much the chef fetched.
 */
package com.ixmevex.ccm.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.util.Jobs.ChefRecipe;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.FurnaceBlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The chef works through its day's orders in the morning, ticked as the companion's job is each server tick. */
class ChefTest {
    /**
     * JUnit makes a new test instance per method by default, so each test gets its own world.
     */
    private final TestWorld w = new TestWorld();

    @Test
    void theChefFetchesTheIngredientsItLacksFromItsCollectionChest() {
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        companion.m_6034_(30.5, 64, 30.5);
        w.level.m_7967_(companion);
        companion.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 5)); // fed, so it doesn't go for food first
        companion.setJob("chef"); // no job of AcceptedJobs, so the companion ticks none itself: the chef below is ticked in its place
        companion.setWorkingArea(new BlockPos(30, 64, 30), new BlockPos(36, 64, 36));
        Item wheat = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "wheat"));
        // Both the furnace and the chest lie inside the working area 30..36 set above: the furnace
        // at 35,35 and the chest at 32,30.
        BlockPos furnace = new BlockPos(35, 64, 35), chest = new BlockPos(32, 64, 30);
        w.level.setBlockEntity(new FurnaceBlockEntity(furnace, Blocks.f_50069_.m_49966_()));
        w.level.m_46597_(chest, Blocks.f_50087_.m_49966_());
        ChestBlockEntity box = (ChestBlockEntity) w.level.m_7702_(chest);
        box.m_6836_(0, new ItemStack(wheat, 5));
        companion.addCollectionContainerPos(chest);

        Chef chef = new Chef();
        // The only ingredient the test relies on is the wheat map: 3 wheat for one bread as
        // output.
        ChefRecipe bread = new ChefRecipe("Bread", List.of(), Map.of(wheat, 3), Map.of(), ItemStack.f_41583_, ItemStack.f_41583_,
                new ItemStack(Items.f_42406_), 1, false);
        CompoundTag orders = new CompoundTag();
        ListTag list = new ListTag();
        // One order for a single bread, written as a tag list under "allStoredOrders", the name
        // this test hands to loadFromNBT.
        list.add(new Chef.ChefOrder(bread, 1).toCTAG());
        orders.m_128365_("allStoredOrders", list);
        chef.loadFromNBT(orders, companion);

        // 100 rounds bound how long the chef has, and each round advances the chef, the companion
        // and the world once, in that order.
        for (int i = 0; i < 100; i++) {
            chef.tick(companion);
            companion.customGlobalTick();
            w.level.m_8793_(() -> true);
        }
        // The chest started with 5 wheat and one bread needs 3, so 5 - 3 = 2 must remain; 5 would
        // mean nothing was fetched.
        assertEquals(2, box.m_8020_(0).m_41613_(), "the 3 wheat a bread takes are fetched");
    }
}
