/*
 * Drives a joust for a mob whose m_20202_ result is a Mob: it shuttles along the line from its own
 * position toward its tournament opponent, facing that opponent and striking when close.
 * shouldStart fixes startPoint, endPoint and chargeDirection once. start and tick then send the
 * mob to the point chosen by chargingForward, and tick flips that flag at each leg's end.
 */
package com.ixmevex.ccm.modgoals.Jousting;

import com.ixmevex.ccm.jousting.FeastAndTournamentTracker;
import com.ixmevex.ccm.jousting.Tournament;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

public class JoustCharge extends PrioritizedGoal {
    private final int maxChargeDistance = 20;
    private Vec3 startPoint;
    private Vec3 endPoint;
    private Vec3 chargeDirection;
    /**
     * Starts true, and stop never resets it, so a restarted charge may set off backward.
     */
    private boolean chargingForward = true;
    private LivingEntity opponent;
    private final double joustSpeed = 1.6;

    public JoustCharge(int priority) {
        super(priority);
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // The goal only starts when m_20202_ returns a Mob.
        if (!(mob.m_20202_() instanceof Mob)) return false;
        startPoint = mob.m_20182_();
        opponent = findOpponent(mob);
        if (opponent == null) return false;
        endPoint = opponent.m_20182_();
        // Fixed here, so later legs reuse this line even if the opponent moves.
        chargeDirection = endPoint.m_82546_(startPoint).m_82541_();
        return true;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        return mob.m_6084_() && opponent != null && opponent.m_6084_();
    }

    @Override
    public void start(Mob mob) {
        goToDestination(mob, getCurrentTargetPoint(mob));
    }

    @Override
    public void stop(Mob mob) {
        opponent = null;
    }

    @Override
    public void tick(Mob mob) {
        if (opponent != null) {
            lookAtOpponentFully(mob, opponent);
            tryHit(mob, opponent);
        }
        // Either test ends the leg: the flag flips and the mob heads for the other target.
        if (mob.m_21573_().m_26571_() || mob.m_20238_(getCurrentTargetPoint(mob)) < 2) {
            chargingForward = !chargingForward;
            goToDestination(mob, getCurrentTargetPoint(mob));
        }
    }

    private void goToDestination(Mob mob, Vec3 destination) {
        PathNavigation nav = mob.m_21573_();
        nav.m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, joustSpeed);
    }

    private Vec3 getCurrentTargetPoint(Mob mob) {
        Vec3 origin = chargingForward ? startPoint : endPoint;
        // Forward legs aim at startPoint plus 20 times chargeDirection, backward legs at endPoint
        // minus 20 times it.
        return origin.m_82549_(chargeDirection.m_82490_(maxChargeDistance * (chargingForward ? 1 : -1)));
    }

    private void lookAtOpponentFully(Mob mob, LivingEntity target) {
        Vec3 dir = target.m_20182_().m_82546_(mob.m_20182_());
        double dx = dir.f_82479_;
        double dz = dir.f_82481_;
        double dy = target.m_20188_() - mob.m_20188_();

        // For a target straight along +z, atan2 gives 90 degrees, so yaw is 0.
        float yaw = (float)(Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        float pitch = (float)(-(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI)));

        mob.m_146922_(yaw);
        mob.m_146926_(pitch);

        // make sure body rotates too
        mob.f_20883_ = yaw;
        mob.f_20885_ = yaw;
    }

    private void tryHit(Mob mob, LivingEntity opponent) {
        double hitDistance = 4.0;
        // Compared with 16, the square of hitDistance.
        if (mob.m_20280_(opponent) < hitDistance * hitDistance) {
            mob.m_6674_(mob.m_7655_());
            mob.m_7327_(opponent);
        }
    }

    private LivingEntity findOpponent(Mob mob) {
        Tournament activeTournament = FeastAndTournamentTracker.getInstance().getTournamentForEntity(mob);
        if(activeTournament == null){return null;}

        LivingEntity opponent = activeTournament.getCurrentOpponentFor(mob);
        // An opponent failing m_6084_ counts as none, so shouldStart returns false.
        if(opponent == null || !opponent.m_6084_()){return null;}

        return opponent;
    }
}
