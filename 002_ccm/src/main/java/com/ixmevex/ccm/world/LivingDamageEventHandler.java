/*
 * Handles lance attacks and horse dismounts. onLivingAttack acts only on a damage source whose
 * m_19385_() id is "entityAdditional", and only when a Player or a CompanionPlayer holds an epic
 * lance while riding a Horse. In that case it cancels the event and passes the rider's skills and
 * held item to MountAndLanceUtil. onEntityMount turns a rider leaving a Horse into a tournament
 * event: it finds the town at the rider's position in TownData, then that town's tournament in the
 * FeastAndTournamentTracker singleton, and calls onEntityDismounted on jousting days only.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.util.MountAndLanceUtil;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class LivingDamageEventHandler {

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Attacks are processed only when the f_46443_ flag of the target's level is false;
        // onEntityMount applies the same gate.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        DamageSource damageSource = event.getSource();

        // Any other damage source id leaves the attack untouched. The entity from m_7640_() is
        // then checked against Player first and CompanionPlayer second.
        if (damageSource.m_19385_().equals("entityAdditional")) {
            System.out.println("Damage source is 'entityAdditional'. Proceeding with checks...");

            // The two branches read skills differently: a Player's riding and lancing values come
            // from MountAndLanceUtil lookups, while a CompanionPlayer's come from its own getters.
            if (damageSource.m_7640_() instanceof Player player ) {
                ItemStack heldItem = player.m_21205_();
               
                // If the item from m_21205_() is not an epic lance, nothing here runs and the
                // attack proceeds normally.
                if (MountAndLanceUtil.isEpicLance(heldItem)) {
                    System.out.println("Player was holding an epic lance. Proceeding with your logic...");

                    if (player.m_20202_() instanceof Horse mount) {

                        // Cancelling stops the normal attack, so the hit's only effect is whatever
                        // doPlayerPerformsLanceHit applies. A lance attack made without riding a
                        // Horse is not cancelled.
                        event.setCanceled(true);

                        int horseRidingSkill = MountAndLanceUtil.getPlayerSkillRiding(player);
                        int playerLanceSkill = MountAndLanceUtil.getPlayerSkillLancing(player);

                        MountAndLanceUtil.doPlayerPerformsLanceHit(player, mount, heldItem, horseRidingSkill, playerLanceSkill);
                        
                    } else {
                        System.out.println("Player is not mounted on a horse or a horse-like entity.");
                    }

                }
            
            } else if (damageSource.m_7640_() instanceof CompanionPlayer companionPlayer) {
                ItemStack heldItem = companionPlayer.m_21205_();
                if (MountAndLanceUtil.isEpicLance(heldItem)) {
                System.out.println("companionPlayer was holding an epic lance. Proceeding with your logic...");
                
                System.out.println("companionPlayer.getVehicle(): " + companionPlayer.m_20202_());
                if (companionPlayer.m_20202_() instanceof Horse mount) {
                    System.out.println("Recognized companionPlayer sat on a horse");

                    System.out.println("companionPlayer was mounted and used a couched lance. Canceling default attack.");
                    // As in the player branch, the default attack is cancelled only for a
                    // companion holding an epic lance while riding a Horse.
                    event.setCanceled(true);

                    int horseRidingSkill = companionPlayer.getSkill_riding();
                    int CompanionLanceSkill = companionPlayer.getSkill_lancing();

                    // doLanceHit takes the mount first and the item last, which differs from the
                    // argument order of doPlayerPerformsLanceHit. Keep this in mind when editing
                    // either call.
                    MountAndLanceUtil.doLanceHit(mount, companionPlayer, horseRidingSkill, CompanionLanceSkill, heldItem);

                } else {
                    System.out.println("Player is not mounted on a horse or a horse-like entity.");
                }

                
                }
            }
        
        }
    }

    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {

        // EntityMountEvent also fires when an entity mounts, so every mounting case stops here.
        if (!event.isDismounting()) {
            return;
        }
        
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }

        // Even when dismounting, getEntityMounting() gives the rider and getEntityBeingMounted()
        // gives the animal being left.
        Entity rider = event.getEntityMounting();
        Entity mount = event.getEntityBeingMounted();

        if (!(mount instanceof Horse)) {
            return; // we only care about dismounts from horses
        }

        // A rider that is neither a Player nor a CompanionPlayer is ignored.
        if (rider instanceof Player player) {
            handlePlayerDismount(player);
        } else if (rider instanceof CompanionPlayer companion) {
            handleCompanionDismount(companion);
        }
    }

    /**
     * The town is found from the player's m_20097_() position, so leaving a horse outside any town
     * has no effect.
     */
    private static void handlePlayerDismount(Player player) {

        TownData townData = TownData.get((ServerLevel) player.m_9236_());
        Town town = townData.getTownAt(player.m_20097_());
        if (town == null) {
            return;
        }

        FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
        // The lookup is keyed by the town's uuid, so only a tournament held in the town where the
        // rider dismounts is told about it.
        Tournament activeTournament = tracker.getTournamentForTown(town.uuid);

        if (activeTournament == null) {
            return; // only recognize dismount if tournament is active and jousting is current
        }

        // On any other game-type day of the same tournament, the dismount is dropped with no
        // effect.
        if (activeTournament.getGameTypeForCurrentDay() == Tournament.TourneyGameTypes.JOUSTING) {
            activeTournament.onEntityDismounted(player);
        }
    }

    /**
     * This method mirrors handlePlayerDismount for companions, so any change to the town or
     * tournament rules must be made in both.
     */
    private static void handleCompanionDismount(CompanionPlayer companion) {

        Level level = companion.m_9236_();
        TownData townData = TownData.get((ServerLevel) level);
        Town town = townData.getTownAt(companion.m_20097_());

        if (town == null) {
            return;
        }

        FeastAndTournamentTracker tracker = FeastAndTournamentTracker.getInstance();
        Tournament activeTournament = tracker.getTournamentForTown(town.uuid);

        if (activeTournament == null) {
            return; // same rule: must be active
        }

        if (activeTournament.getGameTypeForCurrentDay() == Tournament.TourneyGameTypes.JOUSTING) {
            activeTournament.onEntityDismounted(companion);
        }
    }
}
