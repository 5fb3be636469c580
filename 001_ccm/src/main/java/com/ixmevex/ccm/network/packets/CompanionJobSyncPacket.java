/*
 * Carries a companion entity's id, soldier state and unit type, with both enum values sent by
 * name, and applies them to the matching entity on the client. decode reads the fields in the
 * order encode writes them. handle defers the update through enqueueWork and only changes entities
 * that are CompanionPlayer instances.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.combatsys.CombatMenuManager;
import com.ixmevex.ccm.companion.CompanionPlayer;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class CompanionJobSyncPacket
{
    private final int entityID;
    /**
     * This holds a Soldier_State constant name; handle converts it back with valueOf, so the
     * sender has to supply the exact constant name.
     */
    private final String soldierState;
    private final String unitType;

    //Packet Sync Job with Client
    public CompanionJobSyncPacket(int entityID, String soldierState, String unitType) {
        this.entityID = entityID;
        this.soldierState = soldierState;
        this.unitType = unitType;
    }

    public static CompanionJobSyncPacket decode(FriendlyByteBuf buf)
    {
        int entityID = buf.readInt();
        // The int comes first, then the two strings, in the order encode writes them; swapping one
        // side alone would put each string into the other's field.
        String soldierState = buf.m_130277_();
        String unitType = buf.m_130277_();

        return new CompanionJobSyncPacket(entityID, soldierState, unitType);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(entityID);
        buf.m_130070_(soldierState);
        buf.m_130070_(unitType);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx)
    {
        ctx.get().enqueueWork(() ->
        {
            // If f_91073_ is null there is nothing to look the entity up in, so the update is
            // dropped.
            if (Minecraft.m_91087_().f_91073_ == null)
                return;

            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(this.entityID);
            // An id that resolves to no entity, or to an entity that is not a companion, is
            // ignored without any reply.
            if (entity instanceof CompanionPlayer companion)
            {
                companion.setCurrentState(CompanionPlayer.Soldier_State.valueOf(this.soldierState));
                companion.setUnitType(CombatMenuManager.UnitType.valueOf(this.unitType));
            }
        });
        // The packet is marked handled right away, while the queued work runs later.
        ctx.get().setPacketHandled(true);
    }
}
