// Stand-in for Minecraft's RandomSource (the host): only the members this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create(): backed by java.util.Random */
    static RandomSource m_216327_() {
        Random r = new Random();
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public boolean m_188499_() { return r.nextBoolean(); }
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public float m_188501_() { return r.nextFloat(); }
        };
    }

    /** nextInt(int) */
    int m_188503_(int bound);

    /** nextBoolean() */
    boolean m_188499_();

    /** nextDouble() */
    double m_188500_();

    /** nextFloat() */
    float m_188501_();
}
