/*
 * Drives a tournament participant in a free-for-all melee. Each tick it keeps or re-picks the
 * nearest other participant of the same Tournament and paths toward it until within 6.25. There it
 * attacks on a 20-tick cadence and now and then raises its own shield. Hits on a target that is
 * using a shield are counted on the defender's own FightAllVsAll instance, found through
 * MobTickManager, so shield state lives with the defender rather than with the attacker.
 */
package com.ixmevex.ccm.modgoals.Jousting;

import com.ixmevex.ccm.jousting.FeastAndTournamentTracker;
import com.ixmevex.ccm.jousting.Tournament;
import com.ixmevex.ccm.modgoals.Basecode.ITickGoal;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;
import java.util.Random;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

/**
 * Tournament melee goal in which every participant fights the closest other participant.
 * <p>
 * Repeated hits on a blocking defender's shield disable that shield for a while.
 */
public class FightAllVsAll extends PrioritizedGoal {
    /**
     * Chosen by shouldStart and kept across ticks. tick replaces it when it is null, fails
     * m_6084_, or stops being a participant.
     */
    private LivingEntity currentTarget = null;
    private int attackCooldown = 0;
    private int blockCooldown = 0;
    /**
     * Written by attackers through handleShieldHit, not by this goal's own tick. It is reset to 0
     * when shieldBreakCooldown runs out.
     */
    private int shieldHitCount = 0;
    /**
     * Ticks left during which this mob will not raise its shield. It is set to 80 once three hits
     * have been counted.
     */
    private int shieldBreakCooldown = 0;
    private final Random random = new Random();
    private final int cooldownTicks = 20;

    private double speed = 0.9;

    public FightAllVsAll(int priority, double speed) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);

        if(activeTournament == null || !activeTournament.isParticipant(mob)){return false;}

        // shouldStart has a side effect: the opponent it finds becomes currentTarget, so start
        // does not search again.
        LivingEntity closest = findClosestOpponent(mob, activeTournament);

        if (closest != null) {
            this.currentTarget = closest;
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);

        // Fighting goes on only while m_21223_() is above 9 and the target passes m_6084_ and is
        // still a participant. The mob's own participation is not checked again here.
        boolean continueFight = mob.m_21223_() > 9 && currentTarget != null && currentTarget.m_6084_() && activeTournament != null && activeTournament.isParticipant(currentTarget);
        return continueFight;
    }

    @Override
    public void start(Mob mob) {
        this.attackCooldown = 0;
        this.blockCooldown = 0;
        this.shieldHitCount = 0;
        this.shieldBreakCooldown = 0;
    }

    @Override
    public void stop(Mob mob) {
        // Dropping the target forces the next shouldStart or tick to search again.
        this.currentTarget = null;
        mob.m_21573_().m_26573_();
        mob.m_21561_(false);
    }

    @Override
    public void tick(Mob mob) {
        // Runs before any early return, so a broken shield recovers even with no target near. For
        // example, 80 ticks after the third hit the count is back to 0.
        if (shieldBreakCooldown > 0) {
            shieldBreakCooldown--;
            if (shieldBreakCooldown == 0) {
                shieldHitCount = 0;
            }
        }

        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if(activeTournament == null) {stop(mob);return;}

        // Re-targeting also happens here, so a defeated or removed opponent is replaced without
        // restarting the goal.
        if(currentTarget == null || !currentTarget.m_6084_() || !activeTournament.isParticipant(currentTarget)){
            currentTarget = findClosestOpponent(mob, activeTournament);
            if(currentTarget == null) {stop(mob);return;}
        }

        double distance = mob.m_20280_(currentTarget);
        mob.m_21563_().m_24960_(currentTarget, 30f, 30f);

        // Above 6.25 the mob only moves. Attacks and blocking happen only inside that distance, so
        // the cooldowns below count down only while close.
        if (distance > 6.25) {
            Path path = mob.m_21573_().m_6570_(currentTarget, 1);
            if (path != null) mob.m_21573_().m_26536_(path, speed);
        } else {
            mob.m_21573_().m_26573_();
            // When the counter is at 0 the mob attempts a swing and the counter resets to 20. It
            // then counts down once per close tick, so an attempt comes every 21 close ticks
            // whether or not it lands.
            if (attackCooldown <= 0) {
                float melee = getSkillMelee(mob);
                // With the fixed 0.7 from getSkillMelee, about 7 in 10 attempts swing and hit. A
                // miss still spends the cooldown.
                if (random.nextFloat() < melee) {
                    mob.m_6674_(InteractionHand.MAIN_HAND);
                    mob.m_7327_(currentTarget);
                    // A hit is counted against the shield only if, at that moment, the target is
                    // using an item that is a ShieldItem.
                    if (currentTarget.m_6117_() && currentTarget.m_21211_().m_41720_() instanceof ShieldItem) {
                        handleShieldHit((Mob) currentTarget);
                    }
                }
                attackCooldown = cooldownTicks;
            } else {
                attackCooldown--;
            }

            // Each close tick with a shield, no block timer running and no broken shield has a 25
            // in 100 chance to raise the off-hand item for 60 ticks.
            if (hasShield(mob) && blockCooldown <= 0 && shieldBreakCooldown == 0) {
                if (random.nextInt(100) < 25) {
                    mob.m_6672_(InteractionHand.OFF_HAND);
                    blockCooldown = 60;
                }
            } else {
                // Otherwise the counter goes down, and m_5810_ is called on the tick it reaches
                // exactly 0. handleShieldHit makes the same call on a defender whose shield
                // breaks.
                blockCooldown--;
                if (blockCooldown == 0) {
                    mob.m_5810_();
                }
            }
        }
    }

    /**
     * Updates only the first FightAllVsAll goal that MobTickManager lists for the defender, so
     * hits from different attackers add up. The third hit, and any further hit until the break
     * cooldown ends, sets an 80-tick break and calls m_5810_ on the defender.
     */
    private void handleShieldHit(Mob defender) {
        for (ITickGoal goalWrapper : MobTickManager.getGoals(defender)) {
            if (!(goalWrapper instanceof FightAllVsAll faa)) continue;
            faa.shieldHitCount++;
            if (faa.shieldHitCount >= 3) {
                faa.shieldBreakCooldown = 80;
                defender.m_5810_();
            }
            break;
        }
    }

    private float getSkillMelee(Mob mob) {
        // Fixed hit chance used by tick; every mob gets 0.7.
        return 0.7f;
    }

    private boolean hasShield(Mob mob) {
        ItemStack offhand = mob.m_21206_();
        return offhand.m_41720_() instanceof ShieldItem;
    }

    private LivingEntity findClosestOpponent(Mob mob, Tournament activeTournament) {
        // Candidates are other participants of the same tournament that pass m_6084_, lie inside
        // the mob's box widened by m_82400_(100), and for which m_7307_(mob) is false.
        AABB searchArea = mob.m_20191_().m_82400_(100);
        List<LivingEntity> potentialTargets = mob.m_9236_().m_6443_(
                LivingEntity.class,
                searchArea,
                e -> e != mob && activeTournament.isParticipant(e) && e.m_6084_() && !e.m_7307_(mob)
        );

        LivingEntity closest = null;
        double closestDist = Double.MAX_VALUE;

        // Linear scan for the smallest m_20280_ value. On a tie the earlier entity in the list
        // wins, and an empty list gives null.
        for (LivingEntity entity : potentialTargets) {
            double dist = mob.m_20280_(entity);
            if (dist < closestDist) {
                closest = entity;
                closestDist = dist;
            }
        }

        return closest;
    }
}
