/*
 * Walks a player through defining, creating and removing a town with one item, using the stack's
 * tag as the only shared state. Shift-clicks on blocks while player.m_20096_() holds store Pos1,
 * then Pos2, then open TownNameMenu. A shift-click while that call is false turns Pos1, Pos2 and
 * TownName into a Town in TownData with the player as lord, then sets Locked. For a Locked key,
 * m_6883_ counts shift swings in DestroyCount and on the third removes the town and empties the
 * tag. After both creation and removal the player's capability data is resent to that player.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.GUI.TownNameMenu;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class TownKey extends Item {
    public TownKey(Properties properties) {
        super(properties);
    }

    /**
     * Adds three fixed usage lines, then, only when the stack has a tag, each stored corner, the
     * TownName and a status line chosen by Locked.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltipComponents, @NotNull TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.m_237113_("⇧ + right-click to select two corners, then name.").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237113_("Create by jump + shift + right-click").m_130940_(ChatFormatting.GRAY));
        tooltipComponents.add(Component.m_237113_("Destroy town by using left-click and shift three times.").m_130940_(ChatFormatting.GRAY));

        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;

        if (tag.m_128441_("Pos1")) {
            BlockPos pos1 = readPos(tag.m_128469_("Pos1"));
            tooltipComponents.add(Component.m_237113_("First corner: " + pos1.m_123341_() + ", " + pos1.m_123342_() + ", " + pos1.m_123343_())
                    .m_130940_(ChatFormatting.YELLOW));
        }

        if (tag.m_128441_("Pos2")) {
            BlockPos pos2 = readPos(tag.m_128469_("Pos2"));
            tooltipComponents.add(Component.m_237113_("Second corner: " + pos2.m_123341_() + ", " + pos2.m_123342_() + ", " + pos2.m_123343_())
                    .m_130940_(ChatFormatting.YELLOW));
        }

        if (tag.m_128441_("TownName")) {
            String name = tag.m_128461_("TownName");
            tooltipComponents.add(Component.m_237113_("Town Name: " + name).m_130940_(ChatFormatting.AQUA));
        }

        // Locked is written only when a town is created, so a key holding corners and a name but
        // no town still shows the red line.
        if (tag.m_128471_("Locked")) {
            tooltipComponents.add(Component.m_237113_("Coordinates locked. Town created.").m_130940_(ChatFormatting.DARK_GREEN));
        } else {
            tooltipComponents.add(Component.m_237113_("Coordinates unlocked. Town not created yet.").m_130940_(ChatFormatting.RED));
        }
    }

    /**
     * On a block click, only shift-clicks do anything: grounded clicks advance the corner-and-name
     * steps, airborne clicks create the town, and a Locked stack refuses every shift-click with a
     * message.
     */
    @NotNull
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockPos clicked = context.m_8083_();

        // Nothing below runs when level.f_46443_ is set, which the ServerLevel cast two lines down
        // depends on.
        if (player == null || level.f_46443_) return InteractionResult.PASS;

        CompoundTag tag = stack.m_41784_();
        ServerLevel serverLevel = (ServerLevel) level;
        TownData townData = TownData.get(serverLevel);

        // Non-shift click resets any destroy progress
        if (!player.m_6144_()) {
            if (tag.m_128441_("DestroyCount") ) {
                tag.m_128473_("DestroyCount");
                player.m_213846_(Component.m_237113_("Destroy progress reset.").m_130940_(ChatFormatting.GRAY));
            }
            return InteractionResult.PASS;

        }

        // Grounded or Locked clicks enter here, so the creation branch below is reached only by an
        // unlocked stack while player.m_20096_() is false.
        if (tag.m_128471_("Locked") || player.m_20096_()) {
            if (tag.m_128471_("Locked")) {
                player.m_213846_(Component.m_237113_("Town already created and locked.").m_130940_(ChatFormatting.DARK_GREEN));
                return InteractionResult.PASS;
            }
            if(!tag.m_128441_("Pos1")) {
                tag.m_128365_("Pos1", writePos(clicked));
                player.m_213846_(Component.m_237113_("Set first corner at " + clicked).m_130940_(ChatFormatting.GRAY));
                return InteractionResult.SUCCESS;
            }

            // Example: Pos1 at (0,64,0) and a click at (10,70,10) form a box that is tested
            // against every town; on any overlap Pos1 is removed as well, so the player restarts
            // from the first corner.
            if(!tag.m_128441_("Pos2")) {
                BlockPos pos1 = readPos(tag.m_128469_("Pos1"));
                BlockPos pos2 = clicked;

                AABB boundary = new AABB(pos1, pos2);
                if (this.isAreaInsideAnotherTown(boundary, townData)) {
                    player.m_213846_(Component.m_237113_("Second corner invalid, overlaps existing town.").m_130940_(ChatFormatting.RED));
                    tag.m_128473_("Pos1");
                    return InteractionResult.FAIL;
                }

                tag.m_128365_("Pos2", writePos(clicked));
                player.m_213846_(Component.m_237113_("Set second corner at " + clicked).m_130940_(ChatFormatting.GRAY));
                return InteractionResult.SUCCESS;
            }

            // Once both corners are stored, each further grounded shift-click reopens the naming
            // menu; the extra data buffer carries only the player's m_19879_() value as an int.
            MenuProvider provider = new SimpleMenuProvider(TownNameMenu::new, Component.m_237113_("Companion Inventory"));
            NetworkHooks.openScreen((net.minecraft.server.level.ServerPlayer) player,provider, (buf -> {
                buf.writeInt(player.m_19879_());
            }));
            return InteractionResult.SUCCESS;

        }else {
            // All three entries are required, and a missing name gets the same message as missing
            // corners.
            if (!tag.m_128441_("Pos1") || !tag.m_128441_("Pos2") || !tag.m_128441_("TownName")) {
                player.m_213846_(Component.m_237113_("Define two corners and a name first!").m_130940_(ChatFormatting.YELLOW));
                return InteractionResult.FAIL;
            }

            BlockPos pos1 = readPos(tag.m_128469_("Pos1"));
            BlockPos pos2 = readPos(tag.m_128469_("Pos2"));
            AABB boundary = new AABB(pos1, pos2);

            // Repeated because TownData can gain towns between storing Pos2 and this click.
            if (this.isAreaInsideAnotherTown(boundary, townData)) {
                player.m_213846_(Component.m_237113_("Cannot place town here, overlaps existing one!").m_130940_(ChatFormatting.RED));
                return InteractionResult.FAIL;
            }

            String townName = tag.m_128461_("TownName");
            UUID lord = player.m_20148_();

            // The town records the player's current dimension beside the boundary, and the
            // clicking player's UUID becomes the lord that the removal path in m_6883_ compares
            // against.
            Town town = new Town(townName, boundary, player.m_9236_().m_46472_());
            town.setLord(lord);
            townData.addTown(town);

            // From here on, shift-clicks are refused and m_6883_ starts watching for destroy
            // swings.
            tag.m_128379_("Locked", true);
            player.m_213846_(Component.m_237113_("Town '" + townName + "' created.").m_130940_(ChatFormatting.GREEN));

            // The whole capability is serialized and sent to this player only, so the client's
            // copy carries the new owned town.
            player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
                IPlayerData data = (IPlayerData) cap;
                data.setOwnedTown(town.uuid);

                CompoundTag synced = data.serializeNBT();
                ModNetworking.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                        new SyncPlayerDataPacket(synced)
                );
            });

            return InteractionResult.SUCCESS;
        }
    }

    /**
     * Each tick, for a selected Locked key held by a player on the server side: letting go of
     * shift clears DestroyCount, and each tick with shift held, f_20911_ set and m_36403_(0.0f)
     * equal to 1 adds one.
     */
    @Override
    public void m_6883_(@NotNull ItemStack stack, Level level, @NotNull Entity entity, int slot, boolean isSelected) {
        if (level.f_46443_) return;
        if (!(entity instanceof Player player) || !isSelected) return;

        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128471_("Locked")) return;

        boolean isShift = player.m_6144_();
        boolean isSwinging = player.f_20911_ && player.m_36403_(0.0f)==1;

        if (!isShift) {
            if (tag.m_128441_("DestroyCount") ) {
                tag.m_128473_("DestroyCount");
                player.m_5661_(Component.m_237113_("Destroy progress reset.").m_130940_(ChatFormatting.GRAY), true);
            }
            return;
        }

        if (isSwinging) {
            // Example: counts 1 and 2 only show progress in the action bar; the third qualifying
            // tick reaches 3 and triggers removal.
            int destroyCount = tag.m_128451_("DestroyCount") + 1;
            tag.m_128405_("DestroyCount", destroyCount);

            player.m_5661_(Component.m_237113_("Destroying town... (" + destroyCount + "/3)").m_130940_(ChatFormatting.RED), true);

            if (destroyCount >= 3) {
                if (!level.f_46443_) {
                    ServerLevel serverLevel = (ServerLevel) level;
                    TownData townData = TownData.get(serverLevel);

                    String townName = tag.m_128461_("TownName");

                    // The town is found by the name stored on the key, and removal needs the
                    // player's UUID to equal the lord; a missing town or another lord gets the
                    // refusal message.
                    Town town = townData.getTown(townName);
                    if (town != null && town.getLord() != null && town.getLord().equals(player.m_20148_())) {
                        townData.removeTown(town);
                        player.m_213846_(Component.m_237113_("Town '" + townName + "' has been removed.").m_130940_(ChatFormatting.DARK_RED));
                        stack.m_41622_(1, player, p -> p.m_21190_(player.m_7655_()));

                        player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(cap -> {
                            IPlayerData data = (IPlayerData) cap;
                            // Clearing the owned town and resending the serialized data keeps the
                            // client copy in step with the removal.
                            data.setOwnedTown(null);

                            CompoundTag synced = data.serializeNBT();
                            ModNetworking.CHANNEL.send(
                                    PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                                    new SyncPlayerDataPacket(synced)
                            );
                        });


                    } else {
                        player.m_213846_(Component.m_237113_("Cannot remove town: Not owner or doesn't exist.").m_130940_(ChatFormatting.RED));
                    }
                }

                // Runs whether or not removal succeeded, dropping corners, name, Locked and the
                // count so the key starts over.
                stack.m_41751_(new CompoundTag());
            }
        }
    }

    /**
     * Stores the coordinates under X, Y and Z; readPos reads the same three keys, so both must
     * change together.
     */
    private CompoundTag writePos(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("X", pos.m_123341_());
        tag.m_128405_("Y", pos.m_123342_());
        tag.m_128405_("Z", pos.m_123343_());
        return tag;
    }

    private BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
    }

    /**
     * Returns true on any overlap, not only containment: each town's boundary is compared with
     * area using the strict interval-overlap pattern on two pairs of bounds, so boxes that only
     * share a face do not count, and the first overlapping town ends the loop.
     */
    private boolean isAreaInsideAnotherTown(AABB area, TownData town) {
        // Check if the area is inside another town
        for (Town t : town.getAllTowns()) {
            if (t.boundary.f_82288_ < area.f_82291_ && t.boundary.f_82291_ > area.f_82288_ && t.boundary.f_82290_ < area.f_82293_ && t.boundary.f_82293_ > area.f_82290_) {
                System.out.println("[DEBUG] Town overlap with: " + t.name);
                return true;
            }
        }

        return false;
    }

    /**
     * Opens TownNameMenu titled "Name Your Town", passing a new buffer into which the stack has
     * been written.
     */
    private void openNameInputScreen(ServerPlayer player, ItemStack stack) {
        // Debug message to verify this method is called
        System.out.println("Opening name screen...");

        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new TownNameMenu(
                        id,
                        inv,
                        new FriendlyByteBuf(Unpooled.buffer()).m_130055_(stack)
                ),
                Component.m_237113_("Name Your Town")
        ));

        // Additional debug message after screen should open
        System.out.println("Called openScreen");
    }
}
