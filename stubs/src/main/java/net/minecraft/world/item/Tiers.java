// Stand-in for Minecraft's Tiers (the host): only the members this mod calls.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    STONE(1, 4.0F, 1.0F), DIAMOND(3, 8.0F, 3.0F), NETHERITE(4, 9.0F, 4.0F);

    private final int level;
    private final float speed;
    private final float damage;

    Tiers(int level, float speed, float damage) {
        this.level = level;
        this.speed = speed;
        this.damage = damage;
    }

    @Override public float m_6624_() { return speed; }
    @Override public float m_6631_() { return damage; }
    @Override public int m_6604_() { return level; }
}
