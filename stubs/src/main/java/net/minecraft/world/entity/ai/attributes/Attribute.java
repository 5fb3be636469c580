// Stand-in for Minecraft's Attribute (the host): only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() { return defaultValue; }

    @Override
    public String toString() { return descriptionId; }
}
