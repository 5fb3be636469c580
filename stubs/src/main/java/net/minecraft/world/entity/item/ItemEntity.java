// Stand-in for Minecraft's ItemEntity (the host): only the members this mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>(null, MobCategory.MISC, 0.25F, 0.25F, 6, "item");

    private ItemStack item = ItemStack.f_41583_;
    private int health = 5;
    private int pickupDelay;
    private Entity thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    /** getItem() */
    public ItemStack m_32055_() { return item; }
    /** setItem(stack) */
    public void m_32045_(ItemStack stack) { this.item = stack; }
    /** setPickUpDelay(ticks) */
    public void m_32010_(int ticks) { this.pickupDelay = ticks; }
    /** hasPickUpDelay() */
    public boolean m_32063_() { return pickupDelay > 0; }
    /** getOwner(): the entity that threw it */
    public Entity m_19749_() { return thrower; }
    /** the entity that threw it (set by Player.drop) */
    public void setThrower(Entity thrower) { this.thrower = thrower; }

    @Override
    public boolean m_6084_() { return super.m_6084_() && !item.m_41619_(); }

    /** hurt(source, amount): an item has 5 health; destroyed, its item hears of it (Forge's onDestroyed), and it is gone */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_213877_() || m_6673_(source)) return false;
        health -= (int) amount;
        if (health <= 0) {
            item.m_41720_().onDestroyed(this, source);
            m_146870_();
        }
        return true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Item")) item = ItemStack.m_41712_(tag.m_128469_("Item"));
    }
}
