// Stand-in for Forge's Capability (the host): only the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

/** One kind of capability, named after its type; CapabilityManager hands out one instance per type. */
public class Capability<T> {
    private final String name;

    Capability(String name) { this.name = name; }

    /** The instance when asked for this capability, else empty. */
    public <R> LazyOptional<R> orEmpty(Capability<R> toCheck, LazyOptional<T> instance) {
        return this == toCheck ? instance.cast() : LazyOptional.empty();
    }

    @Override
    public String toString() { return "Capability[" + name + "]"; }
}
