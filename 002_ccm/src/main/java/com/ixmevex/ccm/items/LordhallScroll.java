/*
 * Stores a block position on the stack and then registers it as the lord's hall for the town that
 * contains it. m_6225_, with player.m_6144_() true, writes the clicked block into three int tag
 * entries; m_7203_, without m_6144_, reads them back. It looks up the town at that position
 * through TownData, checks that the player is its lord, and sets the hall on the town and on each
 * owned CompanionPlayer found near the player. The stack then shrinks by one, so positions must be
 * set before this step. The tooltip shows the stored coordinates.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Enables Lords to set their remote spot to receive petitions from their towns companions
 * */
public class LordhallScroll extends Item {
    public LordhallScroll(Item.Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();

        // Only the non-f_46443_ side with m_6144_ true stores a position; any other case falls
        // through to the default behaviour.
        if (!level.f_46443_ && player != null && player.m_6144_()) {
            BlockPos pos = context.m_8083_();
            CompoundTag tag = stack.m_41784_();
            // All three keys are overwritten each time, so the latest clicked block replaces any
            // earlier choice.
            tag.m_128405_("LordsHallX", pos.m_123341_());
            tag.m_128405_("LordsHallY", pos.m_123342_());
            tag.m_128405_("LordsHallZ", pos.m_123343_());
            player.m_5661_(Component.m_237113_("Lords hall set at " + pos), true);
            return InteractionResult.SUCCESS;
        }

        return super.m_6225_(context);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Other side and m_6144_ combinations skip all town logic and return the m_19098_ result
        // at the end.
        if (!level.f_46443_ && !player.m_6144_()) {
            CompoundTag tag = stack.m_41783_();
            // Only the X key is checked; Y and Z are read on the basis that m_6225_ always writes
            // all three together.
            if (tag != null && tag.m_128441_("LordsHallX")) {
                BlockPos hallPos = new BlockPos(tag.m_128451_("LordsHallX"), tag.m_128451_("LordsHallY"), tag.m_128451_("LordsHallZ"));

                BlockPos playerPos = player.m_20183_();
                // The ServerLevel is found by the player's dimension key on the running server; if
                // none is found, the scroll is kept unused.
                ServerLevel serverLevel = ServerLifecycleHooks.getCurrentServer().m_129880_(player.m_9236_().m_46472_());
                if(serverLevel == null) return InteractionResultHolder.m_19100_(stack);
                // The town is found from the stored hall position, not from where the player
                // stands, so the hall block itself must lie inside a town.
                Town town = TownData.get(serverLevel).getTownAt(hallPos);
                if(town == null){
                    player.m_213846_(Component.m_237113_("Hall not in a town!").m_130940_(ChatFormatting.RED));
                    return InteractionResultHolder.m_19100_(stack);
                }
                // Only the town's lord may assign the hall; anyone else gets a red message and
                // keeps the item.
                if(!town.getLord().equals(player.m_20148_())){
                    player.m_213846_(Component.m_237113_("Not the ruler of this town!").m_130940_(ChatFormatting.RED));
                    return InteractionResultHolder.m_19100_(stack);
                }

                // The town is updated before the companion scan, so it holds the new hall even if
                // no companions are nearby.
                town.setLordHallPosition(hallPos);

                long startTime = System.nanoTime();
                int radius = 2000; // overall search radius (adjust as needed)
                // The box is centred on the player and reaches 2000 blocks in each direction; a
                // player at x=100 covers x from -1900 to 2100. Owned companions outside it keep
                // their old hall position.
                AABB searchBox = new AABB(playerPos.m_123341_() - radius, playerPos.m_123342_() - radius, playerPos.m_123343_() - radius, playerPos.m_123341_() + radius, playerPos.m_123342_() + radius, playerPos.m_123343_() + radius);
                List<CompanionPlayer> entities = player.m_9236_().m_45976_(CompanionPlayer.class, searchBox);

                // Companions of other owners in the box are skipped; only those whose owner UUID
                // matches the player's get the new position.
                for (CompanionPlayer companion : entities) {
                    // Check ownership
                    if (companion.getOwnerUuid().equals(player.m_20148_())) {
                        // Set the companion's lord hall position
                        companion.setLordHallPos(hallPos);
                    }
                }
                long endTime = System.nanoTime();
                long durationNano = endTime - startTime;
                double durationMillis = durationNano / 1_000_000.0;

                // The timing is printed to standard output only and has no effect on the result.
                System.out.println("UPDATED HALL POS Execution time: " + durationNano + " ns (" + durationMillis + " ms)");
                player.m_5661_(Component.m_237113_("Updated lord's hall position for this town"), true);
                // One scroll is used up even when no companion was in range.
                stack.m_41774_(1);
                return InteractionResultHolder.m_19096_(stack);
            } else {
                // Using the scroll before a position is stored only shows this message and leaves
                // the stack whole.
                player.m_5661_(Component.m_237113_("No hall position set."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
        }

        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level, @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("⇧ + right-click to select. Right-click to assign for town (consumes the item)")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Why care? You are a lord so stay in your seat! Companions go to you (this position) to seek your audience for problems!")
                .m_130940_(ChatFormatting.GRAY));
        CompoundTag tag = stack.m_41783_();
        // The gold coordinates line appears only after a position has been stored, checked by the
        // same X key that m_7203_ uses.
        if (tag != null && tag.m_128441_("LordsHallX")) {
            int x = tag.m_128451_("LordsHallX");
            int y = tag.m_128451_("LordsHallY");
            int z = tag.m_128451_("LordsHallZ");
            tooltip.add(Component.m_237113_(String.format("Selected: X=%d Y=%d Z=%d", x, y, z))
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

}
