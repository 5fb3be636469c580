/*
 * Counts down a delay for each player after login and, when it runs out, calls the server's player
 * list with that player's UUID. A login puts the player into a shared static map with 400 ticks.
 * The end phase of every server tick decrements each entry, and an entry that reaches zero is
 * acted on and removed. Two helpers test whether a position or an entity lies inside a box on the
 * X and Z axes only.
 */
package com.ixmevex.ccm.towndata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class ScheduledCleanup {
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // This prints before the type check, so it appears even when the entity is not a
        // ServerPlayer and nothing is scheduled.
        System.out.println("[ScheduledCleanup] created stale town resident clean-up task 20s after login");
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        scheduleLordCleanup(sp);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The phase filter makes each server tick count down once rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        tick(event.getServer());
    }


    // Remaining ticks per player until the cleanup runs
    private static final Map<UUID, Integer> LOGIN_CLEANUPS = new HashMap<>();

    public static void scheduleLordCleanup(ServerPlayer player) {
        // 20 * 20 is 400 ticks, which is 20 seconds at 20 ticks per second. A repeat login
        // overwrites the entry and restarts the count instead of adding a second one.
        LOGIN_CLEANUPS.put(player.m_20148_(), 20 * 20);
    }

    public static void tick(MinecraftServer server) {
        // The explicit iterator allows entries to be removed during the loop, where removing
        // through the map would throw ConcurrentModificationException. An entry set to 400 drops
        // to 399 on the first tick and fires on the 400th.
        Iterator<Map.Entry<UUID, Integer>> it = LOGIN_CLEANUPS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Integer> e = it.next();
            int ticks = e.getValue() - 1;
            if (ticks <= 0) {
                server.m_6846_().m_11259_(e.getKey());
                it.remove();
            } else {
                e.setValue(ticks);
            }
        }
    }

    /**
     * Bounds are inclusive at both ends and Y is ignored, so a point directly above or below the
     * box counts as inside.
     */
    public static  boolean containsXZ(Vec3 pos, AABB boundary) {
        // compare position (x,z) to AABB bounds
        return pos.f_82479_ >= boundary.f_82288_ && pos.f_82479_ <= boundary.f_82291_ && pos.f_82481_ >= boundary.f_82290_ && pos.f_82481_ <= boundary.f_82293_;
    }

    public boolean containsXZ(Entity entity, AABB boundary) {
        // compare entity position (x,z) to AABB bounds
        return containsXZ(entity.m_20182_(), boundary);
    }

}
