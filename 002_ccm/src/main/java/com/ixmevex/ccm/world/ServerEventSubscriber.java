/*
 * Runs the companion systems on the server tick and reacts to login, world load and save,
 * tracking, death and level-leave events. Each START-phase server tick first handles the delayed
 * goal reload for all registered companions after a world load. It then ticks living companions,
 * the feast and tournament tracker, both horde managers and the chunk tracker. The END phase runs
 * BattleScanManager. loadDelay, timer and loadedOnce are static state: onWorldLoad resets them and
 * onServerTick counts them up. trackCompanionChunk keeps one forced chunk per companion and
 * records it in CompanionChunkData.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.chunkloading.CompanionChunkData;
import com.ixmevex.ccm.chunkloading.CompanionChunkTracker;
import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.PacketStopBardSong;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.ritual.CupHordeManager;
import com.ixmevex.ccm.ritual.HordeManager;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.DEDICATED_SERVER)
public class ServerEventSubscriber {

    /**
     * Together with timer and loadedOnce, this forms a one-shot countdown. timer counts START
     * ticks until it reaches loadDelay, and loadedOnce then stops the counting until onWorldLoad
     * clears both.
     */
    private static int loadDelay = 50; // Number of ticks to wait
    private static int timer = 0;
    private static boolean loadedOnce = false;

    /**
     * A single CupHordeManager is shared by every tick, and it receives the raw tick event rather
     * than a level.
     */
    public static final CupHordeManager CUPHORDEINSTANCE = new CupHordeManager();
    

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // onServerTickPost receives the same event type, so splitting by phase keeps this work at
        // START and the battle scan at END.
        if (event.phase != TickEvent.Phase.START) return;

        if (!loadedOnce) {
            timer++;
            // Example: after a world load timer is 0, so the reload runs on the 50th START tick,
            // when timer reaches 50. Goals are cleared, then rebuilt from each companion's
            // persistent data, which is where onWorldSave writes them.
            if (timer >= loadDelay) {
                loadedOnce = true;

                // Wait before reloading the companions' goals after a world load.
                for (CompanionPlayer companion : CompanionRegistry.getAll()) {
                    CompoundTag data = companion.getPersistentData();
                    MobTickManager.clearGoals(companion);
                    MobTickManager.loadMobGoals(companion, data);
                }

            }
        }              
                               
        // Iterate over a copy of the registry
        List<CompanionPlayer> companions = new ArrayList<>(CompanionRegistry.getAll());
        // Because this loop walks a copy, registry changes made while companions tick cannot alter
        // it. The same snapshot is later handed to the chunk tracker.
        for (CompanionPlayer companion : companions) {
            // Only companions for which m_6084_() is true are ticked; the rest stay in the
            // registry untouched.
            if (companion.m_6084_()) {        
                companion.customGlobalTick(); 
            }
        }
                        
        FeastAndTournamentTracker FT_instance = FeastAndTournamentTracker.getInstance();
        // Both the tracker and HordeManager use the level returned for the Level.f_46428_ key.
        // requireNonNull makes a missing level fail here with a NullPointerException.
        FT_instance.tick(event.getServer(), Objects.requireNonNull(event.getServer().m_129880_(Level.f_46428_)).m_46468_());
        HordeManager.tick(Objects.requireNonNull(event.getServer().m_129880_(Level.f_46428_)));


        CUPHORDEINSTANCE.onServerTick(event);
        CompanionChunkTracker.tickThrottled(companions);
    }

    

    /**
     * Moves a companion's forced-chunk ticket along with it, using the companion's m_20148_() UUID
     * as the ticket owner. The record always lives in the CompanionChunkData of the level the code
     * calls overworld, whatever dimension the companion is in. Example: with an entry at chunk
     * (3,-2) and the companion now in (4,-2) of the same dimension, the (3,-2) ticket is released,
     * (4,-2) is forced and the record is updated. Staying inside (3,-2) returns early.
     */
    public static void trackCompanionChunk(CompanionPlayer companion) {
        if (!(companion.m_9236_() instanceof ServerLevel level)) return;
        ChunkPos newPos = new ChunkPos(companion.m_20183_());

        ServerLevel overworld = level.m_7654_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);
        CompanionChunkData.Entry old = store.get(companion.m_20148_());

        // A missing entry, a different chunk coordinate or a different dimension key each counts
        // as a move.
        boolean changed = old == null
                || old.chunkX() != newPos.f_45578_
                || old.chunkZ() != newPos.f_45579_
                || !old.dimension().equals(level.m_46472_());

        if (!changed) return;

        // The old ticket is released in the dimension where it was placed, which may differ from
        // the current one. If that level is not returned, the release is skipped but the new
        // ticket is still added and recorded.
        if (old != null) {
            ServerLevel oldLevel = level.m_7654_().m_129880_(old.dimension());
            if (oldLevel != null) {
                ForgeChunkManager.forceChunk(oldLevel, "crafty_companions_mod",
                        companion.m_20148_(), old.chunkX(), old.chunkZ(), false, true);
            }
        }

        // add ticket
        ForgeChunkManager.forceChunk(level, "crafty_companions_mod",
                companion.m_20148_(), newPos.f_45578_, newPos.f_45579_, true, true);

        // update store
        store.update(companion.m_20148_(), level.m_46472_(), newPos);
    }


    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent ev) {

        // This cleanup runs on every login, before the data sync and the book check.
        MobTickManager.cleanUp();
        
        // Sync player data
        ev.getEntity().getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP)
            .ifPresent(data -> {
                // The whole capability is serialized and sent, as a SyncPlayerDataPacket, only to
                // the player who logged in.
                CompoundTag nbt = data.serializeNBT();
                ModNetworking.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> (ServerPlayer) ev.getEntity()),
                    new SyncPlayerDataPacket(nbt)
                );
            });

        // The capability is fetched a second time only for logging: its selected companion UUIDs,
        // or an error line when it is absent.
        LazyOptional<IPlayerData> capOpt = ev.getEntity().getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP);

        if (capOpt.isPresent()) {
            capOpt.ifPresent(cap -> {
                List<UUID> uuids = cap.getSelectedCompanions();
                System.out.println("[ServerEventSubscriber] PlayerData selected companions: " + uuids);
            });
        } else {
            System.err.println("[DEBUG] PLAYER_DATA_CAP is NOT present on " + ev.getEntity().m_7755_().getString());
        }

        Player player = ev.getEntity();

        // When m_5776_() is true for the player's level, the book handling below is skipped; the
        // sync above has already been sent.
        if (player.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag persistentData = player.getPersistentData();

        // Check if they are in creative or spectator mode
        if (player.m_7500_() || player.m_5833_()) {
            // Treat as if they already got the book
            persistentData.m_128379_("received_crafty_companions_wiki_book", true);
            return; // Exit early, don't hand out the book
        }

        // Only give the book once in survival/adventure
        if (!persistentData.m_128471_("received_crafty_companions_wiki_book")) {
            ItemStack book = new ItemStack(ItemRegistry.wiki_book.get());
            
            // When m_36054_ on the inventory returns false, the book goes to m_36176_ instead. The
            // flag is set either way, so each player gets the book at most once. A player who
            // first joins in one of the modes checked above never receives it.
            if (!player.m_150109_().m_36054_(book)) {
                player.m_36176_(book, false);
            }
            
            persistentData.m_128379_("received_crafty_companions_wiki_book", true);
        }
    }

    @SubscribeEvent
    public void onWorldLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        TownData townData = TownData.get(serverLevel);
        System.out.println("[TownData] Loaded towns in dimension " + serverLevel.m_46472_().m_135782_() + ": " + townData.getAllTowns().size());

        for (Town town : townData.getAllTowns()) {
            System.out.println("- " + town.getName());
        }

        // This runs for each ServerLevel that loads, so every dimension load restarts the
        // goal-reload countdown in onServerTick.
        loadedOnce = false;
        timer = 0;
    }

    @SubscribeEvent
    public void onWorldSave(LevelEvent.Save event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;

        TownData townData = TownData.get(serverLevel);
        townData.m_77762_(); // Mark dirty so it gets saved
        System.out.println("[TownData] Save triggered in dimension " + serverLevel.m_46472_().m_135782_() + ". Towns: " + townData.getAllTowns().size());

        // The loop covers every registered companion, whatever level is saving, so a save of
        // several dimensions writes each companion's goals once per level. These are the goals
        // that the delayed reload in onServerTick reads back.
        for (CompanionPlayer companion : CompanionRegistry.getAll()) {
            CompoundTag data = companion.getPersistentData();
            MobTickManager.saveMobGoals(companion, data);
            companion.clearMiningVisuals();
        }
    }


    @SubscribeEvent
    public void onStopTracking(PlayerEvent.StopTracking event) {
        // When a player stops tracking a companion whose job is Bard, a PacketStopBardSong
        // carrying the companion's m_19879_() id is sent to that player alone.
        if (event.getTarget() instanceof CompanionPlayer companionPlayer) {

            if (companionPlayer.getJob() instanceof Bard) {
                ModNetworking.sendToPlayer(
                    new PacketStopBardSong(companionPlayer.m_19879_()),
                    () -> (ServerPlayer) event.getEntity()
                );

            }
        }
    }



    @SubscribeEvent
    public void onServerTickPost(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        BattleScanManager.tick();
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();

        // Only CompanionPlayer deaths are handled. Each later check returns silently: no
        // ServerLevel, no home town UUID, or no town with that UUID in this level's TownData.
        if (!(dying instanceof CompanionPlayer companion)) return;

        System.out.println("Companion died: " + companion.m_7755_().getString());
        System.out.println("UUID: " + companion.m_20148_());
        System.out.println("HomeTown: " + companion.getHomeTownUUID());

        if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) return;

        //  Get the server level and TownData storage
        System.out.println("Level serverlevel for: " + dying);
        TownData townData = TownData.get(serverLevel); // static helper to get the storage in this world
        UUID townUUID = companion.getHomeTownUUID();

        System.out.println( "homeTownUUID: " + townUUID);

        if (townUUID == null) return;


        System.out.println("Town count: " + townData.getAllTowns().size());

        //  Lookup the town by UUID
        System.out.println("Lookup: " + townUUID);

        Town town = townData.getTownByUUID(townUUID);
        System.out.println("Found town: " + town);

        if (town == null) return;
        

        System.out.println("Residents before:");
        for (UUID id : town.getResidents()) {
            System.out.println(id);
        }

        //  Remove death companion resident from town data

        System.out.println("Removing: " + companion.m_20148_());
        town.removeResident(companion.m_20148_());
        // Marking TownData dirty makes the shortened resident list part of the next save.
        townData.m_77762_(); // mark dirty for saving
        System.out.println("Removed = " + companion.m_20148_());
        System.out.println("Residents after: " + town.getResidents().size());

        //  Notify the owner
        int rescount = town.getResidents().size();
        // The count is read after removal, so a town of 5 residents that included this companion
        // reports 4 to the owner.
        companion.getOwner().m_240418_(Component.m_237113_("A resident died, new pop. size: " + rescount), false);


    }


    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // This only logs; nothing changes when a companion leaves a level.
        if (!(event.getEntity() instanceof CompanionPlayer companion)) return;

        System.out.println("Companion left level: " + companion.m_20148_()
        + " reason? dead=" + companion.m_21224_() + " removed=" + companion.m_213877_());
    }


}
