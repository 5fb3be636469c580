// Stand-in for Minecraft's EntityModelSet (the host): only the members this mod calls.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
