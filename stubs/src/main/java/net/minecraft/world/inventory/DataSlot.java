// Stand-in for Minecraft's DataSlot (the host): only the members this mod calls.
package net.minecraft.world.inventory;

/** An int that a menu keeps in step between server and client. */
public abstract class DataSlot {
    /** get() */
    public abstract int m_6501_();

    /** set(value) */
    public abstract void m_6422_(int value);
}
