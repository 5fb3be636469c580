/*
 * Carries a companion's chosen home position and plot box to the server, where handle applies them
 * only if the sender owns that companion. On the wire the entity id comes first, then the
 * position, then the box's six doubles, and decode must read them back in exactly the order encode
 * writes them. On the main thread the handler stores the home, refreshes bed positions and tells
 * the owner. It then moves the companion's residency from its recorded town to the town that
 * townData returns for the player, and calls m_77762_ on the town data.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public class SetHomePacket {
    private final int entityId;
    private final BlockPos homePos;
    private final AABB homeBox;

    public SetHomePacket(int entityId, BlockPos pos, AABB box) {
        this.entityId = entityId;
        this.homePos = pos;
        this.homeBox = box;
    }

    public static void encode(SetHomePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130064_(msg.homePos);
        // The six box values go out in the same order that the AABB constructor in decode consumes
        // them, so the box is rebuilt with the same fields.
        buf.writeDouble(msg.homeBox.f_82288_);
        buf.writeDouble(msg.homeBox.f_82289_);
        buf.writeDouble(msg.homeBox.f_82290_);
        buf.writeDouble(msg.homeBox.f_82291_);
        buf.writeDouble(msg.homeBox.f_82292_);
        buf.writeDouble(msg.homeBox.f_82293_);
    }

    public static SetHomePacket decode(FriendlyByteBuf buf) {
        int id = buf.readInt();
        BlockPos pos = buf.m_130135_();
        AABB box = new AABB(
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble());
        return new SetHomePacket(id, pos, box);
    }

    public static void handle(SetHomePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the lookup and every change to the main thread, so entity and town
        // state are not touched from the network thread.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no owner to check, so the packet is dropped.
            if (player == null)
                return;

            Entity entity = player.m_9236_().m_6815_(msg.entityId);

            // Any id that is not a companion, or belongs to a companion owned by someone else,
            // changes nothing.
            if (entity instanceof CompanionPlayer companion && player.equals(companion.getOwner())) {
                companion.setHomePos(msg.homePos);
                companion.setHomePlot(msg.homeBox);

                companion.updateHomeBedPositions(companion.m_9236_());
                companion.getOwner()
                        .m_213846_(Component.m_237113_(("Home assigned: " + msg.homePos)));

                TownData townData = TownData.get(player.m_284548_());
                final Town town = townData.getTownAt(player.m_20183_());

                UUID oldTownUuid = companion.getHomeTownUUID();

                // Residency moves only when the stored town differs. If the old town is A and the
                // new town is B, the companion is removed from A and added to B. If both are A,
                // neither branch runs.
                if (oldTownUuid != null && !oldTownUuid.equals(town.uuid)) {

                    Town oldTown = townData.getTownByUUID(oldTownUuid);
                    if (oldTown != null)
                        oldTown.removeResident(companion.m_20148_());

                }

                // This also covers a companion with no town yet, because a null old id is never
                // equal to town.uuid.
                if (!Objects.equals(town.uuid, oldTownUuid)) {
                    town.addResident(companion.m_20148_());
                    companion.setHomeTownUUID(town.uuid);
                    companion.getOwner().m_213846_(
                            Component.m_237113_(
                                    "Added 1 new resident to town: " + town.getName()));
                }

                // Called even when residency did not change, since the home fields were updated
                // above.
                townData.m_77762_();
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
