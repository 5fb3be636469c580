// Stand-in for Mojang's PoseStack (the host): only the members this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** pushPose() */
    public void m_85836_() {
        Pose top = poses.peek();
        poses.push(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** popPose() */
    public void m_85849_() { poses.pop(); }

    /** translate(x, y, z) */
    public void m_85837_(double x, double y, double z) {
        poses.peek().pose.translate((float) x, (float) y, (float) z);
    }

    /** scale(x, y, z) */
    public void m_85841_(float x, float y, float z) {
        Pose top = poses.peek();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0) top.normal.scale(-1f);
        } else {
            // Minecraft also multiplies these inverses by the inverse cube root of their product;
            // this stub scales the normal matrix by the bare inverses.
            top.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    /** last() */
    public Pose m_85850_() { return poses.peek(); }

    public Pose last() { return m_85850_(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** pose() */
        public Matrix4f m_252922_() { return pose; }

        public Matrix4f pose() { return pose; }

        /** normal() */
        public Matrix3f m_252943_() { return normal; }
    }
}
