// Stand-in for Minecraft's GoalSelector (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /** addGoal(priority, goal) */
    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    /** removeAllGoals(filter): the running ones among them stop first */
    public void m_262460_(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(availableGoals)) if (w.running && filter.test(w.goal)) w.stop();
        availableGoals.removeIf(w -> filter.test(w.goal));
    }
    /** getAvailableGoals() */
    public Set<WrappedGoal> m_148105_() { return availableGoals; }

    /**
     * tick(): as the game's. A running goal that can't continue stops. Then, by priority, a goal whose flags are
     * free or held by goals of lower priority (which stop) and that can be used starts, taking its flags.
     * Then each running goal ticks.
     */
    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(w -> w.priority));
        for (WrappedGoal w : goals) if (w.running && !w.goal.m_8045_()) w.stop();
        lockedFlags.values().removeIf(w -> !w.running);
        for (WrappedGoal w : goals) {
            if (w.running || !w.goal.flags.stream().allMatch(f -> !lockedFlags.containsKey(f) || lockedFlags.get(f).priority > w.priority)
                    || !w.goal.m_8036_()) continue;
            for (Goal.Flag f : w.goal.flags) {
                WrappedGoal old = lockedFlags.put(f, w);
                if (old != null && old.running) old.stop();
            }
            w.start();
        }
        for (WrappedGoal w : goals) if (w.running) w.goal.m_8037_();
    }
}
