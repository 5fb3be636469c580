package com.ixmevex.ccm.combatsys;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FormationManager {

    public enum FormationType
    {
        LINE,
        SHIELD_WALL,
        LOOSE
    }

    // generate rows of units centered on origin, each row placed further behind, snapped to the ground
    public static List<Vec3> generateLineFormation(Vec3 origin, Vec3 forward, Level level, int perRow, int lines, double spacing, double rowSpacing) {
        List<Vec3> positions = new ArrayList<>();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        double totalWidth = (perRow - 1) * spacing;
        Vec3 startOffset = right.m_82490_(-totalWidth / 2.0);

        for (int row = 0; row < lines; row++) {
            Vec3 rowBack = forward.m_82490_(-row * rowSpacing);

            for (int i = 0; i < perRow; i++) {
                Vec3 offset = startOffset.m_82549_(right.m_82490_(i * spacing)).m_82549_(rowBack);
                Vec3 raw = origin.m_82549_(offset);

                // snap to ground
                BlockPos groundCheck = BlockPos.m_274446_(raw);
                while (level.m_8055_(groundCheck).m_60795_() && groundCheck.m_123342_() > level.m_141937_()) {
                    groundCheck = groundCheck.m_7495_();
                }

                double groundY = groundCheck.m_123342_() + 1.0;
                positions.add(new Vec3(raw.f_82479_, groundY, raw.f_82481_));
            }
        }
        return positions;
    }

    // Shield wall, used for FormationType.SHIELD_WALL
    public static List<Vec3> generateShieldWall(Vec3 origin, Vec3 forward, Level level, int perRow, int lines) {
        // Shield wall = same as line formation with tighter spacing
        return generateLineFormation(origin, forward, level, perRow, lines, 0.5, 0.5);
    }

    // generates two rows where the second row is offset half a spacing sideways and placed behind the first
    // perRow = units per row (horizontal count)
    // spacing = horizontal distance between units in a row
    // rowSpacing = forward distance between rows

    public static List<Vec3> generateLooseFormation(Vec3 origin, Vec3 forward, Level level, int perRow, double spacing, double rowSpacing) {
        List<Vec3> positions = new ArrayList<>();

        // Calculate right vector
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();

        // Calculate starting horizontal offset so line is centered at origin
        double totalWidth = (perRow - 1) * spacing;
        Vec3 startOffset = right.m_82490_(-totalWidth / 2.0);

        // First row position
        for (int i = 0; i < perRow; i++) {
            Vec3 offset = startOffset.m_82549_(right.m_82490_(i * spacing));
            Vec3 pos = origin.m_82549_(offset);
            positions.add(pos);
        }

        // Second row offset: staggered by half spacing and behind first row
        Vec3 rowBack = forward.m_82490_(-rowSpacing);

        for (int i = 0; i < perRow - 1; i++) {
            // Each position shifted half a spacing right and back relative to row one
            Vec3 offset = right.m_82490_((i + 0.5) * spacing - totalWidth / 2.0).m_82549_(rowBack);
            Vec3 pos = origin.m_82549_(offset);
            positions.add(pos);
        }

        return positions;
    }
}
