// Stand-in for Minecraft's Vec2 (the host): only the members this mod calls.
package net.minecraft.world.phys;

/** Two floats; as a command source's rotation: x = pitch, y = yaw. */
public class Vec2 {
    /** x */
    public final float f_82470_;
    /** y */
    public final float f_82471_;

    public Vec2(float x, float y) {
        this.f_82470_ = x;
        this.f_82471_ = y;
    }
}
