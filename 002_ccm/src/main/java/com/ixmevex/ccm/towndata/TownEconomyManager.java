package com.ixmevex.ccm.towndata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Town treasury upkeep: once per in-game day every town earns CraftyCoins from its residents.
 * Registered on the Forge bus as a class (static handlers).
 */
public class TownEconomyManager {

    /** CraftyCoins a town earns per resident per in-game day. */
    public static final long COINS_PER_RESIDENT_PER_DAY = 100L;

    private static final Map<ResourceKey<Level>, Long> lastDayByDimension = new HashMap<>();

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        long day = level.m_46468_() / 24000L;
        Long lastDay = lastDayByDimension.put(level.m_46472_(), day);
        if (lastDay == null || day <= lastDay) return; // first tick after start, or time moved back

        TownData townData = TownData.get(level);
        for (Town town : townData.getAllTowns()) {
            town.applyEconomyDelta(town.getPopulation() * COINS_PER_RESIDENT_PER_DAY);
        }
        townData.m_77762_();
    }

    private TownEconomyManager() {}
}
