/*
 * Client request naming soldiers by UUID. On the server, each one found in the sender's level as a
 * CompanionPlayer has its battle scan cache and goals cleared and is set back to the DEFAULT
 * state. It then gets a go-home goal if it has a home plot, or a go-chill goal otherwise. UUIDs
 * that aren't found, or that belong to other entities, are skipped.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.combatsys.BattleScanManager;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.MobTickManager;
import com.ixmevex.ccm.modgoals.Regular.GoHomeAction;
import com.ixmevex.ccm.modgoals.Regular.UpdatedGoChillAction;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: release these soldiers from combat so they go home
 * (or go chill when they have no home plot).
 */
public class ReleaseToGoHomePacket {
    private final List<UUID> soldierUUIDs;

    public ReleaseToGoHomePacket(List<UUID> soldierUUIDs) {
        this.soldierUUIDs = soldierUUIDs;
    }

    public static void encode(ReleaseToGoHomePacket msg, FriendlyByteBuf buf) {
        // A length-prefixed list of UUIDs; decode reads it back in the same format and order.
        buf.m_236828_(msg.soldierUUIDs, (writer, uuid) -> writer.m_130077_(uuid));
    }

    public static ReleaseToGoHomePacket decode(FriendlyByteBuf buf) {
        return new ReleaseToGoHomePacket(buf.m_236845_(reader -> reader.m_130259_()));
    }

    public static void handle(ReleaseToGoHomePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // With no sending player there is no level to search, so the packet does nothing.
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Only the sender's own level is searched, so soldiers in another dimension are not
            // released.
            ServerLevel world = (ServerLevel) player.m_9236_();
            for (UUID uuid : msg.soldierUUIDs) {
                Entity entity = world.m_8791_(uuid);
                if (entity instanceof CompanionPlayer companion) {
                    release(companion);
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    // Same reset as SoldierAccessor.releaseToGoHomeAction does on the client
    private static void release(CompanionPlayer companion) {
        BattleScanManager.clearScanCache(companion.m_20148_());
        MobTickManager.clearGoals(companion);
        companion.setCurrentState(CompanionPlayer.Soldier_State.DEFAULT);

        if (companion.getHomePlot() != null) {
            // An existing goal of the same class is kept, so repeated releases don't stack
            // duplicate go-home goals.
            if (!MobTickManager.contains(companion, goal -> goal instanceof GoHomeAction)) {
                // Mundane goals are cleared only when a new goal is about to be registered.
                MobTickManager.clearMundaneGoals(companion);
                MobTickManager.register(companion, new GoHomeAction(2, 0.7, false));
            }
        } else if (!MobTickManager.contains(companion, goal -> goal instanceof UpdatedGoChillAction)) {
            MobTickManager.clearMundaneGoals(companion);
            MobTickManager.register(companion, new UpdatedGoChillAction(2, 0.7));
        }
    }
}
