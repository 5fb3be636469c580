// Stand-in for Mojang's RenderSystem (the host): only the members this mod calls.
package com.mojang.blaze3d.systems;

import net.minecraft.resources.ResourceLocation;

/** Nothing is rendered: all calls do nothing. */
public class RenderSystem {
    public static void setShaderTexture(int unit, ResourceLocation texture) {}

    public static void enableBlend() {}

    public static void disableBlend() {}
}
