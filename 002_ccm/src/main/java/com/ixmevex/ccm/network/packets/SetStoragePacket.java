/*
 * Replaces a companion's home food and water storage position lists on request from its owner.
 * encode writes the entity id, then each list as a count followed by its positions, and decode
 * must read in exactly that order. handle runs on the game thread and accepts the request only for
 * a CompanionPlayer owned by the sender. It hands both decoded lists to the companion and confirms
 * with a chat message.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class SetStoragePacket {
    private final int entityId;
    private final List<BlockPos> food;
    private final List<BlockPos> water;

    public SetStoragePacket(int entityId, List<BlockPos> food, List<BlockPos> water) {
        this.entityId = entityId;
        this.food = food;
        this.water = water;
    }

    /**
     * Each list is length-prefixed so decode knows how many positions follow; an empty list writes
     * just a zero count.
     */
    public static void encode(SetStoragePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.writeInt(msg.food.size());
        for (BlockPos pos : msg.food)
            buf.m_130064_(pos);
        buf.writeInt(msg.water.size());
        for (BlockPos pos : msg.water)
            buf.m_130064_(pos);
    }

    public static SetStoragePacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        int foodSize = buf.readInt();

        List<BlockPos> food = new ArrayList<>();
        // A zero or negative count leaves the loop unrun and yields an empty list.
        for (int i = 0; i < foodSize; i++) {
            food.add(buf.m_130135_());
        }

        int waterSize = buf.readInt();
        List<BlockPos> water = new ArrayList<>();
        for (int i = 0; i < waterSize; i++) {
            water.add(buf.m_130135_());
        }

        return new SetStoragePacket(id, food, water);
    }

    public static void handle(SetStoragePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null)
                return;

            Entity entity = player.m_9236_().m_6815_(msg.entityId);

            if (entity instanceof CompanionPlayer companion) {
                // A request from anyone but the owner, or for an id that is not a CompanionPlayer,
                // is dropped without a reply.
                if (!companion.getOwnerUuid().equals(player.m_20148_()))
                    return;

                // Both lists are set in the same queued task, food first, and the lists built by
                // decode are passed as they are.
                companion.setHomeFoodStorage(msg.food);
                companion.setHomeWaterStorage(msg.water);
                companion.m_213846_(Component.m_237113_("Storage updated"));
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
