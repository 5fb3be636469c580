// Stand-in for Minecraft's ModelPart (the host): only the members this mod calls.
package net.minecraft.client.model.geom;

/** A baked model part: nothing is rendered, so it holds nothing. */
public class ModelPart {
}
