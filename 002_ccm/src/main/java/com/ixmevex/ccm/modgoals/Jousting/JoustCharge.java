/*
 * Drives a mounted companion down a straight jousting lane toward its tournament opponent.
 * shouldStart records both positions as the lane ends, picks the dominant horizontal axis, and
 * stores each side's lateral coordinate and their midpoint. start and tick read these fields, so
 * shouldStart must have succeeded first. While the tournament reports this pair as the current
 * match and not waiting, each tick stows a shield, couches a lance, faces the opponent and tries a
 * hit. It then either asks the tournament for a reset (midline crossed or lane end reached) or
 * keeps steering the mount. stop clears the opponent, which makes shouldContinue fail.
 */
package com.ixmevex.ccm.modgoals.Jousting;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;
import com.ixmevex.ccm.partytime.FeastAndTournamentTracker;
import com.ixmevex.ccm.partytime.Tournament;
import com.ixmevex.ccm.util.MountAndLanceUtil;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;

public class JoustCharge extends PrioritizedGoal {
    /**
     * Both ends are snapshots taken in shouldStart and do not follow the opponent as it moves.
     */
    private Vec3 startPoint;
    private Vec3 endPoint;
    private boolean axisIsX;
    private double ownLateral;
    private double midLateral;
    private boolean oppositeSideIsPositive;
    private LivingEntity opponent;
    /**
     * Passed as the speed argument to the mount's navigation call.
     */
    private final double joustSpeed = 1.6;

    public JoustCharge(int priority) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (!(mob.m_20202_() instanceof Mob)) return false;

        // These fields are written even when this method then returns false.
        startPoint = mob.m_20182_();
        opponent = findOpponent(mob);
        if (opponent == null) return false;

        endPoint = opponent.m_20182_();

        // Determine joust axis
        double dx = Math.abs(endPoint.f_82479_ - startPoint.f_82479_);
        double dz = Math.abs(endPoint.f_82481_ - startPoint.f_82481_);
        // Ties choose X. Example: start (0,64,0) and opponent (30,64,4) give dx 30 and dz 4, so
        // the axis is X. ownLateral is 0, oppLateral 4, midLateral 2, and oppositeSideIsPositive
        // is true.
        axisIsX = dx >= dz;

