/*
 * Shows a town map that arrives as a flat pixel array in a packet. On init the pixels are copied
 * into an image. If a server runs in this process, the plots of the player's owned town are then
 * painted over the image, and a position for each plot's short type label is recorded. The image
 * is then registered as a dynamic texture. Each frame scales that texture to fit the screen and
 * draws the labels and a player marker with the same scale and offset.
 */
package com.ixmevex.ccm.GUI;

import com.mojang.blaze3d.platform.NativeImage;
import com.ixmevex.ccm.network.packets.TownMapResponsePacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import com.ixmevex.ccm.towndata.TownPlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.NotNull;

public class TownMapScreen extends Screen {

    /**
     * Carries the image size, the pixel colours, the world origin that maps to pixel (0, 0), and
     * the town's id and name.
     */
    private final TownMapResponsePacket data;
    private NativeImage mapImage;
    private ResourceLocation mapLocation;

    /**
     * Any type without an entry here, such as arena, is labelled U.
     */
    private static final Map<String, String> TYPE_LABELS = Map.of(
            "residential", "R",
            "commercial", "C",
            "industrial", "I",
            "park", "P",
            "farm", "F",
            "military", "M",
            "road", "Rd"
    );

    public TownMapScreen(TownMapResponsePacket data) {
        super(Component.m_237113_("Town Map: " + data.townId()));
        this.data = data;
    }

    // Store label info for drawing later
    private record Label(int x, int y, String text) {}
    private final List<Label> plotLabels = new ArrayList<>();

    @Override
    protected void m_7856_() {
        super.m_7856_();
        buildImageFromData();
    }

