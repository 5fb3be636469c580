// Stand-in for Minecraft's AttributeInstance (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    /** getBaseValue() */
    public double m_22115_() { return baseValue; }
    /** setBaseValue(v) */
    public void m_22100_(double value) { this.baseValue = value; }
    /** getValue(): no modifiers in the stand-in, so the base value */
    public double m_22135_() { return baseValue; }
}
