/*
 * A client request that changes a companion's attack mode, sent as an entity id plus an ordinal
 * into CompanionAttackController.AttackMode. The server resolves the entity in the sender's level.
 * For a CompanionPlayer, it maps the ordinal to a mode, with a fallback so that a number outside
 * the enum's range still produces a usable mode.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.companion.CompanionAttackController;
import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketChangeAttackMode
{
    private final int entityId;
    /**
     * This is an index into AttackMode.values(), so it follows the enum's declaration order;
     * reordering the constants changes what each number means.
     */
    private final int attackModeOrdinal;

    public PacketChangeAttackMode(int entityId, int attackModeOrdinal) {
        this.entityId = entityId;
        this.attackModeOrdinal = attackModeOrdinal;
    }

    public static void encode(PacketChangeAttackMode pkt, FriendlyByteBuf buf) {
        buf.writeInt(pkt.entityId);
        buf.writeInt(pkt.attackModeOrdinal);
    }

    public static PacketChangeAttackMode decode(FriendlyByteBuf buf) {
        // Both ints are read in the order encode wrote them: the entity id first, then the
        // ordinal.
        return new PacketChangeAttackMode(buf.readInt(), buf.readInt());
    }

    public static void handle(PacketChangeAttackMode msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ServerLevel world = (ServerLevel) player.m_9236_();
            Entity entity = world.m_6815_(msg.entityId);
            if (entity instanceof CompanionPlayer companion) {
                CompanionAttackController.AttackMode mode;
                // Any index outside values(), whether negative or too large, throws
                // ArrayIndexOutOfBoundsException, which is caught here. For example, both 99 and
                // -1 end up as ATTACK_MONSTERS_ONLY.
                try {
                    mode = CompanionAttackController.AttackMode.values()[msg.attackModeOrdinal];
                } catch (ArrayIndexOutOfBoundsException e) {
                    mode = CompanionAttackController.AttackMode.ATTACK_MONSTERS_ONLY;
                }
                // The mode is set on both paths, so a bad ordinal switches the companion to
                // ATTACK_MONSTERS_ONLY rather than leaving its current mode unchanged.
                companion.setAttackMode(mode);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
