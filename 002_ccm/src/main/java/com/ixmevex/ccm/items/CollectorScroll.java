/*
 * Keeps a list of container positions in the item's NBT under CollectionContainers, each stored as
 * x, y, z and a dim string. Using the item on a block with player.m_6144_() true checks that the
 * block is a container and picks a position to record, with the chest halves handled specially. It
 * then appends that position unless the same position and dimension are already listed. The
 * tooltip reads the list back and shows up to five entries, plus a count of the rest.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.modgoals.Basecode.DoubleChestContainer;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

import org.jetbrains.annotations.NotNull;

public class CollectorScroll extends Item {

    public CollectorScroll(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(@NotNull ItemStack stack, @Nullable Level level,
                                @NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
        tooltip.add(Component.m_237113_("⇧ + Right-click to select pick-up containers").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Recommended for workers; otherwise, manually give them tools").m_130940_(ChatFormatting.GRAY));

        CompoundTag tag = stack.m_41783_();
        // Beyond the two hint lines, nothing is shown when the stack has no tag or no
        // CollectionContainers key.
        if (tag != null && tag.m_128441_("CollectionContainers")) {
            ListTag collectionList = tag.m_128437_("CollectionContainers", 10); // 10 = CompoundTag
            // At most five positions are listed. With eight stored, five lines appear, followed by
            // "and 3 more...".
            int displayCount = Math.min(5, collectionList.size());

            for (int i = 0; i < displayCount; i++) {
                CompoundTag posTag = collectionList.m_128728_(i);
                int x = posTag.m_128451_("x");
                int y = posTag.m_128451_("y");
                int z = posTag.m_128451_("z");
                tooltip.add(Component.m_237113_(String.format(" - (%d, %d, %d)", x, y, z)).m_130940_(ChatFormatting.DARK_GRAY));
            }

            if (collectionList.size() > 5) {
                tooltip.add(Component.m_237113_("and " + (collectionList.size() - 5) + " more...").m_130940_(ChatFormatting.DARK_GRAY));
            }
        }
    }

    @Override
    public @NotNull InteractionResult m_6225_(@NotNull UseOnContext context) {
        Player player = context.m_43723_();
        Level world = context.m_43725_();
        BlockPos clicked = context.m_8083_();
        ItemStack stack = context.m_43722_();

        // Returns PASS, leaving the click to other handling, unless there is a player,
        // level.f_46443_ is false and m_6144_() is true.
        if (player == null || world.f_46443_) return InteractionResult.PASS;
        if (!player.m_6144_()) return InteractionResult.PASS;

        BlockState state = world.m_8055_(clicked);
        BlockEntity rawBE = world.m_7702_(clicked);

        boolean isValid = false;
        BlockPos recordPos;

        if (rawBE instanceof ChestBlockEntity chestBE && state.m_60734_() instanceof ChestBlock) {
            // double chests are recorded by the position of their left half
            ChestType type = state.m_61143_(ChestBlock.f_51479_);

            if (type == ChestType.SINGLE) {
                isValid = true;
                recordPos = clicked;
            } else {
                Direction dir = ChestBlock.m_51584_(state);
                // A RIGHT half is shifted one block along ChestBlock.m_51584_(state); a LEFT half
                // keeps the clicked position.
                recordPos = (type == ChestType.RIGHT) ? clicked.m_121945_(dir) : clicked;

                BlockEntity leftBE = world.m_7702_(recordPos);
                BlockEntity rightBE = world.m_7702_(recordPos.m_121945_(dir));

                // Both the matched and the unmatched neighbour case set isValid, so any ChestBlock
                // with a ChestBlockEntity is accepted, using the recordPos chosen above.
                if (leftBE instanceof ChestBlockEntity && rightBE instanceof ChestBlockEntity) {
                    new DoubleChestContainer((ChestBlockEntity) leftBE, (ChestBlockEntity) rightBE);
                    isValid = true;
                } else {
                    isValid = true; // fallback: use this half
                }
            }
        } else if (rawBE instanceof Container) {
            isValid = true;
            recordPos = clicked;
        } else {
            recordPos = clicked;
        }

        if (!isValid) {
            player.m_5661_(Component.m_237113_("Must click on a valid container block!"), true);
            return InteractionResult.FAIL;
        }

        CompoundTag tag = stack.m_41784_();
        // Reuses the stored list only when the key holds a list (type 9); otherwise it starts a
        // new ListTag, which is written under the key only if an entry is added.
        ListTag collectionList = tag.m_128425_("CollectionContainers", 9)
                ? tag.m_128437_("CollectionContainers", 10) : new ListTag();

        // The dimension id is stored with each entry, so equal coordinates in different dimensions
        // count as distinct containers.
        String dim = world.m_46472_().m_135782_().toString();
        // The duplicate check compares all four fields. A repeated click only reports that the
        // container is already listed, and it still returns SUCCESS.
        boolean exists = collectionList.stream().anyMatch(t -> {
            CompoundTag ct = (CompoundTag) t;
            return ct.m_128451_("x") == recordPos.m_123341_()
                    && ct.m_128451_("y") == recordPos.m_123342_()
                    && ct.m_128451_("z") == recordPos.m_123343_()
                    && ct.m_128461_("dim").equals(dim);
        });

        if (!exists) {
            CompoundTag ct = new CompoundTag();
            ct.m_128405_("x", recordPos.m_123341_());
            ct.m_128405_("y", recordPos.m_123342_());
            ct.m_128405_("z", recordPos.m_123343_());
            ct.m_128359_("dim", dim);
            collectionList.add(ct);
            tag.m_128365_("CollectionContainers", collectionList);
            player.m_5661_(Component.m_237113_("Added container to collection list!"), true);
        } else {
            player.m_5661_(Component.m_237113_("Container already in collection list!"), true);
        }

        return InteractionResult.SUCCESS;
    }
}
