/*
 * Makes a book item that opens WikiScreen when used and shows one yellow line of tooltip text. The
 * use override opens the screen only when the level's f_46443_ flag is set, but it returns the
 * held stack through InteractionResultHolder.m_19090_ in either case.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.WikiScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WikiBookItem extends Item {
    public WikiBookItem(Properties pProperties) {
        super(pProperties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level pLevel, @NotNull Player pPlayer, @NotNull InteractionHand pUsedHand) {
        // The screen is opened only when f_46443_ is true, so a call on a level where the flag is
        // false does nothing visible.
        if (pLevel.f_46443_) {
            WikiScreen.open();
        }

        return InteractionResultHolder.m_19090_(pPlayer.m_21120_(pUsedHand));
    }

    @Override
    public void m_7373_(@NotNull ItemStack pStack, @Nullable Level pLevel, @NotNull List<Component> pTooltipComponents, @NotNull TooltipFlag pIsAdvanced) {
        super.m_7373_(pStack, pLevel, pTooltipComponents, pIsAdvanced);
        // The parent's tooltip lines are added first, so this fixed yellow line always comes after
        // them.
        pTooltipComponents.add(Component.m_237113_("Wiki for Crafty Companions Mod").m_130940_(ChatFormatting.YELLOW));
    }
}
