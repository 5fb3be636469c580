// Stand-in for Minecraft's GoalSelector (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /** addGoal(priority, goal) */
    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }
    /** removeAllGoals(filter) */
    public void m_262460_(Predicate<Goal> filter) { availableGoals.removeIf(w -> filter.test(w.goal)); }
    /** getAvailableGoals() */
    public Set<WrappedGoal> m_148105_() { return availableGoals; }
}
