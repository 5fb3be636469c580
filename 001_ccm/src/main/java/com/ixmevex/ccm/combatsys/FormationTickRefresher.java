/*
 * Keeps the slot list of one commander's formation. Layout, counts and spacings are fixed at
 * construction, along with the commander's block position and normalized facing. updateIfNeeded
 * rebuilds targets from these frozen values through FormationManager at most once per game tick,
 * and getTargets hands out the latest list.
 */
package com.ixmevex.ccm.combatsys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// ticking formation
public class FormationTickRefresher {
    public final Player commander;
    private final FormationManager.FormationType type;
    private final int perLine, lines;
    private final double spacing, rowSpacing;
    /**
     * Empty until the first updateIfNeeded, then replaced whole on each rebuild.
     */
    private List<BlockPos> targets = new ArrayList<>();
    private long lastRecalcTick = -1;

    // Captured only once at creation
    private final BlockPos fixedOrigin;
    private final Vec3 fixedForward;

    public FormationTickRefresher(Player commander,
                                  FormationManager.FormationType type,
                                  int perLine, int lines,
                                  double spacing, double rowSpacing) {
        this.commander = commander;
        this.type = type;
        this.perLine = perLine;
        this.lines = lines;
        this.spacing = spacing;
        this.rowSpacing = rowSpacing;

        // Capture position and direction once (freeze them)
        this.fixedOrigin = commander.m_20183_();
        this.fixedForward = commander.m_20154_().m_82541_();
    }

    /** Recalculate every tick (but only once per game tick). */
    public void updateIfNeeded() {
        // Read from the commander's m_9236_() and compared with lastRecalcTick, which starts at
        // -1, so repeated calls in one tick return early.
        long tick = commander.m_9236_().m_46467_();
        if (tick == lastRecalcTick) return; // already updated this tick
        lastRecalcTick = tick;

        Vec3 origin = fixedOrigin.m_252807_();
        Level level = commander.m_9236_();
        List<Vec3> spots = switch (type) {
            case LINE -> FormationManager.generateLineFormation(
                    origin, fixedForward, level, perLine, lines, spacing, rowSpacing);
            case SHIELD_WALL -> FormationManager.generateShieldWall(
                    origin, fixedForward, level, perLine, lines);
            case LOOSE -> FormationManager.generateLooseFormation(
                    origin, fixedForward, level, perLine, spacing, rowSpacing);
            // Any other type leaves targets empty.
            default -> List.of();
        };
        // Stream.toList gives an unmodifiable list, so callers of getTargets cannot edit it.
        targets = spots.stream().map(BlockPos::m_274446_).toList();
    }

    public List<BlockPos> getTargets() {
        return targets;
    }
}
