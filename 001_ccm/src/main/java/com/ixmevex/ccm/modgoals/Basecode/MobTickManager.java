/*
 * Keeps a static per-Mob list of ITickGoal objects and runs them once per tickGoals call. Callers
 * add goals with register, and tickGoals walks only the PrioritizedGoal entries in ascending
 * getPriority order, starting, ticking or stopping each one and setting its running flag to match.
 * The clear and cleanUp methods prune the same shared lists, so goals removed there are no longer
 * seen by tickGoals. Lower numbers count as more urgent: 0 and 1 are treated as high priority and
 * 2 or more as mundane.
 */
package com.ixmevex.ccm.modgoals.Basecode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.world.entity.Mob;

public class MobTickManager {

    /**
     * Shared by every caller; getGoals and getAllGoals hand out this map and its lists directly,
     * so changes made through them change what gets ticked.
     */
    private static final Map<Mob, List<ITickGoal>> mobGoals = new HashMap<>();

   static private final boolean DEBUG = false;  // flip to true when you want logs
   private static void log(String fmt, Object... args) {
       if (!DEBUG) return;
       System.out.println("[GOAL DEBUG] " + String.format(fmt, args));
   }

    /**
     * Appends without checking for duplicates, so registering the same goal twice makes it run
     * twice per tick.
     */
    public static void register(Mob mob, ITickGoal goal) {
        mobGoals.computeIfAbsent(mob, k -> new ArrayList<>()).add(goal);
    }

    /**
     * Removes only the first equal entry; an emptied list stays in the map until clearGoals
     * removes the mob's entry.
     */
    public static void unregister(Mob mob, ITickGoal goal) {
        List<ITickGoal> list = mobGoals.get(mob);
        if (list != null) list.remove(goal);
    }

    public static List<ITickGoal> getGoals(Mob mob) {
        // Returns the live list when one exists, otherwise an immutable empty list that is not
        // stored in the map.
        return mobGoals.getOrDefault(mob, Collections.emptyList());
    }

    public static Map<Mob, List<ITickGoal>> getAllGoals() {
        return mobGoals;
    }

    public static void printAllGoals() {
        for (Map.Entry<Mob, List<ITickGoal>> entry : mobGoals.entrySet()) {
            Mob mob = entry.getKey();
            List<ITickGoal> goals = entry.getValue();

            System.out.println("  Mob: " + mob.m_7755_().getString() + " (" + mob.m_20148_() + ")");
            for (ITickGoal goal : goals) {
                System.out.println("    - Goal: " + goal.getClass().getSimpleName());
            }
        }
    }

    public static void tickGoals(Mob mob) {
        // reset permission flags at the start of each tick
        log("Resetting move/useHands permissions for mob %s", mob.m_7755_().getString());
        PrioritizedGoal.resetPermissions(mob);

        // 1) fetch & sort *only* the PrioritizedGoals (highest priority first)
        List<PrioritizedGoal> goals = mobGoals.getOrDefault(mob, List.of()).stream()
                .filter(g -> g instanceof PrioritizedGoal)
                .map(g -> (PrioritizedGoal)g)
                .sorted(Comparator.comparingInt(PrioritizedGoal::getPriority))
                .toList();

        log("Sorted goals (by priority): %s",
                goals.stream()
                        .map(g -> g.getClass().getSimpleName() + "(p=" + g.getPriority() + ")")
                        .toList()
        );

        // The sort is ascending and stable, so priorities 2, 0, 1 are handled as 0, 1, 2, and
        // equal priorities keep registration order; entries that are not PrioritizedGoal are never
        // ticked here.
        for (PrioritizedGoal pg : goals) {
            String name = pg.getClass().getSimpleName();
            if (pg.isRunning()) {
                // The log arguments are evaluated even when DEBUG is false, so shouldContinue runs
                // here and again on the next line; the same holds for shouldStart below.
                log("→ %s is running → shouldContinue? %b", name, pg.shouldContinue(mob));
                if (pg.shouldContinue(mob)) {
                    log("   • continuing %s.tick()", name);
                    pg.tick(mob);
                } else {
                    log("   • stopping %s", name);
                    // A goal that stops is not ticked in this call, and it can start again on a
                    // later call once shouldStart returns true.
                    pg.stop(mob);
                    pg.setRunning(false);
                }
            } else {
                log("→ %s is not running → shouldStart? %b", name, pg.shouldStart(mob));
                if (pg.shouldStart(mob)) {
                    log("   • starting %s", name);
                    // A goal that starts is ticked in this same call, so its first update does not
                    // wait for the next tick.
                    pg.start(mob);
                    pg.setRunning(true);

                    log("   • first-tick %s.tick()", name);
                    pg.tick(mob);
                }
            }
        }
    }


