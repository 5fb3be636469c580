// Stand-in for Minecraft's JumpControl (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    protected final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) { this.mob = mob; }

    /** jump() */
    public void m_24901_() { this.jump = true; }
}
