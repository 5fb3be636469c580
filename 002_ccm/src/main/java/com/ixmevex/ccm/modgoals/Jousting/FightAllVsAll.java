/*
 * Runs a tournament melee fight for a mob: it picks the nearest active fighter within a 100-block
 * box, moves until the squared distance is 6.25 or less, then attempts a swing every 21 ticks and
 * sometimes raises an off-hand shield. shouldStart stores the chosen opponent in currentTarget,
 * tick reuses it or picks a new one, and stop clears it. Attacks on a defender that passes the
 * shield check raise shieldHitCount on the defender's own FightAllVsAll instance, so other
 * instances write these counters too.
 */
package com.ixmevex.ccm.modgoals.Jousting;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;

import java.util.List;
import java.util.Random;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public class FightAllVsAll extends PrioritizedGoal {

    private LivingEntity currentTarget = null;
    private int attackCooldown = 0;
    private int blockCooldown = 0;
    /**
     * Raised by attackers through handleShieldHit; reaching 3 starts shieldBreakCooldown, and the
     * count returns to 0 when that cooldown reaches 0.
     */
    private int shieldHitCount = 0;
    private int shieldBreakCooldown = 0;
    private final Random random = new Random();
    /**
     * After a swing attempt the cooldown is set to 20 and then drops by one per in-range tick, so
     * the next attempt comes on the 21st tick; out-of-range ticks do not count down.
     */
    private final int cooldownTicks = 20;
    private double speed = 0.9;

    public FightAllVsAll(int priority, double speed) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if (activeTournament == null || !activeTournament.isActiveFighter(mob)) return false;

        LivingEntity closest = findClosestOpponent(mob, activeTournament);
        if (closest == null) return false;

        currentTarget = closest;
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        // The fight ends once mob.m_21223_() is 9 or less, or when the target is gone, fails
        // m_6084_, or is no longer an active fighter in the mob's tournament.
        boolean continueFight = mob.m_21223_() > 9f && currentTarget != null && currentTarget.m_6084_() && activeTournament != null && activeTournament.isActiveFighter(currentTarget);
        return continueFight;
    }

    @Override
    public void start(Mob mob) {
        // Only the counters are reset; currentTarget comes from shouldStart, so shouldStart must
        // run before start.
        attackCooldown = 0;
        blockCooldown = 0;
        shieldHitCount = 0;
        shieldBreakCooldown = 0;
    }

    @Override
    public void stop(Mob mob) {
        currentTarget = null;
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
    }

    @Override
    public void tick(Mob mob) {
        // Decrement shield break cooldown
        if (shieldBreakCooldown > 0) {
            shieldBreakCooldown--;
            if (shieldBreakCooldown == 0) {
                shieldHitCount = 0; // reset so shield can be used again
            }
        }

        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        // Re-acquire target if lost or dead
        if (currentTarget == null || !currentTarget.m_6084_() || !activeTournament.isParticipant(currentTarget)) {
            currentTarget = findClosestOpponent(mob, activeTournament);
            if (currentTarget == null) {
                stop(mob);
                return;
            }
        }

        double distance = mob.m_20280_(currentTarget);

        // Always look at target
        mob.m_21563_().m_24960_(currentTarget, 30f, 30f);
        // The value is compared against 2.5 squared, so the threshold is 6.25 and not 2.5.
        if (distance > 2.5 * 2.5) {
            // CompanionPlayer mobs move through their SmartNavigator with advanced travel turned
            // off; other mobs build a path and follow it at the speed from
            // SmartNavigator.getPerSecondSpeed.
            if (mob instanceof CompanionPlayer companionPlayer) {
                companionPlayer.getSmartNavigator().disallowAdvancedTravel(true);
                companionPlayer.getSmartNavigator().travelTo(companionPlayer,currentTarget.m_20182_(), 0d);
            } else {
                // Default mobs
                Path path = mob.m_21573_().m_6570_(currentTarget, 1);
                if (path != null) mob.m_21573_().m_26536_(path, SmartNavigator.getPerSecondSpeed(mob));
            }
        } else {
            // Stop moving
            mob.m_21573_().m_26573_();

            // Attack cooldown
            if (attackCooldown <= 0) {
                float skillMelee = getSkillMelee(mob);
                // The roll passes when the float is below 0.7, so about seven in ten attempts
                // swing; a failed roll still resets the cooldown.
                if (random.nextFloat() < skillMelee) {
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    mob.m_7327_(currentTarget);

                    // Shield hit tracking
                    if (currentTarget.m_6117_()
                            && currentTarget.m_21211_().m_41720_() instanceof ShieldItem) {

                        if (currentTarget instanceof Mob) {
                            handleShieldHit((Mob) currentTarget);
                        }
                    }
                }
                attackCooldown = cooldownTicks;
            } else {
                attackCooldown--;
            }

            // Block logic: only if shield exists
            if (hasShield(mob) && blockCooldown <= 0 && shieldBreakCooldown == 0) {
                if (random.nextInt(100) < 25) { // 25% chance
                    mob.m_6672_(InteractionHand.OFF_HAND);
                    blockCooldown = 60; // block duration
                }
            } else {
                blockCooldown--;
                if (blockCooldown == 0) {
                    mob.m_5810_(); // block duration over, lower shield
                }
            }
        }
    }

    /**
     * Looks up the defender's goals in MobTickManager and changes the counters of the first
     * FightAllVsAll found; defenders without such a goal are ignored.
     */
    private void handleShieldHit(Mob defender) {
        // Get current goal instance for defender
        for (ITickGoal goalWrapper : MobTickManager.getGoals(defender)) {
            if (goalWrapper instanceof FightAllVsAll) {
                FightAllVsAll goal = (FightAllVsAll) goalWrapper;
                goal.shieldHitCount++;

                if (goal.shieldHitCount >= 3) {
                    // On the third hit, 80 ticks of shieldBreakCooldown keep that defender's block
                    // branch from firing until the count resets.
                    goal.shieldBreakCooldown = 80; // cooldown before next block
                    defender.m_5810_(); // drops block
                }
                break; // found the right goal, exit loop
            }
        }
    }

    // Fixed melee hit chance
    private float getSkillMelee(Mob mob) {
        // The mob parameter is not read, so every mob gets the same 0.7 chance.
        return 0.7f;
    }

    private boolean hasShield(Mob mob) {
        ItemStack offhand = mob.m_21206_();
        return offhand.m_41720_() instanceof ShieldItem;
    }

    private LivingEntity findClosestOpponent(Mob mob, Tournament activeTournament) {
        // The bounding box grows by 100 on each side.
        AABB searchArea = mob.m_20191_().m_82400_(100.0);

        List<LivingEntity> potentialTargets = mob.m_9236_().m_6443_(
            LivingEntity.class,
            searchArea,
            e -> e != mob &&
                 activeTournament.isActiveFighter(e) &&
                 e.m_6084_() &&
                 !e.m_7307_(mob)
        );

        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;

        for (LivingEntity entity : potentialTargets) {
            double dist = mob.m_20280_(entity);
            // The strict comparison keeps the first of two equally close candidates; an empty list
            // leaves closest as null.
            if (dist < closestDist) {
                closest = entity;
                closestDist = dist;
            }
        }

        return closest;
    }
}
