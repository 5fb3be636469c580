/*
 * Keeps a companion at a formation slot, given either as a BlockPos or as a Vec3, and lets it
 * fight from there. Each tick it raises or lowers a shield, takes a target from the shared battle
 * scan, and fires with a bow or crossbow within 30 blocks or strikes in melee within 3. For 10
 * ticks after an attack it only turns to face the target. Otherwise it walks to the slot through
 * SmartNavigator and, once there with no target, faces formationForward. tick does nothing until
 * start has cached the attack handler.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionAttackHandler;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;

public class PositionAction extends PrioritizedGoal {

    private BlockPos targetPos;
    private Vec3 targetPosVec3 = null;
    /**
     * Squared distance, so arrival on foot means within about 0.89 blocks. It is multiplied by 8
     * when mounted, giving 6.4, about 2.5 blocks.
     */
    private static double THRESHOLD_SQ = 0.8;
    /**
     * Read without a null check when the companion has arrived and has no target, so it must be
     * set before that happens.
     */
    public Vec3 formationForward = null;
    List<CompanionPlayer> formation = null;
    private SmartNavigator navigator;
    private CompanionAttackHandler attackHandler;
    LivingEntity target = null;
    private final boolean holdPositionWithShield;
    private static final int DEFAULT_COOLDOWN = 20;
    private int attackCooldown = 0;
    /**
     * Uses the BlockPos form with shield holding turned off.
     */
    public PositionAction(int priority, BlockPos targetPos,List<CompanionPlayer> formation) {
        this(priority, targetPos, false,formation);
    }
    /**
     * Exactly one of targetPos and targetPosVec3 is set; tick chooses between them by testing
     * targetPos for null.
     */
    public PositionAction(int priority, Vec3 targetPosVec3, boolean holdPositionWithShield,List<CompanionPlayer> formation) {
        super(priority);
        this.targetPosVec3 = targetPosVec3;
        this.holdPositionWithShield = holdPositionWithShield;
        this.formation = formation;
    }
    public PositionAction(int priority, BlockPos targetPos, boolean holdPositionWithShield,List<CompanionPlayer> formation) {
        super(priority);
        this.targetPos = targetPos;
        this.holdPositionWithShield = holdPositionWithShield;
        this.formation = formation;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        return mob instanceof CompanionPlayer;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return mob instanceof CompanionPlayer;
    }

    @Override
    public void start(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {

            navigator = companion.getSmartNavigator();
            attackHandler = companion.getAttackHandler();
        }
    }

    @Override
    public void stop(Mob mob) {
        mob.m_21573_().m_26573_();
    }

    /**
     * Counts ticks since this goal object was created and is compared with lastAttackTick to time
     * the post-attack hold.
     */
    int currentTick = 0;
    int reactionTime = 40;
    private long lastAttackTick = -1;

    @Override
    public void tick(Mob mob) {
        if (mob instanceof CompanionPlayer companion) {
            // Stays idle until start has run on a CompanionPlayer.
            if(attackHandler==null) return;
            companion.setAllowedToReact(false);

            // Block with the shield if enabled and one is held in the off hand
            if (holdPositionWithShield && companion.m_21206_().m_41720_() instanceof ShieldItem) {
                if (!companion.m_6117_()) {
                    companion.m_6672_(InteractionHand.OFF_HAND);
                }
            } else if (companion.m_6117_()) {
                companion.m_5810_();
            }

            // Look up a target from the shared battle scan
            target = BattleScanManager.getSharedScanResult(companion, formation, 30);
            // Eyes are preoccupied whenever there is a target
           boolean eyesPreoccupied = target != null;
            //check range
            currentTick++;
            if (target != null) {
                mob.m_6710_(target);
                double dist = companion.m_20270_(target);
                if (mob.m_21205_().m_41720_() instanceof BowItem
                        || mob.m_21205_().m_41720_() instanceof CrossbowItem) {
                    if (dist <= 30.0&& companion.isAllowedToFire()) {
                        // Perform ranged attack
                        attackHandler.doRangedAttack(companion);
                        // Halts navigation right after an attack so the companion stops moving to
                        // strike.
                        if (attackHandler.justAttackedEnemy) {
                            mob.m_21573_().m_26573_();
                            lastAttackTick = currentTick;
                        }
                    }
                } else {
                    // Perform melee attack
                    if (dist <= 3.0) {
                        attackHandler.doMeleeAttack(companion);
                        if (attackHandler.justAttackedEnemy) {
                            mob.m_21573_().m_26573_();
                            lastAttackTick = currentTick;
                        }
                    }
                }
                //are we attacking?
                boolean justAttacked = currentTick+ -lastAttackTick <= 10;
                if(justAttacked) {
                    // Turn toward the attacked target
                    double dx = target.m_20185_() - companion.m_20185_();
                    double dz = target.m_20189_() - companion.m_20189_();

                    // atan2(-dx, dz) converted to degrees gives the yaw; for example, a target
                    // straight along +Z gives 0°, and one along +X gives -90°. The head is then
                    // matched to the body yaw.
                    companion.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
                    companion.m_5616_(companion.m_146908_());

                    // This tick is "occupied" by the combat action
                    eyesPreoccupied = true;

                    // Skip the rest of this tick
                    return;
                }
            }

            double distSq;

            // When mounted, distance is measured from the vehicle's position, because that is what
            // actually travels.
            if (mob.m_20159_() && mob.m_20202_() != null) {
                distSq = targetPos != null
                        ? mob.m_20202_().m_20183_().m_203198_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_())
                        : mob.m_20202_().m_20183_().m_203198_(targetPosVec3.m_7096_(), targetPosVec3.m_7098_(), targetPosVec3.m_7094_());
            } else {
                distSq = targetPos != null
                        ? companion.m_20183_().m_203198_(targetPos.m_123341_(), targetPos.m_123342_(), targetPos.m_123343_())
                        : companion.m_20183_().m_203198_(targetPosVec3.m_7096_(), targetPosVec3.m_7098_(), targetPosVec3.m_7094_());
            }

            double threshold = companion.m_20202_() == null ? THRESHOLD_SQ : THRESHOLD_SQ * 8;
            boolean arrived = distSq < threshold;

            if (arrived) {
                mob.m_21573_().m_26573_();

                // Look in formation forward direction when idle
                if(!eyesPreoccupied) {
                    // Faces along formationForward using the same yaw formula as the attack turn.
                    companion.m_146922_((float) Math.toDegrees(Math.atan2(-formationForward.f_82479_, formationForward.f_82481_)));
                    companion.m_5616_(companion.m_146908_());
                }
            } else {
                if (navigator != null) {
                    // Road travel is turned off on every tick before the travel request is made.
                    navigator.disallowRoadTravel(true);
                    if (targetPos == null) {
                        navigator.travelTo(companion, targetPosVec3, 0);
                    } else {
                        navigator.travelTo(companion, targetPos.m_252807_(), 0);
                    }
                }
            }
        }
    }
}
