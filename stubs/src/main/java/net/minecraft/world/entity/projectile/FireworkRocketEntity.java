// Stand-in for Minecraft's FireworkRocketEntity (the host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    private static final EntityType<FireworkRocketEntity> TYPE = new EntityType<>(null, MobCategory.MISC, 0.25F, 0.25F, 4, "firework_rocket");

    private final ItemStack stack;

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        m_6034_(x, y, z);
        // Minecraft also sets the rocket's lifetime and launch motion here; this stub only copies
        // the stack.
        this.stack = stack.m_41777_();
    }
}
