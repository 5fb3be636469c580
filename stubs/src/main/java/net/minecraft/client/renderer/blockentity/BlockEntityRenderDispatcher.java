// Stand-in for Minecraft's BlockEntityRenderDispatcher (the host): only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
