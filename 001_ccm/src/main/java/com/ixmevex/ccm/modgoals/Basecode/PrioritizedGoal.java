package com.ixmevex.ccm.modgoals.Basecode;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.Mob;

/**
 * Abstract base for goals that adhere to priority, interruptibility,
 * and share the movement & hand‐use permission model:
 *
 *  • At most one would-be “navigator” per tick (moves)
 *  • At most one would-be “hand-using” goal per tick (opens containers, uses tools)
 *
 * Unlike “blocking” goals, we don’t hard-lock the mob—a high-priority action can
 * always start, even if a lower-priority one is still running.
 */
public abstract class PrioritizedGoal implements ITickGoal {

    private final int priority;
    private boolean running = false;

    public static class Permission {
        public boolean moved = false;
        public boolean usedHands = false;
    }

    // ——— PER-TICK PERMISSIONS ———
    private static final Map<Mob, Permission> permissions = new IdentityHashMap<>();

    /** Called at the start of each tick so every mob resets its perms */
    public static void resetPermissions(Mob mob) {
        permissions.put(mob, new Permission());
    }

    /** Attempt to claim move rights this tick */
    public static boolean requestMove(Mob mob) {
        var p = permissions.get(mob);
        if (p != null && !p.moved) {
            p.moved = true;
            return true;
        }
        return false;
    }

    /** Attempt to claim hand-use rights this tick */
    public static boolean requestUseHands(Mob mob) {
        var p = permissions.get(mob);
        if (p != null && !p.usedHands) {
            p.usedHands = true;
            return true;
        }
        return false;
    }

    // ——— PRIORITY & ACTIVITY ———

    public PrioritizedGoal(int priority) {
        this.priority = priority;
    }

    /** Lower value = higher priority (0 is most urgent) */
    public int getPriority() { return priority; }

    /** Is this goal currently active? */
    public boolean isRunning() { return running; }
    public void  setRunning(boolean running) { this.running = running; }

    // ——— TICKGOAL HOOKS ———

    @Override public abstract boolean shouldStart(Mob mob);
    @Override public abstract boolean shouldContinue(Mob mob);

    @Override public abstract void start(Mob mob);
    @Override public abstract void stop(Mob mob);
    @Override public abstract void tick(Mob mob);
}
