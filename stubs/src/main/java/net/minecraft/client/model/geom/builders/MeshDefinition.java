// Stand-in for Minecraft's MeshDefinition (the host): only the members this mod calls.
package net.minecraft.client.model.geom.builders;

/** A model's mesh: nothing is rendered, so it holds no parts. */
public class MeshDefinition {
}
