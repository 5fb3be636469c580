/*
 * One goal class serves two modes chosen by mountFlag. When mountFlag is true, it picks the
 * nearest qualifying horse within a 10-block box, walks to it and mounts once it is within 2
 * blocks. When mountFlag is false, it simply dismounts while riding. shouldStart picks the horse,
 * start and tick repeat the same approach-or-mount step, and shouldContinue ends the goal once the
 * mob is riding, or no longer riding in dismount mode.
 */
package com.ixmevex.ccm.modgoals.War;

import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MountHorseAction extends PrioritizedGoal {
    private static final Logger LOGGER = LogManager.getLogger(MountHorseAction.class);

    private Horse targetHorse;
    private static final double SEARCH_RADIUS = 10.0;
    private static final double MOUNT_DISTANCE_SQR = 4.0; // ~2 block distance
    /**
     * true selects the mount mode and false the dismount mode; the value is fixed for the life of
     * the goal.
     */
    private final boolean mountFlag;

    public MountHorseAction(int priority, boolean mountFlag) {
        super(priority);
        this.mountFlag = mountFlag;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        // Dismount mode starts only while the mob is riding, and mount mode only while it is not.
        if(!mountFlag && mob.m_20159_()) {
            return true;
        }
        if(mountFlag && mob.m_20159_()){
            return false;
        }

        if(mountFlag) {
            targetHorse = getClosestHorse(mob);
            boolean result = targetHorse != null;
            return result;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        if(mountFlag) {
            // Mount mode keeps going until the mob is riding or the chosen horse has stopped
            // passing the m_6084_ check.
            boolean continueMount = !mob.m_20159_() && targetHorse != null && targetHorse.m_6084_();
            return continueMount;
        }
        boolean continueDismount = mob.m_20159_();
        return continueDismount;
    }

    @Override
    public void start(Mob mob) {
        if(mountFlag) {
            // If the chosen horse has gone or already carries a rider, navigation is stopped and a
            // new horse is picked; the next tick then acts on it.
            if (targetHorse == null || !targetHorse.m_6084_() || targetHorse.m_20160_()) {
                mob.m_21573_().m_26573_();
                targetHorse = getClosestHorse(mob);
                return;
            }

            double distSqr = mob.m_20280_(targetHorse);

            // 4.0 squared is 2 blocks, so for example a horse 1.8 blocks away (3.24 squared) is
            // mounted on the spot.
            if (distSqr <= MOUNT_DISTANCE_SQR) {
                mob.m_7998_(targetHorse, true);
            } else {
                PathNavigation nav = mob.m_21573_();
                nav.m_5624_(targetHorse, SmartNavigator.getPerSecondSpeed(mob));
            }
        }else{
            if(mob.m_20159_())
                mob.m_8127_();
        }
    }

    @Override
    public void stop(Mob mob) {
        if(mountFlag) {
            targetHorse = null;
        }else{
            if (mob.m_20159_())
                mob.m_8127_();
        }
    }

    @Override
    public void tick(Mob mob) {
        if(mountFlag) {
            if (targetHorse == null || !targetHorse.m_6084_() || targetHorse.m_20160_()) {
                mob.m_21573_().m_26573_();
                targetHorse = getClosestHorse(mob);
                return;
            }

            double distSqr = mob.m_20280_(targetHorse);

            if (distSqr <= MOUNT_DISTANCE_SQR) {
                mob.m_7998_(targetHorse, true);
            } else {
                PathNavigation nav = mob.m_21573_();
                // Re-issued every tick, so the path follows a horse that moves.
                nav.m_5624_(targetHorse, SmartNavigator.getPerSecondSpeed(mob));
            }
        }else{
            if(mob.m_20159_())
                mob.m_8127_();
        }
    }

    public Horse getClosestHorse(Mob mob) {
        Level world = mob.m_9236_();
        // The search box is a cube extending 10 blocks each way, so horses near its corners, up to
        // about 17.3 blocks away, can qualify. Candidates must pass m_6084_ and m_30614_, carry no
        // rider, and have m_146764_ of at least 0.
        List<Horse> horses = world.m_6443_(Horse.class, new AABB(
                mob.m_20185_() - SEARCH_RADIUS, mob.m_20186_() - SEARCH_RADIUS, mob.m_20189_() - SEARCH_RADIUS,
                mob.m_20185_() + SEARCH_RADIUS, mob.m_20186_() + SEARCH_RADIUS, mob.m_20189_() + SEARCH_RADIUS),
                horse -> horse.m_6084_() && horse.m_30614_() && !horse.m_20160_() && horse.m_146764_() >= 0);

        if (!horses.isEmpty()) {
            // Sorted by squared distance to the mob, so the first element is the nearest
            // candidate.
            horses.sort(Comparator.comparingDouble(h -> h.m_20280_(mob)));
            Horse closestHorse = horses.get(0);
            return closestHorse;
        }

        return null;
    }
}
