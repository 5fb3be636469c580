/*
 * Keeps a companion close to a commander player while it fights whatever a shared 30-block scan
 * reports. The goal runs while the commander exists and is alive. shouldStart also caches the
 * attack handler and start caches the navigator, and tick returns early if the navigator is
 * missing. Each tick, once requestMove allows it, the companion faces a panic attacker when it has
 * no live target, then attacks the scanned enemy within reach. It then walks toward the commander,
 * or the commander's mount, when more than 5 blocks away, and stops otherwise.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;

public class FollowCommander extends PrioritizedGoal {
    private static final boolean DEBUG = false;
    private static void log(String fmt, Object... args) { if (DEBUG) java.lang.System.out.printf("[CompanionAI] [FollowCommander-Goal]" + fmt + "%n", args); }
    
    /**
     * Rewritten by the scan on every tick, so it always holds the previous tick's result until the
     * scan runs again.
     */
    LivingEntity target = null;
    private CompanionAttackHandler attackHandler;
    private final Player targetPlayer;
    List<CompanionPlayer> formation = null;
    boolean lookingAtEnemy = false;
    /**
     * Counted down once per tick. It starts at 30, so during the first 30 ticks the companion also
     * turns toward any current target. Every attack that lands resets it to 30.
     */
    int cooldownFromLockEnemy = 30;
    private SmartNavigator navigator = null;
    /**
     * 5 blocks, squared.
     */
    private static final double FOLLOW_STOP_DIST_SQ = 25.0;

    public FollowCommander(int priority, Player player, List<CompanionPlayer> formation) {
        super(priority);
        targetPlayer = player;
        this.formation = formation;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Only applies to CompanionPlayers
        if (mob instanceof CompanionPlayer companion) {
            // The handler is cached here rather than in start, so the goal never starts for a
            // companion that has none.
            attackHandler = companion.getAttackHandler();
            if (attackHandler == null) return false;
            log("shouldStart called for mob: %s", mob.m_7755_().getString());
            return targetPlayer != null && targetPlayer.m_6084_();
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Continue for CompanionPlayers while the commander is alive
        if (mob instanceof CompanionPlayer companion) {
            return targetPlayer != null && targetPlayer.m_6084_();
        }
        return false;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            this.navigator = companion.getSmartNavigator();
            return;
        }
    }

    @Override
    public void stop(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            if (attackHandler == null) return;
            // When riding a horse, the horse's navigation is stopped rather than the companion's.
            if (companion.m_20159_() && companion.m_20202_() instanceof Horse horse) {
                horse.m_21573_().m_26573_();
            } else {
                companion.m_21573_().m_26573_();
            }
            return;
        }
    }

    @Override
    public void tick(Mob mob) {
        if (targetPlayer == null || !targetPlayer.m_6084_()) {
           System.out.println("From 1 returned");
            return;
        }
        if (mob instanceof CompanionPlayer companion) {
            if (navigator == null) { System.out.println("From 3 returned");return;}
          
            // When requestMove refuses, the whole tick is skipped: no scanning, attacking or
            // following.
            if (!requestMove(companion)) {
                log("requestMove denied");
                return;
            }
            
            // DISABLE VANILLA ROADS: Follow relative to commander instead
            companion.setAllowedToReact(false);
            navigator.disallowRoadTravel(true);

            // Panic shield: face the attacker while holding the shield
            if (companion.m_5448_() == null || !companion.m_5448_().m_6084_()) { // Only if NOT in battle
                if (attackHandler.isPanicBlocking() && CompanionAttackHandler.hasShield(companion)) {
                    LivingEntity panicAttacker = attackHandler.getPanicAttacker();
                     if (panicAttacker != null && panicAttacker.m_6084_()) {
                         // Look at attacker
                         double dx = panicAttacker.m_20185_() - companion.m_20185_();
                         double dz = panicAttacker.m_20189_() - companion.m_20189_();
                         float yaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
                         companion.m_146922_(yaw);
                         companion.m_5616_(yaw);
                     }
                }
            }
            
            if (target != null) {
                 attackHandler.clearPanicShield();
            }
            
            lookingAtEnemy = false;
            if (cooldownFromLockEnemy > 0) {
                cooldownFromLockEnemy--;
                if (companion.m_5448_() != null) {
                    attackHandler.clearPanicShield();
                    double dx = companion.m_5448_().m_20185_() - companion.m_20185_();
                    double dz = companion.m_5448_().m_20189_() - companion.m_20189_();
                    // Equivalent to the atan2(-dx, dz) form. For example, a target 5 blocks along
                    // +x gives 0 - 90 = -90 degrees.
                    float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                    companion.m_146922_(yaw);
                    companion.m_5616_(yaw);
                    companion.m_21563_().m_148051_(companion.m_5448_());
                }
            }
            // --- Scan for Enemies ---
            target = BattleScanManager.getSharedScanResult(companion, formation, 30);
            if (target != null) {
                
                companion.m_6710_(target);
                double dist = companion.m_20270_(target);
                if (CompanionAttackHandler.isArcher(companion)) {
                    // Fixed ranges here: 30 for archers and 3 for melee, whether mounted or not.
                    if (dist <= 30.0) { // Archer attack range
                        attackHandler.doRangedAttack(companion);
                        if (attackHandler.justAttackedEnemy) {
                            cooldownFromLockEnemy = 30; // Turn cooldown (1.5s)
                        }
                    }
                } else {
                    attackHandler.doShieldTick(companion);
                    if (dist <= 3.0) { // Melee attack range
                        attackHandler.doMeleeAttack(companion);
                        if (attackHandler.justAttackedEnemy) {
                            mob.m_21573_().m_26573_(); // stop to swing
                            cooldownFromLockEnemy = 30; // Turn cooldown
                        }
                    }
                }
            }

            // --- Follow Player or Mount ---
            net.minecraft.world.entity.Entity targetEntity = 
                (targetPlayer.m_20202_() != null) ? targetPlayer.m_20202_() : (net.minecraft.world.entity.Entity)targetPlayer;
            
            double distSq = companion.m_20182_().m_82557_(targetEntity.m_20182_());
            log("Distance to player or player's vehicle (on foot): %.1f", distSq);
            if (distSq > FOLLOW_STOP_DIST_SQ) {
                // Moving at the followed entity's speed keeps the companion's pace matched to the
                // commander's.
                navigator.travelTo(companion, targetEntity.m_20182_(), SmartNavigator.getPerSecondSpeed(targetEntity));
            } else {
                mob.m_21573_().m_26573_(); // stop if close enough
            }

            if (cooldownFromLockEnemy > 0) return;
            lookingAtEnemy = false;
        } else {
            System.out.println("From 2 returned"); 
           return;
        }
    }
}
