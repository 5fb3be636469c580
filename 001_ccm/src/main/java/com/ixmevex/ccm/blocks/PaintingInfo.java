/*
 * Immutable holder of a painting's name, size and texture. The texture is always built under the
 * crafty_companions_mod namespace, so callers pass only the path part.
 */
package com.ixmevex.ccm.blocks;

import net.minecraft.resources.ResourceLocation;

public class PaintingInfo {
    public final String name;
    public final int width;
    public final int height;
    public final ResourceLocation texture;

    public PaintingInfo(String name, int width, int height, String texturePath) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.texture = new ResourceLocation("crafty_companions_mod", texturePath);
    }
}
