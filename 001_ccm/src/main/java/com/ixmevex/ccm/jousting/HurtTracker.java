/*
 * On every living-entity hurt event, asks the tracker whether the entity is in a tournament. If it
 * is, it logs the entity's name and health, records the hit, and then checks that health against
 * the current day's game type.
 */
package com.ixmevex.ccm.jousting;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="crafty_companions_mod")
public class HurtTracker {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(entity);
        if (activeTournament != null ) {
            System.out.println("Registered an entity was hurt inside a tournament: " + entity.m_7755_());
            // Forge fires this event before damage is subtracted, so the health shown here is from
            // before the hit.
            System.out.println("Remaining HP of that entity: " + entity.m_21223_());
            activeTournament.onEntityHit(entity);
            activeTournament.checkEntityHealth(entity,activeTournament.getGameTypeForCurrentDay());
        }
    }
}
