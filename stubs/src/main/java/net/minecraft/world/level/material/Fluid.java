// Stand-in for Minecraft's Fluid (the host): only the members this mod calls.
package net.minecraft.world.level.material;

public class Fluid {
    private final String name;

    public Fluid(String name) {
        this.name = name;
    }

    /** getSource(): the fluids here are their own source. */
    public Fluid m_5615_() {
        return this;
    }

    /** isSame(fluid) */
    public boolean m_6212_(Fluid fluid) {
        return fluid == this;
    }

    @Override
    public String toString() {
        return name;
    }
}
