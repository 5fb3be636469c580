/*
 * Carries a companion's entity id and a new owner UUID, and is handled on whichever side receives
 * it. The server applies the change only when the companion has no owner or the sender is the
 * owner. The client applies it unconditionally and also reloads the entity from the updated
 * persistent tag.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkEvent;

public class UpdateOwnerUuidPacket {
  private final int entityId;
  private final UUID ownerUuid;

  public UpdateOwnerUuidPacket(int entityId, UUID ownerUuid) {
      this.entityId = entityId;
      this.ownerUuid = ownerUuid;
  }

  /**
   * An int followed by the UUID through m_130077_; decode reads them in the same order.
   */
  public static void encode(UpdateOwnerUuidPacket pkt, FriendlyByteBuf buf) {
      buf.writeInt(pkt.entityId);
      buf.m_130077_(pkt.ownerUuid);
  }

  public static UpdateOwnerUuidPacket decode(FriendlyByteBuf buf) {
      int id = buf.readInt();
      UUID uuid = buf.m_130259_();
      return new UpdateOwnerUuidPacket(id, uuid);
  }

  public static void handle(UpdateOwnerUuidPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
    NetworkEvent.Context ctx = ctxSupplier.get();
    ctx.enqueueWork(() -> {
        // Pick the level of the receiving side
        Level level = ctx.getDirection().getReceptionSide().isServer()
            ? ctx.getSender().m_9236_()
            : Minecraft.m_91087_().f_91073_;

        // Ids that resolve to no entity or to anything other than a CompanionPlayer are ignored.
        Entity e = level.m_6815_(pkt.entityId);
        if (e instanceof CompanionPlayer cp) {
            CompoundTag nbt = cp.getPersistentData();
            // On the server, only the current owner may reassign the companion
            if (!level.m_5776_() && cp.getOwnerUuid() != null
                && !cp.getOwnerUuid().equals(ctx.getSender().m_20148_())) {
                return;
            }
            // The owner is written both into the persistent tag under "OwnerUUID" and through
            // setOwnerUuid.
            nbt.m_128362_("OwnerUUID", pkt.ownerUuid);
            cp.setOwnerUuid(pkt.ownerUuid);
            // On the client, also update the entity directly
            if (level.m_5776_()) {
                cp.m_7378_(nbt);
            }
        }
    });
    // This runs right away, before the queued work executes, so the packet counts as handled even
    // when the owner check rejects it.
    ctx.setPacketHandled(true);
  }
}
