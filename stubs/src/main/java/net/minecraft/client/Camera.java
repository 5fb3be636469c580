// Stand-in for Minecraft's Camera (the host): only the members this mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position = Vec3.f_82478_;

    /** getPosition() */
    public Vec3 m_90583_() { return position; }
}
