// Stand-in for Minecraft's TextureManager (the host): only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The textures registered under their locations; binding does nothing. */
public class TextureManager {
    public final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    /** register(location, texture) */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) { textures.put(location, texture); }

    /** bindForSetup(location) */
    public void m_174784_(ResourceLocation location) {}
}
