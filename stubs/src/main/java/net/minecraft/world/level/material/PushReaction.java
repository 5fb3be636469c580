// Stand-in for Minecraft's PushReaction (the host): only the members this mod calls.
package net.minecraft.world.level.material;

public enum PushReaction {
    DESTROY
}