        // Set lateral refs
        double oppLateral;
        if (axisIsX) {
            ownLateral = startPoint.f_82481_;
            oppLateral = endPoint.f_82481_;
        } else {
            ownLateral = startPoint.f_82479_;
            oppLateral = endPoint.f_82479_;
        }
        midLateral = (ownLateral + oppLateral) / 2.0;
        // Equal lateral coordinates count as the positive side.
        oppositeSideIsPositive = oppLateral >= ownLateral;

        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Continue while jousting
        if (!mob.m_6084_() || opponent == null || !opponent.m_6084_()) return false;
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if (activeTournament == null) return false;
        return activeTournament.isCurrentJoustMatch(mob, opponent);
    }

    @Override
    public void start(Mob mob) {
        // Only a CompanionPlayer is steered, in both start and tick, though shouldStart accepts
        // any mob with a Mob vehicle.
        if (!(mob instanceof CompanionPlayer companionPlayer)) return;
        //Start Charge
        steerHorseToward(companionPlayer, getLaneTarget(companionPlayer));
    }

    @Override
    public void stop(Mob mob) {
        opponent = null;
    }

    @Override
    public void tick(Mob mob) {
        if (!(mob instanceof CompanionPlayer companionPlayer)) return;
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if (activeTournament == null || opponent == null || !activeTournament.isCurrentJoustMatch(mob, opponent)) return;
        
        // While waiting, nothing runs, including steering, so the mount keeps its last navigation
        // order.
        if (activeTournament.isJoustWaiting()) return;
        
        // Remove shield if present
        removeShieldIfPresent(companionPlayer);

        // Ensure couched lance
        if (MountAndLanceUtil.isEpicLance(companionPlayer.m_21205_())) {
            MountAndLanceUtil.ensureLanceIsCouched(companionPlayer);
        }

        // Look at opponent
        lookAtOpponentFully(companionPlayer, opponent);

        // Try to hit
        tryHit(companionPlayer, opponent);

        // Reset check: crossed enemy midline
        if (crossedMidLine(companionPlayer)) {
            activeTournament.triggerJoustReset(companionPlayer, opponent, Tournament.JoustResetReason.CROSSED_MID_LINE);
            return;
        }
        // Reset check: reached end of lane
        if (reachedLaneEnd(companionPlayer)) {
            activeTournament.triggerJoustReset(companionPlayer, opponent, Tournament.JoustResetReason.REACHED_LANE_END);
            return;
        }

        // Steer horse along lane
        steerHorseToward(companionPlayer, getLaneTarget(companionPlayer));
    }

    // --- Utility methods ---

    private Vec3 getLaneTarget(Mob mob) {
        if (axisIsX) {
            // The rider stays on its own lateral line and heads for the far end's axis coordinate
            // at its current height. With the example above, the target is (30, y, 0).
            return new Vec3(endPoint.f_82479_, mob.m_20186_(), ownLateral);
        } else {
            return new Vec3(ownLateral, mob.m_20186_(), endPoint.f_82481_);
        }
    }

    private boolean reachedLaneEnd(Mob mob) {
        Vec3 pos = mob.m_20182_();
        if (axisIsX) {
            boolean movingPositive = endPoint.f_82479_ >= startPoint.f_82479_;
            // The lane end is passed once the axis coordinate reaches or overshoots endPoint in
            // the start-to-end direction. For example, going from X 0 to 30, this becomes true at
            // x >= 30.
            return movingPositive ? pos.f_82479_ >= endPoint.f_82479_ : pos.f_82479_ <= endPoint.f_82479_;
        } else {
            boolean movingPositive = endPoint.f_82481_ >= startPoint.f_82481_;
            return movingPositive ? pos.f_82481_ >= endPoint.f_82481_ : pos.f_82481_ <= endPoint.f_82481_;
        }
    }

    private boolean crossedMidLine(Mob mob) {
        Vec3 pos = mob.m_20182_();
        double lateral = axisIsX ? pos.f_82481_ : pos.f_82479_;
        // Being exactly on the midline does not count. With midLateral 2 on the positive side, a
        // lateral of 2.5 crosses.
        return oppositeSideIsPositive ? lateral > midLateral : lateral < midLateral;
    }

    private void removeShieldIfPresent(CompanionPlayer companionPlayer) {
        ItemStack offHandItem = companionPlayer.m_21206_();
        if (offHandItem.m_41720_() instanceof ShieldItem) {
            // Try to put it into inventory
            Container inventory = companionPlayer.getInventory();
            int emptySlot = -1;
            // Takes the first empty slot. With no empty slot, the shield stays in the off hand.
            for (int i = 0; i < inventory.m_6643_(); i++) {
                if (inventory.m_8020_(i).m_41619_()) {
                    emptySlot = i;
                    break;
                }
            }
            if (emptySlot != -1) {
                // The copy is stored before the off hand is cleared, so the shield is not lost
                // between the two steps.
                inventory.m_6836_(emptySlot, offHandItem.m_41777_());
                companionPlayer.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
            }
        }
    }

    private void lookAtOpponentFully(Mob mob, LivingEntity target) {
        Vec3 dir = target.m_20182_().m_82546_(mob.m_20182_());
        double dx = dir.f_82479_;
        double dz = dir.f_82481_;
        double dy = target.m_20188_() - mob.m_20188_();

        // Same yaw and pitch formulas as used for looking at targets, but the vertical gap uses
        // m_20188_ on both entities.
        float yaw = (float)(Math.atan2(dz, dx) * (180 / Math.PI)) - 90f; // yaw
        float pitch = (float)-(Math.atan2(dy, Math.sqrt(dx*dx + dz*dz)) * (180 / Math.PI)); // pitch

        mob.m_146922_(yaw);
        mob.m_146926_(pitch);
        // Body, head and the values set above all get the same yaw so the rider faces the opponent
        // as a whole.
        mob.f_20883_ = yaw; // sync body too
        mob.f_20885_ = yaw; // sync head
    }

    private void tryHit(CompanionPlayer companionPlayer, LivingEntity opponent) {
        double hitDistance = 4.0;
        // The value of m_20280_ is compared with hitDistance squared, 16.
        if (companionPlayer.m_20280_(opponent) < hitDistance * hitDistance) {
            // This runs on every in-range tick, and no cooldown is kept in this class.
            companionPlayer.m_6674_(companionPlayer.m_7655_());
            // A Horse vehicle routes the hit through doLanceHit with the rider's riding and
            // lancing skills and main-hand item. Any other vehicle falls back to m_7327_ on the
            // opponent.
            if (companionPlayer.m_20202_() instanceof Horse horse) {
                MountAndLanceUtil.doLanceHit(horse, companionPlayer, companionPlayer.getSkill_riding(), companionPlayer.getSkill_lancing(), companionPlayer.m_21205_());
            } else {
                companionPlayer.m_7327_(opponent);
            }
        }
    }

    private LivingEntity findOpponent(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if (activeTournament == null) return null;
        LivingEntity opponent = activeTournament.getCurrentOpponentFor(mob);
        // Opponents that fail m_6084_ are rejected, so shouldStart returns false for them.
        if (opponent == null || !opponent.m_6084_()) return null;
        return opponent;
    }

    private void steerHorseToward(Mob rider, Vec3 target) {
        // The mount, not the rider, receives the navigation order.
        if (rider.m_20202_() instanceof Mob horse) {
            horse.m_21573_().m_26519_(
                target.f_82479_,
                target.f_82480_,
                target.f_82481_,
                joustSpeed
            );
        }
    }
}
