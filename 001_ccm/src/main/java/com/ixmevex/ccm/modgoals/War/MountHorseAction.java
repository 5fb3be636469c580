package com.ixmevex.ccm.modgoals.War;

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

/**
 * The mode is fixed at construction. With mountFlag true, the goal seeks and mounts a horse from
 * getClosestHorse; with false, it calls m_8127_ whenever m_20159_() is true.
 */
public class MountHorseAction extends PrioritizedGoal {
    private static final Logger LOGGER = LogManager.getLogger(MountHorseAction.class);
    private Horse targetHorse;
    private static final double SEARCH_RADIUS = 10.0;
    private static final double MOUNT_DISTANCE_SQR = 4.0; // 2 blocks * 2 blocks.
    private final boolean mountFlag; // If true, behave as mount action; if false, force dismount.

    public MountHorseAction(int priority, boolean mountFlag) {
        super(priority);
        this.mountFlag = mountFlag;
    }

    @Override
    public boolean shouldStart(Mob companion) {
        // For dismount: if already mounted, we should activate.
        if (!mountFlag && companion.m_20159_()) {
            return true;
        }
        // For mounting: if already mounted, no need to start.
        if (mountFlag && companion.m_20159_()) {
            return false;
        }
        if (mountFlag) {
            // shouldStart has a side effect: it stores the found horse in targetHorse, which start
            // and tick reuse rather than searching again.
            targetHorse = getClosestHorse(companion);
            return targetHorse != null;
        }
        return false;
    }

    @Override
    public boolean shouldContinue(Mob companion) {
        if (mountFlag) {
            // Continue only if not mounted and a target horse is still valid.
            boolean continueMount = !companion.m_20159_() && targetHorse != null && targetHorse.m_6084_();
            return continueMount;
        } else {
            // For dismount action: continue only if still mounted.
            boolean continueDismount = companion.m_20159_();
            return continueDismount;
        }
    }

    @Override
    public void start(Mob companion) {
        if (mountFlag) {
            // A horse that is no longer m_6084_() or now m_20160_() is dropped. Navigation stops
            // and a new search runs, but acting on the new horse waits for the next tick.
            if (targetHorse == null || !targetHorse.m_6084_() || targetHorse.m_20160_()) {
                // If target horse not ready, reset navigation and search again.
                companion.m_21573_().m_26573_();
                targetHorse = getClosestHorse(companion);
                return;
            }
            double distSqr = companion.m_20280_(targetHorse);
            // Distances are compared squared, so 4.0 means within 2 blocks. Farther away, the mob
            // paths toward the horse at speed 1.0, and tick repeats the check every tick.
            if (distSqr <= MOUNT_DISTANCE_SQR) {
                companion.m_7998_(targetHorse, true);
            } else {
                PathNavigation nav = companion.m_21573_();
                nav.m_5624_(targetHorse, 1.0);
            }
        } else {
            // For dismount action, force dismount when starting.
            if (companion.m_20159_()) {
                companion.m_8127_();
            }
        }
    }

    @Override
    public void stop(Mob companion) {
        if (mountFlag) {
            // Clearing the target makes the next shouldStart search afresh.
            targetHorse = null;
        } else {
            if (companion.m_20159_()) {
                companion.m_8127_();
            }
        }
    }

    @Override
    public void tick(Mob companion) {
        if (mountFlag) {
            if (targetHorse == null || !targetHorse.m_6084_() || targetHorse.m_20160_()) {
                companion.m_21573_().m_26573_();
                targetHorse = getClosestHorse(companion);
                return;
            }
            double distSqr = companion.m_20280_(targetHorse);
            if (distSqr <= MOUNT_DISTANCE_SQR) {
                companion.m_7998_(targetHorse, true);
            } else {
                PathNavigation nav = companion.m_21573_();
                nav.m_5624_(targetHorse, 1.0);
            }
        } else {
            if (companion.m_20159_()) {
                companion.m_8127_();
            }
        }
    }

    /**
     * Returns the closest tamed horse that is ready to mount.
     * A horse is ready if it is alive, tamed, not carrying a rider and has an age >= 0.
     */
    public Horse getClosestHorse(Mob companion) {
        Level world = companion.m_9236_();
        // The box extends SEARCH_RADIUS along every axis, making a 20-block cube. A horse near a
        // corner can be about 17.3 blocks away (10 × √3).
        List<Horse> horses = world.m_6443_(
            Horse.class,
            new AABB(
                companion.m_20185_() - SEARCH_RADIUS, companion.m_20186_() - SEARCH_RADIUS, companion.m_20189_() - SEARCH_RADIUS,
                companion.m_20185_() + SEARCH_RADIUS, companion.m_20186_() + SEARCH_RADIUS, companion.m_20189_() + SEARCH_RADIUS
            ),
            horse -> horse.m_6084_() && horse.m_30614_() && !horse.m_20160_() && horse.m_146764_() >= 0
        );
        if (!horses.isEmpty()) {
            // Sorting by squared distance leaves the nearest horse at index 0. An empty result
            // returns null.
            horses.sort(Comparator.comparingDouble(h -> h.m_20280_(companion)));
            Horse closestHorse = horses.get(0);
            return closestHorse;
        }
        return null;
    }
}
