// Stand-in for Minecraft's FloatGoal (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) { this.mob = mob; }

    /**
     * Always false in this stub; Minecraft's FloatGoal runs while the mob is in water or lava.
     */
    @Override
    public boolean m_8036_() { return false; }
}