    /**
     * Matching ignores case; null and unknown types give opaque black, the same colour as plot
     * borders.
     */
    private int getColorFromType(String type) {
        if (type == null) return 0xFF000000;
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "residential" -> 0xFF50C878;
            case "commercial"  -> 0xFF2196F3;
            case "industrial"  -> 0xFFFF9800;
            case "park"       -> 0xFF8BC34A;
            case "farm"       -> 0xFFCDDC39;
            case "military"   -> 0xFFF44336;
            case "road"       -> 0xFF9E9E9E;
            case "arena"      -> 0xFFC8A2C8;
            default          -> 0xFF000000;
        };
    }

    /**
     * Pixels are row-major: index i goes to x = i % w, y = i / w, so with w = 100, index 250 lands
     * at (50, 2). The array must hold at most w × h entries.
     */
    private void buildImageFromData() {
        int w = data.width();
        int h = data.height();
        mapImage = new NativeImage(w, h, false);

        int[] pixels = data.pixels();
        for (int i = 0; i < pixels.length; i++) {
            int x = i % w;
            int y = i / w;
            mapImage.m_84988_(x, y, pixels[i]);
        }

        Player player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Plots are read from the integrated server's level, when one is running
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            // With no server in this process, as when connected to a remote server, no plots are
            // painted and the image keeps only the packet's pixels.
            ServerLevel serverLevel = server != null ? server.m_129880_(player.m_9236_().m_46472_()) : null;
            if (serverLevel != null) {
                TownData townData = TownData.get(serverLevel);
                if (townData != null) {
                    // Plots come from the town the player owns according to the capability, not
                    // from the town named in the packet.
                    player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(capability -> {
                        IPlayerData cap = (IPlayerData) capability;
                        UUID townUUID = cap.getOwnedTown();
                        if (townUUID != null) {
                            Town town = townData.getTownByUUID(townUUID);
                            if (town != null) {
                                for (TownPlot plot : town.getPlots()) {
                                    drawPlot(plot);
                                }
                            }
                        }
                    });
                }
            }
        }

        // Every character outside a-z, 0-9 and the characters / . _ - is replaced with an
        // underscore, so "North Hill" becomes town_map_north_hill. Registering under an existing
        // name replaces that texture.
        ResourceLocation loc = new ResourceLocation("crafty_companions_mod", "town_map_" + data.townName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
        DynamicTexture tex = new DynamicTexture(mapImage);
        Minecraft.m_91087_().m_91097_().m_118495_(loc, tex);
        mapLocation = loc;
    }

    /**
     * World X and Z are turned into pixels by subtracting the origin, and Y is ignored. With
     * origin x 100 and a plot from 103.0 to 110.0, columns 3 to 9 are filled, with 3 and 9 as
     * border. Bounds are clamped to the image, so a plot cut by the map edge gets its border along
     * that edge.
     */
    private void drawPlot(TownPlot plot) {
        if (plot == null || plot.area == null || plot.type == null) return;

        BlockPos origin = data.origin();
        int startX = Math.max(0, (int) Math.floor(plot.area.f_82288_ - origin.m_123341_())); // minX
        int endX   = Math.min(mapImage.m_84982_(), (int) Math.ceil(plot.area.f_82291_ - origin.m_123341_())); // maxX
        int startZ = Math.max(0, (int) Math.floor(plot.area.f_82290_ - origin.m_123343_())); // minZ
        int endZ   = Math.min(mapImage.m_85084_(), (int) Math.ceil(plot.area.f_82293_ - origin.m_123343_())); // maxZ

        int fillColor = getColorFromType(plot.type);
        int borderColor = 0xFF000000; // black

        for (int z = startZ; z < endZ; z++) {
            for (int x = startX; x < endX; x++) {
                if (x < 0 || x >= mapImage.m_84982_() || z < 0 || z >= mapImage.m_85084_()) continue;

                boolean isBorder = (x == startX || x == endX - 1 || z == startZ || z == endZ - 1);

                mapImage.m_84988_(x, z, isBorder ? borderColor : fillColor);
            }
        }

        String label = TYPE_LABELS.getOrDefault(plot.type.toLowerCase(Locale.ROOT), "U");
        int centerX = (startX + endX) / 2;
        int centerZ = (startZ + endZ) / 2;
        // The label is recorded even if no pixel of the plot falls inside the image.
        plotLabels.add(new Label(centerX, centerZ, label));
    }

    private double renderScale;
    private int renderX0;
    private int renderY0;

    @Override
    public void m_88315_(@NotNull GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);

        int sw = this.f_96543_;
        int sh = this.f_96544_;
        int tw = mapImage.m_84982_();
        int th = mapImage.m_85084_();

        int padding = 20;
        int availableW = sw - padding * 2;
        int availableH = sh - padding * 2;

        // Taking the smaller ratio keeps the aspect ratio. For example, a 400 by 300 screen and a
        // 128 by 128 map leave 360 by 260 of space. That gives a scale of 2.03125, a 260-pixel
        // square and a start at (70, 20).
        renderScale = Math.min(availableW / (double) tw, availableH / (double) th);
        int drawW = (int) (tw * renderScale);
        int drawH = (int) (th * renderScale);

        renderX0 = (sw - drawW) / 2;
        renderY0 = (sh - drawH) / 2;

        // The whole texture is stretched into the scaled rectangle.
        guiGraphics.m_280411_(mapLocation, renderX0, renderY0, drawW, drawH, 0, 0, tw, th, tw, th);

        // Draw labels scaled properly
        for (Label label : plotLabels) {
            int px = renderX0 + (int)(label.x * renderScale);
            int py = renderY0 + (int)(label.y * renderScale);
            // Text starts at the scaled plot centre, so each label sits to the right of and below
            // the centre.
            guiGraphics.m_280056_(this.f_96547_, label.text, px, py, 0xFFFFFFFF, true);
        }

        // Calculate player position relative to the town map's origin
        BlockPos origin = data.origin();
        Vec3 playerPos = Minecraft.m_91087_().f_91074_.m_20182_();
        double dx = playerPos.m_7096_() - origin.m_123341_();  // X relative to map origin
        double dz = playerPos.m_7094_() - origin.m_123343_();  // Z relative to map origin

        // Convert player position to map coordinates
        double mapX = renderX0 + dx * renderScale;  // Convert to screen space
        double mapY = renderY0 + dz * renderScale;  // Convert to screen space

        // Draw a red square for the player's position on the map
        int cursorSize = 4;
        // The marker is not clamped, so a player outside the mapped area is drawn beyond the map
        // or off screen.
        guiGraphics.m_280509_((int)mapX - cursorSize, (int)mapY - cursorSize, (int)mapX + cursorSize, (int)mapY + cursorSize, 0xFFFF0000);
        guiGraphics.m_280056_(this.f_96547_, "You", (int)mapX + cursorSize + 2, (int)mapY - cursorSize, 0xFFFFFFFF, true);

        // Parent rendering comes last, so its widgets draw over the map.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }
}
