// Stand-in for Forge's FluidStack (the host): only the members this mod calls.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

/** Some of a fluid, as a fluid handler holds it (no fluid handler is made here). */
public abstract class FluidStack {
    public abstract Fluid getFluid();
}
