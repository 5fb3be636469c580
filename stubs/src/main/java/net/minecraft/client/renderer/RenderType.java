// Stand-in for Minecraft's RenderType (the host): only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LINES = new RenderType("lines", null);

    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** entityCutout(texture) */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout", texture); }

    /** lines() */
    public static RenderType m_110504_() { return LINES; }
}
