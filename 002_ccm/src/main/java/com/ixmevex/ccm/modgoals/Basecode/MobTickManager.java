/*
 * Keeps one static registry from each Mob to its ITickGoal list and runs those goals on each
 * tickGoals call. Goals are added with register and ticked in ascending priority order when they
 * are PrioritizedGoal instances. The clear methods and cleanUp prune them, and they are written to
 * and read from a CompoundTag by class name. getGoals and getAllGoals return the live collections,
 * so changes made through them affect later ticks.
 */
package com.ixmevex.ccm.modgoals.Basecode;

import com.ixmevex.ccm.modgoals.Regular.GotoAction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Mob;

public class MobTickManager {

    /**
     * Entries stay until clearGoals or cleanUp removes them, so a dead mob keeps its list until
     * cleanUp runs.
     */
    private static final Map<Mob, List<ITickGoal>> mobGoals = new HashMap<>();

    /**
     * While this is false, log prints nothing, but the arguments passed to it are still evaluated.
     */
    private static final boolean DEBUG = false;

    private static void log(String fmt, Object... args) {
        if (DEBUG) {
            System.out.printf("[MobTickManager] " + fmt + "%n", args);
        }
    }

    public static void register(Mob mob, ITickGoal goal) {
        // The same goal can be added twice; it then appears twice in the list and is processed
        // twice per tickGoals call.
        mobGoals.computeIfAbsent(mob, k -> new ArrayList<>()).add(goal);
    }

    public static void unregister(Mob mob, ITickGoal goal) {
        // Removes only the first occurrence of the goal, ignores an unknown mob, and does not call
        // the goal's stop().
        List<ITickGoal> list = mobGoals.get(mob);
        if (list != null)
            list.remove(goal);
    }

    public static List<ITickGoal> getGoals(Mob mob) {
        // Stores an empty list for a mob not seen before, so this never returns null and registers
        // the mob as a side effect.
        return mobGoals.computeIfAbsent(mob, m -> new ArrayList<>());
    }

    public static Map<Mob, List<ITickGoal>> getAllGoals() {
        return mobGoals;
    }

    public static void printAllGoals() {
        for (Map.Entry<Mob, List<ITickGoal>> entry : mobGoals.entrySet()) {
            Mob mob = entry.getKey();
            List<ITickGoal> goals = entry.getValue();

            System.out.println(
                    "  Mob: " + mob.m_7755_().getString() + " (" + mob.m_20148_() + ")");
            for (ITickGoal goal : goals) {
                System.out.println("    - Goal: " + goal.getClass().getSimpleName());
            }
        }
    }

    public static void tickGoals(Mob mob) {
        log("Resetting move/useHands permissions for mob %s", mob.m_7755_().getString());
        PrioritizedGoal.resetPermissions(mob);

        // Only PrioritizedGoal instances are ticked here. The ascending sort runs priority 0
        // before 1, and toList builds a separate list, so goals added or removed during this pass
        // do not disturb the loop.
        List<PrioritizedGoal> goals = mobGoals.getOrDefault(mob, List.of()).stream()
                .filter(g -> g instanceof PrioritizedGoal)
                .map(g -> (PrioritizedGoal) g)
                .sorted(Comparator.comparingInt(PrioritizedGoal::getPriority))
                .toList();
        log("Sorted goals (by priority): %s",
                goals.stream()
                        .map(g -> g.getClass().getSimpleName() + "(p=" + g.getPriority() + ")")
                        .toList());

        for (PrioritizedGoal pg : goals) {
            String name = pg.getClass().getSimpleName();
            if (pg.isRunning()) {
                // The log argument calls shouldContinue even while DEBUG is false, so a running
                // goal has it evaluated twice per tick; shouldStart is evaluated twice in the same
                // way below.
                log("→ %s is running → shouldContinue? %b", name, pg.shouldContinue(mob));
                if (pg.shouldContinue(mob)) {
                    log("   • continuing %s.tick()", name);
                    pg.tick(mob);
                } else {
                    log("   • stopping %s", name);
                    // A goal that declines to continue is stopped and marked idle, and it can
                    // start again on a later call.
                    pg.stop(mob);
                    pg.setRunning(false);
                }
            } else {
                log("→ %s is not running → shouldStart? %b", name, pg.shouldStart(mob));
                if (pg.shouldStart(mob)) {
                    log("   • starting %s", name);
                    pg.start(mob);
                    pg.setRunning(true);

                    // Give it its first tick so it can set flags/do on-tick stuff—and have its
                    // effect persist this frame
                    log("   • first-tick %s.tick()", name);
                    pg.tick(mob);
                }
            }
        }
    }

    public static boolean contains(Mob mob, Predicate<ITickGoal> condition) {
        // Tests goals of every type and stops at the first match; an unregistered mob gives false
        // without gaining an entry.
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null)
            return false;

