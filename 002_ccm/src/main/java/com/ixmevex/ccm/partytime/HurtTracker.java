/*
 * Handles server-side hurt events during a tournament. It only counts players or companions hit by
 * a living attacker. Repeated events for the same victim and attacker pair within one game tick
 * are collapsed through a shared static map. Each counted hit is reported to the victim's
 * tournament, and then the victim's health is checked against the game type for the current day.
 */
package com.ixmevex.ccm.partytime;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod")
public class HurtTracker {

    /**
     * Maps a "victimUUID <- attackerUUID" key to the game tick when that pair was last handled.
     */
    private static final Map<String, Long> lastHitTick = new HashMap<>();

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // check if this is being executed on the client side
        if (event.getEntity().level().isClientSide) return;

        LivingEntity victim = event.getEntity();

        // The tournament lookup comes first, so the checks below only run for entities in a
        // tournament.
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(victim);
        if (activeTournament == null) return;

        // ignore horses
        if (victim instanceof Horse) return;

        // if not a player or companion, return
        if (!(victim instanceof Player) && !(victim instanceof CompanionPlayer)) return;

        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();

        // Damage with no causing entity yields null, which fails instanceof and is ignored, as is
        // damage from a non-living entity.
        if (!(attacker instanceof LivingEntity)) return;

        LivingEntity livingEntity = (LivingEntity) attacker;

        long time = victim.level().getGameTime();
        String key = victim.getUUID() + " <- " + livingEntity.getUUID();
        long lastTick = lastHitTick.getOrDefault(key, -1L);

        // Only the first event per pair per tick counts. For example, two hurts from one attacker
        // at tick 1200 give a single hit.
        if (lastTick == time) return;
        lastHitTick.put(key, time);

        System.out.println("[Tournament] Victim: " + victim.getDisplayName().getString()
                + " HP: " + victim.getHealth()
                + " Attacker: " + livingEntity.getDisplayName().getString());

        // The hit is registered before the health check, so the check sees the updated hit state.
        activeTournament.onEntityHit(victim);

        activeTournament.checkEntityHealth(victim, activeTournament.getGameTypeForCurrentDay());
    }
}
