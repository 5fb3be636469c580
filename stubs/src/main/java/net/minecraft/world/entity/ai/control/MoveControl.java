// Stand-in for Minecraft's MoveControl (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ, speedModifier;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** setWantedPosition(x, y, z, speed): records where the mob wants to go */
    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
    }
}
