// Stand-in for Minecraft's FoodProperties (the host): only the members this mod calls.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    /**
     * Stored but never read here, unlike Minecraft, whose FoodProperties has a getter for the
     * saturation modifier.
     */
    private final float saturationModifier;

    FoodProperties(int nutrition, float saturationModifier) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
    }

    /** getNutrition() */
    public int m_38744_() { return nutrition; }

    public static class Builder {
        private int nutrition;
        private float saturationModifier;

        /** nutrition(n) */
        public Builder m_38760_(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        /** saturationMod(s) */
        public Builder m_38758_(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        /** build() */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier); }
    }
}
