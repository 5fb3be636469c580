// Stand-in for Minecraft's AbstractTexture (the host): only the members this mod calls.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
