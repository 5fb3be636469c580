package com.ixmevex.ccm.companion;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.architect.HouseBlueprint;
import com.ixmevex.ccm.architect.HouseSchematic;
import com.ixmevex.ccm.architect.PortfolioEntry;
import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.PatrolAction;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** A companion's days as the server ticks them. */
class CompanionDaysTest {
    private final TestWorld w = new TestWorld();
    private final CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);

    {
        companion.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(companion);
    }

    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));
    }

    @Test
    void aChildBecomesJoblessWhenItGrowsUp() {
        companion.m_146762_(-24000);
        tick();
        assertEquals("child", companion.getJob().getJobName());
        for (int i = 0; i < 24000; i++) w.level.m_8793_(() -> true); // a day of the level's ticks: it grows up
        tick();
        assertEquals("jobless", companion.getJob().getJobName());
    }

    @Test
    void aSoldierInATownWithoutATournamentGoesOnPatrol() {
        TownData.get(w.level).addTown(new Town("Garrison", new AABB(-50, 0, -50, 50, 255, 50), Level.f_46428_));
        companion.setJob("Soldier");
        companion.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42420_));
        tick(); // a new soldier stands battle-ready
        companion.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT); // as the "workday" order sets it
        tick();
        assertTrue(MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof PatrolAction));
    }

    @Test
    void aNightShiftSoldierPatrolsAtNight() {
        TownData.get(w.level).addTown(new Town("Watch", new AABB(-50, 0, -50, 50, 255, 50), Level.f_46428_));
        companion.setJob("Soldier");
        companion.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42420_));
        tick();
        companion.setCurrentState(CompanionPlayer.Soldier_State.NOCTURNAL); // as the "worknight" order sets it
        w.level.m_8615_(11000); // the afternoon: it wakes for its shift
        tick();
        w.level.m_8615_(14000); // the night
        tick();
        assertTrue(MobTickManager.getGoals(companion).stream().anyMatch(g -> g instanceof PatrolAction));
    }

    /** Riding on its way, it takes four fifths of what its horse is hurt, and the horse is spared as much. */
    @Test
    void aRiderOnItsWayTakesMostOfTheHurtItsHorseTakes() {
        Horse horse = (Horse) ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("minecraft", "horse")).m_20615_(w.level);
        w.level.m_7967_(horse);
        companion.m_7998_(horse, true);
        companion.m_21573_().m_26519_(companion.m_20185_() + 20, companion.m_20186_(), companion.m_20189_(), 1.0);
        tick(); // it notes the horse's health
        horse.m_6469_(horse.m_269291_().m_269264_(), 10.0F);
        tick();
        assertEquals(companion.m_21233_() - 8.0F, companion.m_21223_(), 0.01F);
    }

    @Test
    void itsAttackTargetsAreBackAfterASaveAndLoad() {
        CompanionPlayer foe = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        companion.addAttackTarget(foe);
        CompoundTag saved = companion.m_20240_(new CompoundTag());
        CompanionPlayer loaded = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        loaded.m_7378_(saved);
        assertEquals(List.of(foe.m_20148_()), loaded.getAttackTargetUUIDs());
    }

    /** An architect saved and loaded during a build goes on with the same plot and the same house of its portfolio. */
    @Test
    void anArchitectLoadedDuringABuildKeepsItsPlotAndHouse() {
        TownData.get(w.level).addTown(new Town("Masonry", new AABB(-50, 0, -50, 50, 255, 50), Level.f_46428_));
        ConstructionZonePlot zone = new ConstructionZonePlot(new AABB(10, 64, 10, 18, 65, 18), Direction.NORTH, PlotType.RESIDENTIAL);
        zone.setMayStartBuild(true);
        TownData.get(w.level).addWholePlot("Masonry", zone);
        List<PortfolioEntry> houses = new ArrayList<>();
        for (int x : new int[] {30, 40}) { // two houses of one type and size: the architect picks one at random
            w.level.m_46597_(new BlockPos(x, 64, 30), Blocks.f_50069_.m_49966_());
            ItemStack drawn = new ItemStack(ItemRegistry.blank_blue_print.get());
            HouseBlueprint.writeCorner1(drawn, new BlockPos(x, 64, 30));
            HouseBlueprint.writeCorner2(drawn, new BlockPos(x + 7, 64, 37));
            HouseBlueprint.writeForward(drawn, new BlockPos(x + 3, 64, 28));
            HouseBlueprint blueprint = HouseBlueprint.fromStack(drawn);
            houses.add(new PortfolioEntry(PlotType.RESIDENTIAL, PlotSize.EIGHT, blueprint, HouseSchematic.capture(w.level, blueprint)));
        }
        companion.setJob("Architect");
        ArchitectJob job = (ArchitectJob) companion.getJob();
        job.setPortfolio(houses);
        job.autoAssignJobs = true;
        w.level.m_8615_(1000); // the morning: it begins the build
        tick();
        assertSame(zone, job.activePlot);

        CompanionPlayer loaded = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        loaded.m_7378_(companion.m_20240_(new CompoundTag()));
        ArchitectJob back = (ArchitectJob) loaded.getJob();
        assertSame(zone, back.activePlot);
        assertEquals(houses.indexOf(job.activeHouse), back.getPortfolio().indexOf(back.activeHouse));
    }

    @Test
    void itsAttackModeWhitelistBlacklistAndUnitTypeAreBackAfterASaveAndLoad() {
        companion.setAttackMode(CompanionAttackWhitelist.AttackMode.ATTACK_ALL);
        assertTrue(companion.setUnitTypeFromString("cavalry"));
        companion.addToWhitelist(EntityType.f_20524_);
        companion.addToBlacklist(EntityType.f_20492_);
        CompanionPlayer loaded = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        loaded.m_7378_(companion.m_20240_(new CompoundTag()));
        assertEquals(CompanionAttackWhitelist.AttackMode.ATTACK_ALL, loaded.getAttackMode());
        assertTrue(loaded.isInWhitelist(EntityType.f_20524_) && loaded.isInBlacklist(EntityType.f_20492_));
        assertEquals(CombatMenuManager.UnitType.CAVALRY, loaded.getUnitType());
    }

    /** A whitelist entry or a home set changes the synced data, so the host sends it on to the clients. */
    @Test
    void aWhitelistEntryAndAHomeChangeItsSyncedData() {
        List<EntityDataAccessor<?>> changed = new ArrayList<>();
        CompanionPlayer watched = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), w.level) {
            @Override
            public void m_7350_(EntityDataAccessor<?> key) { changed.add(key); }
        };
        changed.clear();
        watched.addToWhitelist(EntityType.f_20524_);
        watched.setHomePos(new BlockPos(1, 64, 1));
        assertEquals(2, changed.size());
    }
}
