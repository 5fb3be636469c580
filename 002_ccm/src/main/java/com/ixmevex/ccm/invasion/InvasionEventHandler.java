/*
 * Connects server events to the invasion system. At the end of every level tick, each town in the
 * level is passed to InvasionManager.tick, which does all scheduling, spawning and resolution.
 * Kill and discard events add UUIDs to InvasionManager.destroyedMobs, a static set that the
 * manager's end check reads. Bed attempts are refused while the player's town has an active
 * invasion.
 */
package com.ixmevex.ccm.invasion;

import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod")
public class InvasionEventHandler {

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Running only in the END phase ticks each town once per level tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        // TownData and the invasion state are looked up from a ServerLevel, so client levels are
        // skipped.
        if (!(event.level instanceof ServerLevel level)) return;

        TownData townData = TownData.get(level);

        for (Town town : townData.getAllTowns()) {
            InvasionManager.tick(level, town);
        }
    }

    /**
     * A tracked mob killed or discarded is gone for good, unlike one unloaded with its chunk: its town's check drops it.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        var reason = event.getEntity().m_146911_();
        // Chunk unloads and any other removal reasons return here, so those mobs stay tracked and
        // the invasion keeps waiting for them.
        if (reason != Entity.RemovalReason.KILLED && reason != Entity.RemovalReason.DISCARDED) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        InvasionSavedData invasionData = InvasionSavedData.get(level);
        for (Town town : TownData.get(level).getAllTowns()) {
            // A mob tracked by several towns is still stored once, since destroyedMobs is a set.
            // The first town whose end check matches it removes it.
            if (invasionData.getOrCreate(town.uuid).trackedMobs.contains(event.getEntity().m_20148_())) {
                InvasionManager.destroyedMobs.add(event.getEntity().m_20148_());
            }
        }
    }

    /**
     * Cancel sleep attempts inside a town that is under attack.
     */
    @SubscribeEvent
    public static void onSleepAttempt(PlayerSleepInBedEvent event) {
        ServerPlayer player = (ServerPlayer) event.getEntity();
        ServerLevel level = (ServerLevel) player.m_9236_();

        TownData townData = TownData.get(level);
        Town town = townData.getTownAt(player.m_20097_());

        if (town == null) return;

        InvasionSavedData invasionData = InvasionSavedData.get(level);
        InvasionSavedData.TownInvasionState state = invasionData.getOrCreate(town.uuid);

        // Setting NOT_SAFE as the result refuses the sleep attempt, and the player is told why.
        if (state.active) {
            event.setResult(Player.BedSleepingProblem.NOT_SAFE);
            player.m_5661_(Component.m_237113_("You can't sleep — the town is under attack!"), true);
        }
    }
}
