// Stand-in for Minecraft's Item (the host): only the members this mod calls.
package net.minecraft.world.item;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public class Item implements ItemLike {
    final int maxStackSize;
    final int maxDamage;
    final Rarity rarity;
    final boolean fireResistant;
    final boolean canRepair;
    @Nullable final FoodProperties food;

    static {
        Object bootstrap = Items.f_41852_; // the vanilla items are registered before any other item
    }

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.canRepair = properties.canRepair;
        this.food = properties.food;
    }

    /** The registry path, as the game prints an item. */
    @Override
    public String toString() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "unregistered" : key.m_135815_();
    }

    /** getDescriptionId(): "item.<namespace>.<path>" from the registry name */
    public String m_5524_() {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(this);
        return key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
    }

    /** getDescription() */
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }

    /** getName(stack) */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }

    /** isEdible() */
    public boolean m_41472_() { return food != null; }

    /** Forge: getFoodProperties(stack, entity) */
    @Nullable
    public FoodProperties getFoodProperties(ItemStack stack, @Nullable LivingEntity entity) { return food; }

    // ---- behaviour the mod's items override; neutral here ----

    /** useOn(context) */
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    /** use(level, player, hand): food is eaten (the player starts using it); other items do nothing */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /** getUseDuration(stack): eating takes 32 ticks; other items have none */
    public int useDuration(ItemStack stack) { return m_41472_() ? 32 : 0; }

    /** finishUsingItem(stack, level, entity): food is eaten, one off the stack (not a creative player's); hands back the stack */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (m_41472_() && !(entity instanceof Player player && player.m_7500_())) stack.m_41774_(1);
        return stack;
    }

    /** interactLivingEntity(stack, player, target, hand) */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** appendHoverText(stack, level, tooltip, flag) */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    /** inventoryTick(stack, level, entity, slot, selected) */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    /** getDestroySpeed(stack, state): a plain item mines at speed 1 */
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }

    /** canAttackBlock(state, level, pos, player) */
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }

    /** Forge: onDestroyed(itemEntity, damageSource) */
    public void onDestroyed(ItemEntity itemEntity, DamageSource damageSource) {}

    /** Forge: onLeftClickEntity(stack, player, target): true cancels the attack */
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) { return false; }

    /** Forge: onEntitySwing(stack, entity): true cancels the swing */
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }

    /** Forge: initializeClient(consumer) */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        boolean canRepair = true;
        FoodProperties food;

        /** stacksTo(max) */
        public Properties m_41487_(int max) {
            this.maxStackSize = max;
            return this;
        }

        /** durability(max): a damageable item stacks to 1 */
        public Properties m_41503_(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        /** defaultDurability(max): a durability where none is set */
        Properties defaultDurability(int maxDamage) {
            return this.maxDamage == 0 ? m_41503_(maxDamage) : this;
        }

        /** rarity(rarity) */
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant() */
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }

        /** food(food) */
        public Properties m_41489_(FoodProperties food) {
            this.food = food;
            return this;
        }

        /** Forge: setNoRepair() */
        public Properties setNoRepair() {
            this.canRepair = false;
            return this;
        }
    }
}
