// Stand-in for Minecraft's Goal (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    public enum Flag { MOVE, LOOK, TARGET }

    final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    /** canUse() */
    public abstract boolean m_8036_();
    /** canContinueToUse() */
    public boolean m_8045_() { return m_8036_(); }
    /** start() */
    public void m_8056_() {}
    /** stop() */
    public void m_8041_() {}
    /** tick() */
    public void m_8037_() {}
    /** requiresUpdateEveryTick() */
    public boolean m_183429_() { return false; }
    /** setFlags(flags) */
    public void m_7021_(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }
}
