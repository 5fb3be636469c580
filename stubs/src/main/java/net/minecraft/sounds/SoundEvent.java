// Stand-in for Minecraft's SoundEvent (the host): only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    /**
     * This stub keeps only the location, while Minecraft's SoundEvent also keeps a range.
     */
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) { this.location = location; }

    /** createVariableRangeEvent(ResourceLocation) */
    public static SoundEvent m_262824_(ResourceLocation location) { return new SoundEvent(location); }

    @Override
    public boolean equals(Object o) { return o instanceof SoundEvent s && s.location.equals(location); }

    @Override
    public int hashCode() { return location.hashCode(); }

    @Override
    public String toString() { return "SoundEvent[" + location + "]"; }
}
