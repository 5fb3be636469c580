// Stand-in for Forge's FluidStack (the host): only the members this mod calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

/** Some of a fluid (the amount is not asked here). */
public class FluidStack {
    private final Fluid fluid;

    public FluidStack(Fluid fluid) { this.fluid = fluid; }

    public Fluid getFluid() { return fluid; }
}
