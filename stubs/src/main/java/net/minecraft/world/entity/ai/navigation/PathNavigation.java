// Stand-in for Minecraft's PathNavigation (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

/** No pathfinding in the stand-in: a move records its target and finds no path. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private BlockPos targetPos;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo(x, y, z, speed) */
    public boolean m_26519_(double x, double y, double z, double speed) {
        targetPos = BlockPos.m_274561_(x, y, z);
        speedModifier = speed;
        return false;
    }
    /** moveTo(entity, speed) */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
    }
    /** moveTo(path, speed) */
    public boolean m_26536_(Path path, double speed) {
        speedModifier = speed;
        return false;
    }
    /** createPath(pos, accuracy) */
    public Path m_7864_(BlockPos pos, int accuracy) { return null; }
    /** createPath(x, y, z, accuracy) */
    public Path m_26524_(double x, double y, double z, int accuracy) { return null; }
    /** createPath(entity, accuracy) */
    public Path m_6570_(Entity entity, int accuracy) { return null; }
    /** getPath() */
    public Path m_26570_() { return null; }
    /** getTargetPos() */
    public BlockPos m_26567_() { return targetPos; }
    /** isDone() */
    public boolean m_26571_() { return true; }
    /** isInProgress() */
    public boolean m_26572_() { return false; }
    /** isStuck() */
    public boolean m_26577_() { return false; }
    /** stop() */
    public void m_26573_() {}
    /** recomputePath() */
    public void m_26569_() {}
    /** getMaxDistanceToWaypoint() */
    public float m_148228_() { return 0.0F; }
}
