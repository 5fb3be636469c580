// Stand-in for Minecraft's TargetingConditions (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.targeting;

public class TargetingConditions {
    private final boolean isCombat;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    /** forNonCombat() */
    public static TargetingConditions m_148353_() { return new TargetingConditions(false); }
}
