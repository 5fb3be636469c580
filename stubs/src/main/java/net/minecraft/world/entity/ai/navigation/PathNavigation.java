// Stand-in for Minecraft's PathNavigation (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

/** No pathfinding search in the stand-in: a path is a straight line of nodes over the flat ground to its target. */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Path path;
    private BlockPos targetPos;
    private double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /** moveTo(x, y, z, speed): a path there, followed */
    public boolean m_26519_(double x, double y, double z, double speed) {
        return m_26536_(m_26524_(x, y, z, 1), speed);
    }
    /** moveTo(entity, speed): a path to where it stands, followed */
    public boolean m_5624_(Entity entity, double speed) {
        return m_26536_(m_6570_(entity, 1), speed);
    }
    /** moveTo(path, speed): the path is followed at the speed (by the move control, a node after another) */
    public boolean m_26536_(Path path, double speed) {
        this.path = path;
        if (path == null || path.m_77392_()) return false;
        speedModifier = speed;
        return true;
    }
    /** createPath(pos, accuracy): a straight line of nodes a block apart, from the mob's block (not on it) to pos (no obstacle search, so it reaches) */
    public Path m_7864_(BlockPos pos, int accuracy) {
        BlockPos from = mob.m_20183_();
        int dx = pos.m_123341_() - from.m_123341_(), dy = pos.m_123342_() - from.m_123342_(), dz = pos.m_123343_() - from.m_123343_();
        int steps = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dz)));
        List<Node> nodes = new ArrayList<>();
        for (int i = Math.min(1, steps); i <= steps; i++) {
            double t = steps == 0 ? 0.0 : (double) i / steps;
            nodes.add(new Node(from.m_123341_() + (int) Math.round(dx * t), from.m_123342_() + (int) Math.round(dy * t),
                    from.m_123343_() + (int) Math.round(dz * t)));
        }
        targetPos = pos;
        return new Path(nodes, true);
    }
    /** createPath(x, y, z, accuracy) */
    public Path m_26524_(double x, double y, double z, int accuracy) { return m_7864_(BlockPos.m_274561_(x, y, z), accuracy); }
    /** createPath(entity, accuracy) */
    public Path m_6570_(Entity entity, int accuracy) { return m_7864_(entity.m_20183_(), accuracy); }
    /** getPath() */
    public Path m_26570_() { return path; }
    /** getTargetPos() */
    public BlockPos m_26567_() { return targetPos; }
    /** isDone() */
    public boolean m_26571_() { return path == null || path.m_77392_(); }
    /** isInProgress() */
    public boolean m_26572_() { return !m_26571_(); }
    /** isStuck(): nothing blocks a straight path here */
    public boolean m_26577_() { return false; }
    /** stop() */
    public void m_26573_() { path = null; }
    /** recomputePath() */
    public void m_26569_() {
        if (targetPos != null) path = m_7864_(targetPos, 0);
    }
    /** getMaxDistanceToWaypoint(): how near (across) the mob comes to a node to have passed it, by its width */
    public float m_148228_() {
        float width = (float) mob.m_20191_().m_82362_();
        return width > 0.75F ? width / 2.0F : 0.75F - width / 2.0F;
    }

    /** tick(): the path is followed: nodes the mob has come to are passed, and its move control is set toward the next */
    public void m_7638_() {
        if (m_26571_()) return;
        Node next = path.m_77401_();
        while (Math.abs(next.f_77271_ + 0.5 - mob.m_20185_()) < m_148228_() && Math.abs(next.f_77273_ + 0.5 - mob.m_20189_()) < m_148228_()) {
            path.m_77374_();
            if (path.m_77392_()) return;
            next = path.m_77401_();
        }
        mob.m_21566_().m_6849_(next.f_77271_ + 0.5, next.f_77272_, next.f_77273_ + 0.5, speedModifier);
    }
}
