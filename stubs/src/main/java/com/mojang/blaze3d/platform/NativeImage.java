// Stand-in for Mojang's NativeImage (the host): only the members this mod calls.
package com.mojang.blaze3d.platform;

/** A plain ARGB pixel array. */
public class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** getWidth() */
    public int m_84982_() { return width; }

    /** getHeight() */
    public int m_85084_() { return height; }

    /** setPixelRGBA(x, y, color) */
    public void m_84988_(int x, int y, int color) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        pixels[x + y * width] = color;
    }

    /** getPixelRGBA(x, y) */
    public int m_84985_(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside " + width + "x" + height);
        return pixels[x + y * width];
    }
}