        for (ITickGoal g : goals) {
            if (condition.test(g)) {
                return true;
            }
        }
        return false;
    }

    public static void cleanUp() {
        // iterator.remove lets entries be dropped during iteration. An entry is dropped when its
        // mob is null, m_6084_ is false, m_213877_ is true or m_21224_ is true; the lists that
        // remain lose their null goals.
        Iterator<Map.Entry<Mob, List<ITickGoal>>> iterator = mobGoals.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Mob, List<ITickGoal>> entry = iterator.next();
            Mob mob = entry.getKey();
            if (mob == null || !mob.m_6084_() || mob.m_213877_() || mob.m_21224_()) {
                iterator.remove();
                continue;
            } else {
                List<ITickGoal> goals = entry.getValue();
                goals.removeIf(Objects::isNull);
            }
        }
    }

    /**
     * Clears any and all goals,
     * leaves mob to its own devices unless new Goal registered
     */
    public static void clearGoals(Mob mob) {
        log("clearGoals(): clearing ALL goals for mob %s", mob.m_7755_().getString());
        List<ITickGoal> before = mobGoals.getOrDefault(mob, List.of());
        log("  • before: %s", before.stream().map(g -> g.getClass().getSimpleName()).toList());
        // Drops the whole entry without calling stop() on its goals; a later tickGoals then finds
        // an empty list.
        mobGoals.remove(mob);
        log("  • after: %s", mobGoals.getOrDefault(mob, List.of())); // empty
    }

    public static void clearMundaneGoals(Mob mob) {
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null) {
            log("clearMundaneGoals(): no goals to clear for mob %s", mob.m_7755_().getString());
            return;
        }

        log("clearMundaneGoals(): before for %s → %s",
                mob.m_7755_().getString(),
                goals.stream()
                        .map(g -> g.getClass().getSimpleName()
                                + "(p="
                                + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?")
                                + ")")
                        .toList());

        // Priority 2 and above counts as mundane, so priorities 0, 1, 2 and 5 leave only the 0 and
        // 1 goals. Goals that are not PrioritizedGoal are kept.
        goals.removeIf(goal -> goal instanceof PrioritizedGoal pg && pg.getPriority() >= 2);

        log("clearMundaneGoals(): after → %s",
                goals.stream()
                        .map(g -> g.getClass().getSimpleName()
                                + "(p="
                                + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?")
                                + ")")
                        .toList());
    }

    public static void clearHighPriorityGoals(Mob mob) {
        List<ITickGoal> goals = mobGoals.get(mob);
        if (goals == null) {
            log("clearHighPriorityGoals(): no goals to clear for mob %s", mob.m_7755_().getString());
            return;
        }

        log("clearHighPriorityGoals(): before for %s → %s",
                mob.m_7755_().getString(),
                goals.stream()
                        .map(g -> g.getClass().getSimpleName()
                                + "(p="
                                + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?")
                                + ")")
                        .toList());

        // The mirror of clearMundaneGoals: priority 1 and below is removed, negatives included, so
        // 0, 1, 2 and 5 leave 2 and 5.
        goals.removeIf(goal -> goal instanceof PrioritizedGoal pg && pg.getPriority() <= 1);

        log("clearHighPriorityGoals(): after → %s",
                goals.stream()
                        .map(g -> g.getClass().getSimpleName()
                                + "(p="
                                + (g instanceof PrioritizedGoal pg ? pg.getPriority() : "?")
                                + ")")
                        .toList());
    }

    public static void clearType(Mob mob, Class<? extends ITickGoal> clazz) {
        // getGoals gives a mob not seen before an empty entry, and removed goals get no stop()
        // call.
        List<ITickGoal> list = getGoals(mob);
        if (list == null)
            return;

        log("clearType(): removing all %s goals from %s", clazz.getSimpleName(),
                mob.m_7755_().getString());

        // remove every goal that is assignable to clazz
        list.removeIf(clazz::isInstance);
    }

    public static void clearTypeByPredicate(Mob mob, Predicate<ITickGoal> filter) {
        List<ITickGoal> list = getGoals(mob);
        if (list == null)
            return;
        list.removeIf(filter);
    }

    /*
     * PERIPHERAL CODE FOR SAVING GOALS TO NBT DATA
     */

    public static void saveMobGoals(Mob mob, CompoundTag tag) {
        // An empty or absent list writes nothing, so the tag then has no "mobGoals" entry.
        List<ITickGoal> goals = getGoals(mob);
        if (goals == null || goals.isEmpty())
            return;

        ListTag goalList = new ListTag();
        for (ITickGoal goal : goals) {
            CompoundTag goalTag = new CompoundTag();
            // The fully qualified class name is written first so that loadMobGoals can pick a
            // factory; saveToTag then adds the goal's own fields to the same tag.
            goalTag.m_128359_("class", goal.getClass().getName());
            goal.saveToTag(goalTag);
            goalList.add(goalTag);
        }
        tag.m_128365_("mobGoals", goalList);
    }

    public static void loadMobGoals(Mob mob, CompoundTag tag) {
        // Unless "mobGoals" passes this m_128425_ check with 9, the mob's current goals are left
        // untouched.
        if (!tag.m_128425_("mobGoals", 9))
            return;

        ListTag goalList = tag.m_128437_("mobGoals", 10);
        List<ITickGoal> loadedGoals = new ArrayList<>();

        for (int i = 0; i < goalList.size(); i++) {
            CompoundTag goalTag = goalList.m_128728_(i);
            String className = goalTag.m_128461_("class");

            Function<CompoundTag, ITickGoal> factory = goalFactories.get(className);
            // A class with no factory is skipped silently, so only goal types registered in
            // goalFactories survive a save and load.
            if (factory != null) {
                ITickGoal goal = factory.apply(goalTag);
                loadedGoals.add(goal);
            }
        }

        // Replaces the mob's list rather than merging into it, so goals registered before loading
        // are discarded.
        mobGoals.put(mob, loadedGoals);
    }

    /**
     * Keys must equal getClass().getName() as saveMobGoals writes it, and each factory rebuilds a
     * goal from that goal's tag; GotoAction is the only entry.
     */
    private static final Map<String, Function<CompoundTag, ITickGoal>> goalFactories = new HashMap<>();
    static {
        goalFactories.put(GotoAction.class.getName(), GotoAction::newFromTag);
    }

}
