/*
 * A netherite-tier sword that, when used on a named Villager, replaces the villager with a new
 * CompanionPlayer owned by the user. The villager's saved entity data is copied into the
 * companion, which also takes its position, rotation and custom name and receives starter items.
 * Use on any other living entity falls through to the normal SwordItem behaviour.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class RoyalSwordItem extends SwordItem {

    public RoyalSwordItem(Properties properties) {
        // The 5 and -2.4f go to SwordItem as the attack damage modifier and attack speed on top of
        // the netherite tier.
        super(Tiers.NETHERITE, 5, -2.4f, properties);
    }

    @Override
    @NotNull
    public InteractionResult m_6880_(@NotNull ItemStack itemStack, @NotNull Player player, @NotNull LivingEntity targetEntity, @NotNull InteractionHand hand) {
        if (targetEntity instanceof Villager villager) {
            Level serverLevel = player.m_9236_();
            // With the level flag set this returns FAIL, so a companion is created only when the
            // flag is false.
            if (serverLevel.f_46443_) return InteractionResult.FAIL;

            // When m_8077_() is false the villager is left as it is and the user is only sent a
            // message.
            if (!villager.m_8077_()) {
                player.m_5661_(Component.m_237113_("This villager must be named to be anointed."), true);
                return InteractionResult.FAIL;
            }

            CompoundTag villagerData = new CompoundTag();
            // The villager's data is saved before it is removed, so the companion can load that
            // data afterwards.
            villager.m_20240_(villagerData);

            villager.m_142687_(Entity.RemovalReason.DISCARDED);

            CompanionPlayer companion = new CompanionPlayer(EntityTypeRegistry.COMPANION_PLAYER.get(), serverLevel);
            // Position and both rotation values are taken from the villager, so the companion
            // appears where the villager stood.
            companion.m_7678_(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), villager.m_146908_(), villager.m_146909_());

            companion.m_20258_(villagerData);
            companion.m_6593_(villager.m_7770_());
            companion.m_20340_(true);

            // This owner UUID is what LordhallScroll compares when it updates companions.
            companion.setOwnerUuid(player.m_20148_());

            // Slot 0 of the water and food inventories is filled with a starter item each,
            // overwriting whatever loading the villager data put there.
            companion.getWaterInventory().m_6836_(0, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
            companion.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_));

            // The companion is added to the level only after all setup is done, so it enters the
            // level fully configured.
            serverLevel.m_7967_(companion);
            System.out.println("added companion at: " + companion.m_20182_());

            // The swing plays for the hand that used the sword, and then the user gets a
            // confirmation message.
            player.m_21011_(hand, true);
            player.m_5661_(Component.m_237113_("Villager anointed into Companion!"), true);

            return InteractionResult.SUCCESS;
        }

        return super.m_6880_(itemStack, player, targetEntity, hand);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level world, List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("\u21e7 + Right-click on a named villager to anoint new companion")
                .m_130940_(ChatFormatting.YELLOW));
    }
}
