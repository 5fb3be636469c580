// Stand-in for Minecraft's MoveControl (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ, speedModifier;
    /** operation == MOVE_TO: a wanted position set since the last tick */
    private boolean moveTo;

    public MoveControl(Mob mob) { this.mob = mob; }

    /** setWantedPosition(x, y, z, speed): where the mob wants to go, taken by the next tick */
    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.moveTo = true;
    }

    /**
     * tick(): the mob, facing its way, steps toward the wanted position over the flat ground by its speed
     * (movement speed × the speed modifier), at most to the position; without one it stands.
     */
    public void m_8126_() {
        boolean wanted = moveTo;
        moveTo = false;
        double dx = wantedX - mob.m_20185_(), dz = wantedZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (!wanted || distance < 1.0E-4) {
            mob.m_20256_(new Vec3(0.0, mob.m_20184_().f_82480_, 0.0));
            return;
        }
        float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
        mob.m_146922_(yaw);
        mob.m_5618_(yaw);
        double step = Math.min(distance, speedModifier * mob.m_21133_(Attributes.f_22279_));
        Vec3 motion = new Vec3(dx / distance * step, 0.0, dz / distance * step);
        mob.m_6034_(mob.m_20185_() + motion.f_82479_, mob.m_20186_(), mob.m_20189_() + motion.f_82481_);
        mob.m_20256_(motion);
    }
}
