// Stand-in for Minecraft's Arrow (the host): only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    private static final EntityType<Arrow> TYPE = new EntityType<>(null, MobCategory.MISC, 0.5F, 0.5F, 4, "arrow");

    /**
     * Only a copy is kept here; Minecraft's Arrow reads the stack's potion effects into the arrow.
     */
    private ItemStack effectSource = ItemStack.f_41583_;

    public Arrow(Level level, LivingEntity shooter) {
        super(TYPE, shooter, level);
    }

    /** setEffectsFromItem(stack) */
    public void m_36878_(ItemStack stack) { this.effectSource = stack.m_41777_(); }
}
