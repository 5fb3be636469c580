// Stand-in for Minecraft's LookControl (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) { this.mob = mob; }

    /** setLookAt(entity) */
    public void m_148051_(Entity entity) { m_24960_(entity, 10.0F, 40.0F); }

    /** setLookAt(entity, yMax, xMax) */
    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }

    /** setLookAt(x, y, z, yMax, xMax): records where the mob wants to look */
    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        // Unlike Minecraft, yMax and xMax are not kept.
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
    }
}
