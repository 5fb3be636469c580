// Stand-in for Minecraft's FluidState (the host): only the members this mod calls.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    /** The state of this fluid; null for no fluid. */
    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    /** isEmpty() */
    public boolean m_76178_() {
        return fluid == null;
    }

    /** is(Fluid) */
    public boolean m_192917_(Fluid fluid) {
        return this.fluid != null && this.fluid == fluid;
    }
}
