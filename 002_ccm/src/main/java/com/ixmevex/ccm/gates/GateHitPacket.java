/*
 * Server-to-client message describing a gate: its centroid, whether it was destroyed, the block
 * positions to show, and its health and maximum health. encode writes the fields in a fixed order
 * and decode reads them back in the same order, so adding a field means changing both together.
 * handle passes the decoded message to ClientGateHandler.onGateHit on the receiving side's main
 * thread.
 */
package com.ixmevex.ccm.gates;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class GateHitPacket {

    public static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "gate_hit");

    public final BlockPos centroid;
    public final boolean destroyed;
    public final List<BlockPos> positions;
    public final float health;
    public final float maxHealth;

    public GateHitPacket(BlockPos centroid, boolean destroyed,
                         List<BlockPos> positions, float health, float maxHealth) {
        this.centroid  = centroid;
        this.destroyed = destroyed;
        this.positions = positions;
        this.health    = health;
        this.maxHealth = maxHealth;
    }

    public static void encode(GateHitPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.centroid);
        buf.writeBoolean(msg.destroyed);
        // The position list is length-prefixed, so decode knows how many positions to read before
        // the two floats.
        buf.m_236828_(msg.positions, (writer, p) -> writer.m_130064_(p));
        buf.writeFloat(msg.health);
        buf.writeFloat(msg.maxHealth);
    }

    public static GateHitPacket decode(FriendlyByteBuf buf) {
        BlockPos centroid  = buf.m_130135_();
        boolean destroyed  = buf.readBoolean();
        List<BlockPos> pos = buf.m_236845_(reader -> reader.m_130135_());
        float health       = buf.readFloat();
        float maxHealth    = buf.readFloat();
        return new GateHitPacket(centroid, destroyed, pos, health, maxHealth);
    }

    public static void handle(GateHitPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> ClientGateHandler.onGateHit(msg));
        // Marked as handled immediately; the queued work runs later on the main thread.
        ctx.setPacketHandled(true);
    }
}
