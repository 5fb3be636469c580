// Stand-in for Minecraft's TickTask (the host): only the members this mod calls.
package net.minecraft.server;

/** Work for a given server tick. */
public class TickTask implements Runnable {
    private final int tick;
    private final Runnable runnable;

    public TickTask(int tick, Runnable runnable) {
        this.tick = tick;
        this.runnable = runnable;
    }

    @Override
    public void run() { runnable.run(); }
}
