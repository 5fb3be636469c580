// Stand-in for Minecraft's NumericTag (the host): only the members this mod calls.
package net.minecraft.nbt;

/** The tags that hold one number. */
public abstract class NumericTag implements Tag {
    /**
     * getAsLong truncates a float or double toward zero here, so -1.5 gives -1; Minecraft floors
     * it, giving -2.
     */
    abstract Number number();

    /** getAsLong() */
    public long m_7046_() { return number().longValue(); }

    @Override
    public Tag m_6426_() { return this; }

    @Override
    public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).number().equals(number()); }

    @Override
    public int hashCode() { return number().hashCode(); }
}
