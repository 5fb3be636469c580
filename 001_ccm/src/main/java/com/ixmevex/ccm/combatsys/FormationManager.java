/*
 * Turns an origin block and a facing vector into BlockPos slots for units. Each generator derives
 * a sideways vector right from forward, centres the row on origin by shifting half the row width
 * left, and sets rows back along forward. Every slot is rounded to whole blocks.
 * generateShieldWall is the line layout with 0.5 spacing; generateLooseFormation adds a staggered
 * second row.
 */
package com.ixmevex.ccm.combatsys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class FormationManager {
    public enum FormationType { LINE, SHIELD_WALL, LOOSE }

    /**
     * Generates line formation using forward vector (passed from player).
     */
    public static List<BlockPos> generateLineFormation(BlockPos origin, Vec3 forward,
                                                       int perRow, int lines,
                                                       double spacing, double rowSpacing) {
        List<BlockPos> positions = new ArrayList<>();

        // Right vector is perpendicular (side-ways)
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        // centering offset (so player + units appear in the middle)
        double totalWidth = (perRow - 1) * spacing;
        // Example: perRow 5 and spacing 2 give totalWidth 8, so slots sit at -4, -2, 0, 2 and 4
        // along right.
        Vec3 startOffset = right.m_82490_(-totalWidth / 2.0); // shift left by half width

        // Yields perRow*lines slots; zero or negative perRow or lines gives an empty list.
        for (int row = 0; row < lines; row++) {
            Vec3 rowBack = forward.m_82490_(-row * rowSpacing); // move backwards

            for (int i = 0; i < perRow; i++) {
                Vec3 offset = startOffset.m_82549_(right.m_82490_(i * spacing)).m_82549_(rowBack);

                Vec3 pos = Vec3.m_82528_(origin).m_82549_(offset);
                // Each axis is rounded on its own with Math.round, so slots less than a block
                // apart can land on the same BlockPos.
                positions.add(new BlockPos((int)Math.round(pos.f_82479_), (int)Math.round(pos.f_82480_), (int)Math.round(pos.f_82481_)));
            }
        }

        return positions;
    }
    public static List<BlockPos> generateShieldWall(BlockPos origin, Vec3 forward, int perRow, int lines) {
        // With 0.5 spacing, neighbouring slots often round to the same block, so the list can hold
        // duplicates.
        double spacing = 0.5;
        double rowSpacing = 0.5;
        return generateLineFormation(origin, forward, perRow, lines, spacing, rowSpacing);
    }

    public static List<BlockPos> generateLooseFormation(BlockPos origin, Vec3 forward,
                                                        int perRow, double spacing, double rowSpacing) {
        List<BlockPos> positions = new ArrayList<>();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        double totalWidth = (perRow - 1) * spacing;
        Vec3 startOffset = right.m_82490_(-totalWidth / 2.0);

        // First row centered
        for (int i = 0; i < perRow; i++) {
            Vec3 offset = startOffset.m_82549_(right.m_82490_(i * spacing));
            Vec3 pos = Vec3.m_82528_(origin).m_82549_(offset);
            positions.add(new BlockPos((int)Math.round(pos.f_82479_), (int)Math.round(pos.f_82480_), (int)Math.round(pos.f_82481_)));
        }

        // Second row staggered (offset by half spacing)
        Vec3 rowBack = forward.m_82490_(-rowSpacing);
        // Example: perRow 3 and spacing 2 put front slots at -2, 0 and 2, and these back slots at
        // -1 and 1 in the gaps; perRow 1 gives a single slot.
        for (int i = 0; i < perRow - 1; i++) {
            Vec3 offset = right.m_82490_((i + 0.5) * spacing - totalWidth / 2.0)
                    .m_82549_(rowBack);
            Vec3 pos = Vec3.m_82528_(origin).m_82549_(offset);
            positions.add(new BlockPos((int)Math.round(pos.f_82479_), (int)Math.round(pos.f_82480_), (int)Math.round(pos.f_82481_)));
        }
        return positions;
    }
}
