// Stand-in for Minecraft's Player (the host): only the members this mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private static final EntityType<Player> TYPE = new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F, 32, "player");

    public enum BedSleepingProblem { NOT_SAFE }

    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int totalExperience;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
    }

    /** tick(): the item cooldowns count down */
    @Override
    public void m_8119_() {
        cooldowns.m_41518_();
        super.m_8119_();
    }

    /** getCooldowns() */
    public ItemCooldowns m_36335_() { return cooldowns; }

    /** aiStep(): the player's inventory ticks */
    @Override
    public void m_8107_() {
        super.m_8107_();
        inventory.m_36068_();
    }

    /** rideTick(): on the server, a rider who holds the sneak key gets off (and does not ride on this tick) */
    @Override
    public void m_6083_() {
        if (m_6144_() && !m_9236_().f_46443_) m_8127_();
        else super.m_6083_();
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

    /**
     * interactOn(entity, hand): a right-click on an entity. Forge's EntityInteract first (canceled: PASS), then
     * the entity's own interact, then the held item's interactLivingEntity; a stack used up leaves the hand.
     */
    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity))) return InteractionResult.PASS;
        ItemStack stack = m_21120_(hand);
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            result = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (result.m_19077_()) {
                // m_7500_ is always false in this stub, where Minecraft's follows the game mode,
                // so an emptied stack always leaves the hand.
                if (stack.m_41619_() && !m_7500_()) m_21008_(hand, ItemStack.f_41583_);
                return result;
            }
        }
        return InteractionResult.PASS;
    }

    /**
     * attack(target): Forge's AttackEntityEvent and the held item's onLeftClickEntity may stop it; else the
     * target is hurt by the player's attack damage, the held sword's damage added, at full strength.
     */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        ItemStack stack = m_21205_();
        if (!stack.m_41619_() && stack.m_41720_().onLeftClickEntity(stack, this, target)) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        // Minecraft counts a sword through the attack damage attribute and adds crits, knockback
        // and sweeps; here the sword's damage is added by hand.
        if (stack.m_41720_() instanceof SwordItem sword) damage += sword.damage();
        target.m_6469_(m_269291_().m_269075_(this), damage);
    }

    /** closeContainer(): the open menu is told it was removed; the player is back to no open menu. */
    public void m_6915_() {
        if (f_36096_ != null) f_36096_.m_6877_(this);
        // Minecraft puts the player back on its own inventory menu here, never null.
        f_36096_ = null;
    }

    /** openMenu(provider): a menu opens on the server's side (ServerPlayer) */
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) { return java.util.OptionalInt.empty(); }

    /** addItem(stack) */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** drop(stack, includeThrowerName): puts it into the world at the player's eyes */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // No throw motion; Minecraft gives a dropped item some speed.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        // includeThrowerName is ignored; Minecraft sets the thrower only when it is true.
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
