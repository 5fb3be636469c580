// Stand-in for Minecraft's CollisionContext (the host): only the members this mod calls.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
