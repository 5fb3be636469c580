/*
 * Answers a request for a top-down colour map of a town with a TownMapResponsePacket. handle finds
 * the town in TownData, takes the X/Z bounding box of its boundary, and samples the terrain on a
 * grid whose spacing grows with the box area. Each sample finds a surface block and decides
 * whether it counts as water. It then colours it from the biome's water colour or
 * computeEnhancedBiomeColor and fills a square of the pixel array. The array, size and origin go
 * back to the requesting player.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GrassBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class TownMapRequestPacket {
    private final UUID townId;
    private final String townName;
    private final ResourceKey<Level> dimensionKey;

    public TownMapRequestPacket(UUID townId, String townName, ResourceKey<Level> dimensionKey) {
        this.townId = townId;
        this.townName = townName;
        this.dimensionKey = dimensionKey;
    }

    /**
     * The UUID is split into two longs, most significant first, and decode rebuilds it with new
     * UUID in the same order.
     */
    public static void encode(TownMapRequestPacket pkt, FriendlyByteBuf buf) {
        buf.writeLong(pkt.townId.getMostSignificantBits());
        buf.writeLong(pkt.townId.getLeastSignificantBits());
        buf.m_130070_(pkt.townName);
        if (pkt.dimensionKey == null) {
            System.out.println("Error no dimension key!");
            return;
        }
        buf.m_236858_(pkt.dimensionKey);
    }

    public static TownMapRequestPacket decode(FriendlyByteBuf buf) {
        UUID id = new UUID(buf.readLong(), buf.readLong());
        String name = buf.m_130136_(Short.MAX_VALUE);
        ResourceKey<Level> dimensionKey = buf.m_236801_(Registries.f_256858_);
        return new TownMapRequestPacket(id, name, dimensionKey);
    }

    public static void handle(TownMapRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null)
                return;

            // All block, height and biome lookups below use the sender's level. The dimensionKey
            // in the packet is only passed back in the response.
            ServerLevel serverLevel = (ServerLevel) sender.m_9236_();

            TownData townData = TownData.get(serverLevel);
            if (townData == null)
                return;

            Town town = townData.getTownByUUID(pkt.townId);
            if (town == null)
                return;

            // Bounds come from the boundary positions alone. With an empty boundary every orElse
            // gives 0, so width and height are 1 and one pixel at 0,0 is sampled.
            List<BlockPos> border = town.getBoundary();
            int minX = border.stream().mapToInt(Vec3i::m_123341_).min().orElse(0);
            int maxX = border.stream().mapToInt(Vec3i::m_123341_).max().orElse(0);
            int minZ = border.stream().mapToInt(Vec3i::m_123343_).min().orElse(0);
            int maxZ = border.stream().mapToInt(Vec3i::m_123343_).max().orElse(0);
            int width = maxX - minX + 1;
            int height = maxZ - minZ + 1;

            // Pixels are laid out row by row along Z at index dz * width + dx, so with width 10
            // the pixel at dx 3, dz 2 is index 23.
            int[] pixels = new int[width * height];

            final int BASE_STEP = 2;
            final int MAX_STEP = 16;
            final int TARGET = 2_500;

            long area = (long) width * height;
            // Spacing aims at about TARGET samples, clamped to 2..16. A 200 by 150 box gives
            // sqrt(30000 / 2500) ≈ 3.46, step 4; 1000 by 1000 gives 20, capped at 16; 20 by 20
            // gives 1, raised to 2.
            int stepCalc = (int) Math.ceil(Math.sqrt((double) area / TARGET));
            int step = Math.min(MAX_STEP, Math.max(BASE_STEP, stepCalc));

            Map<Long, Boolean> columnWaterCache = new HashMap<>();

            for (int x = 0; x < width; x += step) {
                for (int z = 0; z < height; z += step) {
                    int WX = minX + x;
                    int WZ = minZ + z;

                    // Top block of the column
                    int WY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, WX, WZ);
                    BlockPos P = new BlockPos(WX, WY, WZ);
                    BlockState state = serverLevel.m_8055_(P);

                    // When the heightmap top passes m_60795_, the scan goes down to the first
                    // state that is water or fails that check, stopping at m_141937_. If none is
                    // found, P and state stay at the top.
                    if (state.m_60795_()) {
                        BlockPos scan = P.m_7495_();
                        while (scan.m_123342_() >= serverLevel.m_141937_()) {
                            BlockState s = serverLevel.m_8055_(scan);
                            if (isWater(s) || !s.m_60795_()) {
                                P = scan;
                                state = s;
                                break;
                            }
                            scan = scan.m_7495_();
                        }
                    }

                    boolean asWater = isWater(state);

                    // A non-water surface still counts as water if water is found at P.m_6625_
                    // with offsets 1 to 3, or else at one of the four horizontal neighbours at P's
                    // height. The first hit moves P there, so the biome lookup uses that position.
                    if (!asWater) {
                        final int SCAN_RADIUS = 3;
                        for (int dY = 1; dY <= SCAN_RADIUS && !asWater; dY++) {
                            BlockPos b = P.m_6625_(dY);
                            if (isWater(serverLevel.m_8055_(b))) {
                                P = b;
                                state = serverLevel.m_8055_(b);
                                asWater = true;
                            }
                        }
                        int[][] dirs = { { +1, 0 }, { -1, 0 }, { 0, +1 }, { 0, -1 } };
                        for (int[] d : dirs) {
                            if (asWater)
                                break;
                            BlockPos nb = new BlockPos(P.m_123341_() + d[0],
                                    P.m_123342_(),
                                    P.m_123343_() + d[1]);
                            if (isWater(serverLevel.m_8055_(nb))) {
                                P = nb;
                                state = serverLevel.m_8055_(nb);
                                asWater = true;
                            }
                        }
                    }

                    int argb;
                    if (asWater) {
                        Holder<Biome> bh = serverLevel.m_204166_(P);
                        Biome bio = bh.m_203334_();
                        // Water takes the biome's m_47560_ colour with the alpha byte forced to
                        // 0xFF.
                        argb = 0xFF000000 | bio.m_47560_();
                    } else {
                        argb = computeEnhancedBiomeColor(serverLevel, state, P);
                    }

                    // The sample fills the step-by-step square from x, z, clipped at the far
                    // edges, so every pixel is written even when width or height is not a multiple
                    // of step.
                    int xEnd = Math.min(x + step, width);
                    int zEnd = Math.min(z + step, height);

                    // Water colours pass through toABGR before they are stored; land colours are
                    // stored as computed.
                    if (asWater) {
                        for (int dx = x; dx < xEnd; dx++)
                            for (int dz = z; dz < zEnd; dz++)
                                pixels[dz * width + dx] = toABGR(argb);
                    } else {
                        for (int dx = x; dx < xEnd; dx++)
                            for (int dz = z; dz < zEnd; dz++)
                                pixels[dz * width + dx] = argb;
                    }
                }
            }

            // The origin's X and Z are the box's minimum corner, which matches pixel 0. Its Y is
            // the same m_141937_ value that bounds the downward scan.
            BlockPos origin = new BlockPos(minX, serverLevel.m_141937_(), minZ);
            ResourceKey<Level> dimensionKey = pkt.dimensionKey;
            TownMapResponsePacket resp = new TownMapResponsePacket(
                    pkt.townName, pkt.townId, width, height,
                    pixels, origin, dimensionKey);
            ModNetworking.CHANNEL.sendTo(resp, sender.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
            ctx.get().setPacketHandled(true);
        });
    }

    /**
     * Swaps the red and blue bytes and keeps alpha and green, so 0xFF112233 becomes 0xFF332211.
     */
    private static int toABGR(int argb) {
        int a = (argb >> 24) & 0xFF;
        int r = (argb >> 16) & 0xFF;
        int g = (argb >> 8) & 0xFF;
        int b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /**
     * Matches the listed water block, any state whose fluid is the water fluid, and five more
     * listed block types.
     */
    private static boolean isWater(BlockState s) {
        return s.m_60713_(Blocks.f_49990_)
                || s.m_60819_().m_192917_(Fluids.f_76193_)
                || s.m_60713_(Blocks.f_50628_)
                || s.m_60713_(Blocks.f_50575_)
                || s.m_60713_(Blocks.f_50576_)
                || s.m_60713_(Blocks.f_50037_)
                || s.m_60713_(Blocks.f_50038_);
    }

    /**
     * Picks a land colour in priority order: 0 for a state passing m_60795_, then biome-tinted
     * grass and leaves, then fixed colours for the listed blocks. After that comes the block's
     * MapColor shaded by height, and last a dark grey fallback.
     */
    private static int computeEnhancedBiomeColor(ServerLevel lvl, BlockState st,
            BlockPos pos) {
        if (st.m_60795_())
            return 0;
        Holder<Biome> bh = lvl.m_204166_(pos);
        Biome bio = bh.m_203334_();

        // Grass uses the biome colour for its X and Z, leaves use the biome's m_47542_ colour, and
        // both are made opaque.
        if (st.m_60734_() instanceof GrassBlock)
            return 0xFF000000 | bio.m_47464_(pos.m_123341_(), pos.m_123343_());
        if (st.m_60734_() instanceof LeavesBlock)
            return 0xFF000000 | bio.m_47542_();

        // Pale yellow
        if (st.m_60713_(Blocks.f_49992_))
            return 0xFFF7E9A3;
        // White
        if (st.m_60713_(Blocks.f_50125_) || st.m_60713_(Blocks.f_50127_))
            return 0xFFFFFFFF;
        // grayish
        if (st.m_60713_(Blocks.f_50069_) || st.m_60713_(Blocks.f_50228_)
                || st.m_60713_(Blocks.f_50122_) || st.m_60713_(Blocks.f_50334_))
            return 0xFF808080;
        // Brown
        if (st.m_60713_(Blocks.f_50493_) || st.m_60713_(Blocks.f_50546_)
                || st.m_60713_(Blocks.f_50599_))
            return 0xFF8B4513;

        MapColor mc = st.m_284242_(lvl, pos);
        if (mc != null && mc != MapColor.f_283808_) {
            int base = mc.f_283871_;
            int y = pos.m_123342_();
            if (base == -1 || base == 0xFFF7E9A3)
                return base;
            // Darken higher blocks slightly
            float f = 1f - Math.max(0f, Math.min(0.3f, (y - 64) * 0.005f));
            int rr = (int) (((base >> 16) & 0xFF) * f);
            int gg = (int) (((base >> 8) & 0xFF) * f);
            int bb = (int) ((base & 0xFF) * f);
            return 0xFF000000 | (rr << 16) | (gg << 8) | bb;
        }
        // This grey is returned when the state gives no MapColor or gives the f_283808_ constant.
        return 0xFF555555;
    }
}
