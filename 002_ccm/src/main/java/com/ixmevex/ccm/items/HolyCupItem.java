/*
 * Makes a cup item the trigger for a zombie horde. On each inventory tick for a player, the stack
 * gets CustomModelData 1 while it is in either hand and loses it otherwise. When the dropped item
 * entity is destroyed by either of two damage types, the server looks up the entity's owner by
 * UUID. If that player is found, it makes an explosion at the item, starts the horde through
 * ServerEventSubscriber.CUPHORDEINSTANCE and discards the entity.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.world.ServerEventSubscriber;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HolyCupItem extends Item {

    public HolyCupItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(@NotNull ItemStack stack, @NotNull Level world, @NotNull Entity entity, int slot, boolean selected) {
        if (entity instanceof Player player) {
            // The == comparison matches only this exact stack object in the main or off hand, not
            // an equal copy.
            if (player.m_21205_() == stack || player.m_21206_() == stack) {
                stack.m_41784_().m_128405_("CustomModelData", 1);
            } else {
                // The key is removed only when present, so stacks that are not held see no tag
                // change on each tick.
                if (stack.m_41783_() != null && stack.m_41783_().m_128441_("CustomModelData")) {
                    stack.m_41783_().m_128473_("CustomModelData");
                }
            }
        }
    }
    @Override
    public void onDestroyed(ItemEntity itemEntity, DamageSource damageSource) {
        if (damageSource.m_276093_(DamageTypes.f_268631_) || damageSource.m_276093_(DamageTypes.f_268468_)) {
            Level world = itemEntity.m_9236_();
            if (!world.f_46443_) {
                Entity owner = itemEntity.m_19749_();
                UUID ownerUUID = owner != null ? owner.m_20148_() : null;
                if (ownerUUID != null && world instanceof ServerLevel serverLevel) {
                    // The owner is looked up again by UUID in this level, so the horde starts only
                    // if that player is present here at that moment.
                    ServerPlayer player = (ServerPlayer) serverLevel.m_46003_(ownerUUID);
                    if (player != null) {
                            // The explosion uses power 1 and TNT interaction at the item entity's
                            // position, with no source entity.
                            world.m_255391_(null, itemEntity.m_20185_(), itemEntity.m_20186_(), itemEntity.m_20189_(), 1f, false, Level.ExplosionInteraction.TNT);

                            ServerEventSubscriber.CUPHORDEINSTANCE.startHorde(serverLevel, player, this);

                            // Removal happens only on this path; any other destruction goes
                            // straight to super.onDestroyed.
                            itemEntity.m_146870_();
                    }
                }
            }
        }
        super.onDestroyed(itemEntity, damageSource);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Reward can only be claimed once")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Drop in only (!) fire to summon a horde of 50 zombies")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Drops a town starter kit upon victory")
                .m_130940_(ChatFormatting.GRAY));

    }

    /**
     * Always returns false, matching GatePlacerItem's override of the same method.
     */
    @Override
    public boolean m_6777_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos, @NotNull Player player) {
        return false;
    }

}
