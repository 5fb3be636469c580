// Stand-in for Minecraft's Player (the host): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F, 32, "player");

    public enum BedSleepingProblem { NOT_SAFE }

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private int totalExperience;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    /** aiStep(): the player's inventory ticks */
    @Override
    public void m_8107_() {
        super.m_8107_();
        inventory.m_36068_();
    }

    /** getInventory() */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities() */
    public Abilities m_150110_() { return abilities; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.selectedItem();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.ordinal() - EquipmentSlot.FEET.ordinal());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - EquipmentSlot.FEET.ordinal(), stack);
        }
    }

    /** addItem(stack) */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** drop(stack, includeThrowerName): puts it into the world at the player's eyes */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.setThrower(this);
        if (m_9236_() != null) m_9236_().m_7967_(item);
        return item;
    }

    /** getAttackStrengthScale(partialTick): no attack cooldown runs here */
    public float m_36403_(float partialTick) { return 1.0F; }
    /** giveExperiencePoints(points) */
    public void m_6756_(int points) { totalExperience += points; }
    /** isCreative() */
    public boolean m_7500_() { return false; }
    /** The player's chat window and action bar: where what the mod tells this player goes. */
    public java.util.function.Consumer<Component> chat = message -> {};

    /** displayClientMessage(message, actionBar) */
    public void m_5661_(Component message, boolean actionBar) { chat.accept(message); }

    @Override
    public void m_213846_(Component message) { chat.accept(message); }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); }
    @Override
    public String m_6302_() { return name; }
    @Override
    public SoundSource m_5720_() { return SoundSource.PLAYERS; }
}
