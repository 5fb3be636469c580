/*
 * Item that stores hangout block positions in its own NBT. Right-clicking a block appends that
 * block's position to HangoutList, sneak-right-clicking clears the list, and getHangoutPositions
 * reads it back as BlockPos values. Only the server writes; the client and uses without a player
 * return PASS.
 */
package com.ixmevex.ccm.items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class HangoutScroll extends Item {

    public HangoutScroll(Properties properties) {
        super(properties);
    }

    @Override
    @NotNull
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        BlockPos clickedPos = context.m_8083_();

        if (player == null || level.f_46443_) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();

        // Gets or creates the stack's tag, so the first click on a fresh scroll also works.
        CompoundTag tag = stack.m_41784_();
        if (player.m_6144_()) { // SHIFT + RIGHT CLICK → Clear stored positions
            tag.m_128473_("HangoutList");
            player.m_5661_(Component.m_237113_("Hangout spots reset."), true);
            return InteractionResult.SUCCESS;
        }

        // Type 10 means compound entries. A missing key gives a new, detached empty list, which is
        // why the list is put back into the tag below.
        ListTag hangoutList = tag.m_128437_("HangoutList", 10);

        CompoundTag posTag = new CompoundTag();
        posTag.m_128405_("X", clickedPos.m_123341_());
        posTag.m_128405_("Y", clickedPos.m_123342_());
        posTag.m_128405_("Z", clickedPos.m_123343_());

        // Duplicates are not checked: clicking the same block twice stores it twice.
        hangoutList.add(posTag);
        tag.m_128365_("HangoutList", hangoutList);

        player.m_5661_(Component.m_237113_("Hangout spot added: " + clickedPos.m_123344_()), true);
        return InteractionResult.SUCCESS;
    }

    // -------------------------------------------------------------------------
    // Static NBT reader
    // Pulls hangout BlockPos list out of an ItemStack's NBT.
    // -------------------------------------------------------------------------

    public static List<BlockPos> getHangoutPositions(ItemStack stack) {
        List<BlockPos> positions = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();

        // A scroll with no tag or no list gives an empty list, never null.
        if (tag == null || !tag.m_128441_("HangoutList")) return positions;

        ListTag list = tag.m_128437_("HangoutList", 10);
        for (Tag entry : list) {
            // Entries that aren't compounds are skipped, and a missing X, Y or Z reads as 0.
            if (entry instanceof CompoundTag posTag) {
                int x = posTag.m_128451_("X");
                int y = posTag.m_128451_("Y");
                int z = posTag.m_128451_("Z");
                positions.add(new BlockPos(x, y, z));
            }
        }

        return positions;
    }
}
