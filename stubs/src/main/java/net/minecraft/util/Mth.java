// Stand-in for Minecraft's Mth (the host): only the members this mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** clamp(float, float, float) */
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    /** clamp(int, int, int) */
    public static int m_14045_(int v, int min, int max) { return Math.min(Math.max(v, min), max); }

    /** atan2(double, double) */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** wrapDegrees(float): into [-180, 180) */
    public static float m_14177_(float deg) {
        float f = deg % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }

    /** randomBetweenInclusive(RandomSource, int, int) */
    public static int m_216271_(RandomSource random, int min, int max) { return random.m_188503_(max - min + 1) + min; }
}
