package com.ixmevex.ccm.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoToWorkAreaAction;
import com.ixmevex.ccm.registers.EntityTypeRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The tool jobs in the morning, their vanilla tools (by name, as a chest would hold them) in their inventory. */
class ToolJobsTest {
    private final TestWorld w = new TestWorld();

    private CompanionPlayer worker(String job, String... tools) {
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(companion);
        companion.setJob(job);
        companion.addCollectionContainerPos(new BlockPos(5, 64, 5));
        companion.addDumpingContainerPos(new BlockPos(6, 64, 5));
        companion.setWorkingArea(new BlockPos(20, 64, 20), new BlockPos(30, 64, 30));
        for (String tool : tools) companion.getInventory().m_19173_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", tool))));
        w.level.m_8615_(1000);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));
        return companion;
    }

    @Test
    void theLumberjackTakesUpItsAxe() {
        assertEquals("minecraft:iron_axe", ForgeRegistries.ITEMS.getKey(worker("Lumberjack", "iron_axe").m_21205_().m_41720_()).toString());
    }

    @Test
    void theCropFarmerTakesUpItsHoe() {
        assertEquals("minecraft:iron_hoe", ForgeRegistries.ITEMS.getKey(worker("Cropfarmer", "iron_hoe").m_21205_().m_41720_()).toString());
    }

    @Test
    void theDemolitionistWithAShovelAndAPickaxeGoesToWork() {
        CompanionPlayer demolitionist = worker("Demolitionist", "iron_shovel", "iron_pickaxe");
        assertTrue(MobTickManager.getGoals(demolitionist).stream().anyMatch(g -> g instanceof GoToWorkAreaAction));
    }
}
