package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.towndata.ConstructionZonePlot;
import com.ixmevex.ccm.towndata.GUI.plots.PlotType;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.zones.PlotSize;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkEvent;

public record CreateConstructionZonePacket(BlockPos first, BlockPos second, BlockPos forward, int plotSize, PlotType plotType) {

    public static void encode(CreateConstructionZonePacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.first);
        buf.m_130064_(msg.second);
        buf.m_130064_(msg.forward);
        buf.writeInt(msg.plotSize);
        buf.m_130068_(msg.plotType);
    }

    public static CreateConstructionZonePacket decode(FriendlyByteBuf buf) {
        return new CreateConstructionZonePacket(buf.m_130135_(), buf.m_130135_(), buf.m_130135_(), buf.readInt(), buf.m_130066_(PlotType.class));
    }

    private static Direction computeForward(BlockPos forward, int minX, int maxX, int minZ, int maxZ) {
        boolean withinX = forward.m_123341_() >= minX && forward.m_123341_() <= maxX;
        boolean withinZ = forward.m_123343_() >= minZ && forward.m_123343_() <= maxZ;

        if (!withinX) {
            return (forward.m_123341_() < minX) ? Direction.WEST : Direction.EAST;
        } else if (!withinZ) {
            return (forward.m_123343_() < minZ) ? Direction.NORTH : Direction.SOUTH;
        } else {
            return Direction.NORTH;
        }
    }

    public static void handle(CreateConstructionZonePacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();

        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;

            // Determine the rectangle bounds.
            int minX = Math.min(msg.first.m_123341_(), msg.second.m_123341_());
            int maxX = Math.max(msg.first.m_123341_(), msg.second.m_123341_());
            int minZ = Math.min(msg.first.m_123343_(), msg.second.m_123343_());
            int maxZ = Math.max(msg.first.m_123343_(), msg.second.m_123343_());

            // Retrieve the town data.
            TownData townData = TownData.get(player.m_284548_());
            Town town = townData.getTownAt(player.m_20183_());
            if (town == null || !player.m_20148_().equals(town.getLord())) return;
            if (townData.getTownAt(msg.first) != town || townData.getTownAt(msg.second) != town) return;

            // Compute the "forward" direction based on the forward position relative to the rectangle.
            Direction forward = computeForward(msg.forward, minX, maxX, minZ, maxZ);

            // Plot size in blocks.
            int size = msg.plotSize;
            if (PlotSize.fromSize(size).isEmpty()) return;

            // Create plots in a grid across the selected rectangle.
            // (The loops advance by the plot size.)
            for (int x = minX; x + size <= maxX + 1; x += size) {
                for (int z = minZ; z + size <= maxZ + 1; z += size) {
                    // Determine the terrain height at this (x, z).
                    int groundY = player.m_9236_().m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);

                    // Create a flat plot AABB:
                    //   - The plot spans from groundY to groundY+1 vertically.
                    //   - It spans 'size' blocks in X and Z.
                    AABB area = new AABB(x, groundY, z, x + size, groundY + 1, z + size);

                    // Create the plot.
                    ConstructionZonePlot plot = new ConstructionZonePlot(area, forward, msg.plotType);

                    // Add the plot to the town data.
                    townData.addWholePlot(town.name, plot);
                }
            }
        });

        ctx.setPacketHandled(true);
    }
}