    /**
     * Returns false when the mob has no list or no goal matches, and stops at the first match.
     */
    public static boolean contains(Mob mob, Predicate<ITickGoal> condition) {
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null) return false;
        for (ITickGoal g : goals) {
            if (condition.test(g)) return true;
        }
        return false;
    }

    public static void cleanUp() {
        Iterator<Map.Entry<Mob, List<ITickGoal>>> iterator = mobGoals.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<Mob, List<ITickGoal>> entry = iterator.next();

            Mob mob = entry.getKey();

            // Drops the whole entry for a null mob or for one that fails any of these three
            // checks, together with its goals.
            if (mob == null || !mob.m_6084_() || mob.m_213877_() || mob.m_21224_()) {
                iterator.remove(); // safe removal through the iterator
                continue;
            }

            List<ITickGoal> goals = entry.getValue();
            goals.removeIf(Objects::isNull);
        }
    }
    /** Clear ALL registered goals for this mob. */
    public static void clearGoals(Mob mob) {
        log("clearGoals(): clearing ALL goals for mob %s", mob.m_7755_().getString());
        List<ITickGoal> before = mobGoals.getOrDefault(mob, List.of());
        log("  • before: %s", before.stream().map(g -> g.getClass().getSimpleName()).toList());
        // Removes the map entry itself rather than emptying the list, so a list taken earlier from
        // getGoals is no longer the one that gets ticked.
        mobGoals.remove(mob);
        log("  • after: %s", mobGoals.getOrDefault(mob, List.of()));
    }

    /** Clear only non-priority (mundane) PrioritizedGoals */
    public static void clearMundaneGoals(Mob mob) {
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null) {
            log("clearMundaneGoals(): no goals to clear for mob %s", mob.m_7755_().getString());
            return;
        }
        // Goals that are not PrioritizedGoal are kept. Example: priorities 0, 1, 2 and 5 leave
        // only 0 and 1.
        log("clearMundaneGoals(): before for %s → %s",
                mob.m_7755_().getString(),
                goals.stream().map(g -> g.getClass().getSimpleName() + "(p=" + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?") + ")").toList()
        );

        // remove priority 2 and above (mundane); keep 0 and 1
        goals.removeIf(goal ->
                goal instanceof PrioritizedGoal pg && pg.getPriority() >= 2
        );

        log("clearMundaneGoals(): after → %s",
                goals.stream().map(g -> g.getClass().getSimpleName() + "(p=" + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?") + ")").toList()
        );
    }


    /** Clear only high-priority PrioritizedGoals (priority 1 and below) */
    public static void clearHighPriorityGoals(Mob mob) {
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null) {
            log("clearHighPriorityGoals(): no goals to clear for mob %s", mob.m_7755_().getString());
            return;
        }
        log("clearHighPriorityGoals(): before for %s → %s",
                mob.m_7755_().getString(),
                goals.stream().map(g -> g.getClass().getSimpleName() + "(p=" + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?") + ")").toList()
        );

        // The mirror of clearMundaneGoals: priorities 0, 1 and any negative value go, while 2 and
        // above stay, as do entries that are not PrioritizedGoal.
        goals.removeIf(goal ->
                goal instanceof PrioritizedGoal pg &&
                        pg.getPriority() <= 1
        );

        log("clearHighPriorityGoals(): after → %s",
                goals.stream().map(g -> g.getClass().getSimpleName() + "(p=" + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?") + ")").toList()
        );
    }

    public static void clearType(Mob mob, Class<? extends ITickGoal> clazz) {
        List<ITickGoal> list = getGoals(mob);
        if (list == null)
            return;
        log("clearType(): removing all %s goals from %s", clazz.getSimpleName(), mob.m_7755_().getString());
        // Subclasses match too, since isInstance accepts any subtype of clazz.
        list.removeIf(clazz::isInstance);
    }

    public static void clearTypeByPredicate(Mob mob, Predicate<ITickGoal> filter) {
        List<ITickGoal> list = getGoals(mob);
        if (list == null)
            return;
        list.removeIf(filter);
    }
}
