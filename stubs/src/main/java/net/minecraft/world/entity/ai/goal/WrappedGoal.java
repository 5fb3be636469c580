// Stand-in for Minecraft's WrappedGoal (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    final int priority;
    final Goal goal;
    /** isRunning() */
    boolean running;

    WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** start() */
    void start() {
        // No running check in this stub; Minecraft's WrappedGoal starts or stops a goal only when
        // that changes its state.
        running = true;
        goal.m_8056_();
    }

    /** stop() */
    void stop() {
        running = false;
        goal.m_8041_();
    }
}
