/*
 * An item that stores one block position in its own stack tag and later hands it to nearby
 * CompanionPlayer entities. Using it on a block while player.m_6144_() is true writes the clicked
 * position under the LordsHallX, LordsHallY and LordsHallZ keys, replacing any earlier choice.
 * Using it in the air when m_6144_() is false reads those keys back and gives the position to each
 * CompanionPlayer in a 500-block box whose owner UUID matches the user. It then shrinks the stack
 * by one. The tooltip reads the same three keys, so a position must be recorded on a block before
 * the air use does anything.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LordhallScroll extends Item {

    public LordhallScroll(Properties properties) {
        super(properties);
    }

    @Override
    @NotNull
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();

        // A position is recorded only when the level flag is false, a player exists and m_6144_()
        // is true; in every other case the base Item behaviour decides.
        if (level.f_46443_ || player == null || !player.m_6144_()) {
            return super.m_6225_(context);
        }

        BlockPos pos = context.m_8083_();

        CompoundTag tag = stack.m_41784_();
        // Each coordinate is stored as its own int, and later reads treat the X key alone as the
        // marker that a position exists.
        tag.m_128405_("LordsHallX", pos.m_123341_());
        tag.m_128405_("LordsHallY", pos.m_123342_());
        tag.m_128405_("LordsHallZ", pos.m_123343_());

        player.m_5661_(Component.m_237113_("Lords hall set at " + pos), true);
        return InteractionResult.SUCCESS;
    }

    @Override
    @NotNull
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // This m_6144_() check mirrors the one in the block-use path, so the input that records a
        // position never consumes the scroll.
        if (level.f_46443_ || player.m_6144_()) {
            return InteractionResultHolder.m_19098_(stack);
        }

        CompoundTag tag = stack.m_41783_();
        // Only LordsHallX is tested, because the block-use path always writes Y and Z together
        // with it.
        if (tag == null || !tag.m_128441_("LordsHallX")) {
            player.m_5661_(Component.m_237113_("No hall position set."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        BlockPos hallPos = new BlockPos(
                tag.m_128451_("LordsHallX"),
                tag.m_128451_("LordsHallY"),
                tag.m_128451_("LordsHallZ")
        );

        BlockPos playerPos = player.m_20183_();
        // For a player at (100, 64, -20) the box runs from (-400, -436, -520) to (600, 564, 480),
        // a cube of side 1000 rather than a sphere of radius 500.
        int radius = 500;

        AABB searchBox = new AABB(
                playerPos.m_123341_() - radius, playerPos.m_123342_() - radius, playerPos.m_123343_() - radius,
                playerPos.m_123341_() + radius, playerPos.m_123342_() + radius, playerPos.m_123343_() + radius
        );
        List<CompanionPlayer> entities = player.m_9236_().m_45976_(CompanionPlayer.class, searchBox);

        for (CompanionPlayer companion : entities) {
            // equals is called on each companion's owner UUID, so every companion in range is
            // expected to have one set; companions owned by others keep their old position.
            if (companion.getOwnerUuid().equals(player.m_20148_())) {
                companion.setLordHallPos(hallPos);
                System.out.println("Just set lords hall for companion: " + companion.m_7755_() + " to: " + hallPos);
            }
        }

        player.m_5661_(Component.m_237113_("Updated lord's hall position for all companions within 500 metres"), true);

        // The scroll is consumed even when no matching companion was found in the box.
        stack.m_41774_(1);

        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Shift + Right-click to select arrival position of lord's hall (where companions request your audience)")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Right-click to consume and update changes to all companions within 500 blocks")
                .m_130940_(ChatFormatting.DARK_GRAY));

        CompoundTag tag = stack.m_41783_();
        // The Selected line appears only once a position has been recorded on a block.
        if (tag != null && tag.m_128441_("LordsHallX")) {
            int x = tag.m_128451_("LordsHallX");
            int y = tag.m_128451_("LordsHallY");
            int z = tag.m_128451_("LordsHallZ");
            tooltip.add(Component.m_237113_(String.format("Selected: X=%d Y=%d Z=%d", x, y, z))
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

}
