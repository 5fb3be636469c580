/*
 * Turns a town map packet into a full-screen view. On setup it copies the packet's pixel grid into
 * an image, paints the plots and roads of the viewer's own town onto it, and registers the result
 * as a texture. Each frame scales that texture to fit the screen and stores the scale and top-left
 * corner. Those values place the player marker and overlays, and map the mouse back to world
 * blocks for the hover lookups that drive highlights and tooltips. A shift right-click on a road
 * opens a rename overlay, which then takes mouse, key and character input while it is active. One
 * image pixel stands for one block, with the packet's origin at pixel (0, 0) and world Z running
 * down the image.
 */
package com.ixmevex.ccm.GUI;

import com.mojang.blaze3d.platform.NativeImage;
import com.ixmevex.ccm.network.packets.TownMapResponsePacket;
import com.ixmevex.ccm.playerdata.IPlayerData;
import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import com.ixmevex.ccm.towndata.AddableTypes;
import com.ixmevex.ccm.towndata.Road;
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
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.antlr.v4.misc.CharSupport;
import org.jetbrains.annotations.NotNull;

public class TownMapScreen extends Screen {
    private final TownMapResponsePacket data;
    /**
     * Filled once in buildImageFromData; render reads its size with no null check, so setup must
     * run before the first frame.
     */
    private NativeImage mapImage;
    private ResourceLocation mapLocation;
    private final List<Label> plotLabels = new ArrayList<>();
    /**
     * Image-to-screen scale set at the start of each frame; getMouseWorldPos and both overlay
     * methods read it after it is set.
     */
    private double renderScale;
    /**
     * Screen position of image pixel (0, 0), set together with renderScale and renderY0.
     */
    private int renderX0;
    private int renderY0;
    private Town currentTown = null;

    /**
     * Refreshed each frame from the mouse position; null when the mouse is off the map or over
     * nothing.
     */
    private TownPlot hoveredPlot = null;
    private Road hoveredRoad = null;
    /**
     * Stays null until the first shift right-click on a road; input is routed to it only while
     * isActive is true.
     */
    private RenameRoadOverlay renameOverlay = null;

    public TownMapScreen(TownMapResponsePacket data) {
        super(Component.m_237113_("Town Map: " + data.townId()));
        this.data = data;
    }

    /** Opens this screen: the item calls it on the client only, so a dedicated server loads the item without the client's screen classes. */
    public static void open(TownMapResponsePacket data) {
        Minecraft.m_91087_().m_91152_(new TownMapScreen(data));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Builds and registers the texture here, before any frame, because render draws
        // mapLocation and reads mapImage unconditionally.
        buildImageFromData();
    }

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
        // Keeps the aspect ratio: a 400x300 screen and a 128x128 image give available 360x260 and
        // scale min(2.8125, 2.03125) = 2.03125.
        renderScale = Math.min((double) availableW / tw, (double) availableH / th);

        int drawW = (int) (tw * renderScale);
        int drawH = (int) (th * renderScale);
        // Centres the map; in that example drawW = drawH = 260, so renderX0 = 70 and renderY0 =
        // 20.
        renderX0 = (sw - drawW) / 2;
        renderY0 = (sh - drawH) / 2;

        guiGraphics.m_280411_(mapLocation, renderX0, renderY0, drawW, drawH,
                0f, 0f, tw, th, tw, th);

        // Runs before the hover fields are refreshed below, so it highlights the plot and road
        // found on the previous frame.
        drawHoverOverlay(guiGraphics);

        BlockPos origin = data.origin();
        Player player = Minecraft.m_91087_().f_91074_;
        if(player == null){
            System.out.println("Returned due to no player in map");
            return;
        }
        Vec3 playerPos = player.m_20182_();

        ResourceKey<Level> dimensionKey = data.dimensionKey();
        // Town data is read from a server running in the same process; with none, this frame stops
        // after the map and overlay, without the marker, legend or tooltips.
        ServerLevel serverLevel = ServerLifecycleHooks.getCurrentServer() == null ? null : ServerLifecycleHooks.getCurrentServer().m_129880_(dimensionKey);
        if(serverLevel == null) {
            System.out.println("Returned due to no dimension key in map");
            return;
        }
        TownData townData = TownData.get(serverLevel);
        Town town = townData.getTownByUUID(data.townId());
        if(town == null) {
            return;
        }
        // Cleared first so that a mouse moved off the map leaves no old highlight.
        hoveredPlot = null;
        hoveredRoad = null;
        BlockPos mousePos = getMouseWorldPos(mouseX, mouseY);
        if(mousePos != null){
            // A plot and a road can both match one block; the tooltip further down shows the plot
            // in that case.
            hoveredPlot = town.getPlotAt(mousePos);
            hoveredRoad = town.getRoadAt(mousePos);
        }

        // Player offset in blocks, placed like image pixels: x 150.5 with origin x 100, scale
        // 2.03125 and renderX0 70 gives 70 + 50.5 * 2.03125 = 172.58, so the marker centres on
        // 172.
        double dx = playerPos.m_7096_() - origin.m_123341_();
        double dz = playerPos.m_7094_() - origin.m_123343_();

        double mapX = renderX0+ dx * renderScale;
        double mapY = renderY0+ dz * renderScale;

        int cursorSize = 4;
        // An 8x8 square centred on the player, with the label 2 pixels to its right.
        guiGraphics.m_280509_((int)mapX-cursorSize, (int)mapY-cursorSize, (int)mapX+cursorSize, (int)mapY+cursorSize, 0xFFFF0000); // red dot
        guiGraphics.m_280056_(this.f_96547_, "You", (int)mapX+cursorSize+2, (int)mapY-cursorSize, 0xFFFFFFFF, true);

        // Widgets are drawn after the map and marker, and the legend, tooltip and rename overlay
        // are drawn after them, so they sit on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        drawLegend(guiGraphics);

        // Draw tooltip on top
        if(hoveredPlot != null) {
            drawTooltip(guiGraphics, mouseX, mouseY, CharSupport.capitalize(hoveredPlot.type));
        } else if (hoveredRoad != null){
            drawTooltip(guiGraphics, mouseX, mouseY, "Road: " + hoveredRoad.name);
        }

        // Drawn last so it covers the map, legend and tooltip.
        if(renameOverlay != null) {
            renameOverlay.render(guiGraphics, this.f_96543_, this.f_96544_, mouseX, mouseY, partialTick);
        }

    }

    /**
     * Fixed 120x120 box with a 10-pixel margin from the bottom-right corner; rows start 10 pixels
     * down and are 12 apart, so nine rows fit inside the box.
     */
    private void drawLegend(GuiGraphics guiGraphics) {
        int boxWidth = 120;
        int boxHeight = 120;
        int x = this.f_96543_ - boxWidth - 10;
        int y = this.f_96544_ - boxHeight - 10;

        // Background box
        guiGraphics.m_280509_(x, y, x + boxWidth, y + boxHeight, 0xAA000000);

        int lineY = y + 10;
        // Rows follow the map's own entry order, one colour swatch and name per type.
        for (Map.Entry<String, String> entry : AddableTypes.ALL_TYPE_LABELS.entrySet()) {
            String type = entry.getKey();

            int color = AddableTypes.getColorFromType(type);

            // Color box
            guiGraphics.m_280509_(x + 8, lineY, x + 16, lineY + 8, color);

            // Label
            guiGraphics.m_280056_(this.f_96547_, CharSupport.capitalize(type), x + 20, lineY, 0xFFFFFFFF, false);

            lineY += 12;
        }
    }

    /**
     * Packet pixels are row-major: index i goes to x = i % w, y = i / w, so with w 128 index 300
     * lands at (44, 2).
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

        // Draw the plots and roads of the player's own town onto the image
        Player player = Minecraft.m_91087_().f_91074_;
        if(player != null) {
            if (Minecraft.m_91087_().f_91074_ == null) return;
            ServerLevel serverLevel = ServerLifecycleHooks.getCurrentServer() == null ? null : ServerLifecycleHooks.getCurrentServer().m_129880_(player.m_9236_().m_46472_());
            if (serverLevel != null) {
                TownData townData = TownData.get(serverLevel);
                if (townData == null) return;
                // A return inside this lambda only ends the lambda; registration below still runs.
                player.getCapability(PlayerCapabilityHandler.PLAYER_DATA_CAP).ifPresent(capability -> {
                    IPlayerData cap = (IPlayerData) capability;
                    UUID townUUID = cap.getOwnedTown();
                    if (townUUID == null) return;
                    Town town = townData.getTownByUUID(townUUID);
                    if (town == null) return;
                    for (TownPlot plot : town.getPlots()) {
                        drawPlot(plot);
                    }
                    for (Road road : town.getRoads()){
                        drawRoad(road);
                    }
                });
            }
        }

        // The name is the lowercased town name with every character outside a-z, 0-9, '/', '.',
        // '_' and '-' replaced by '_', so "Old Town" becomes town_map_old_town.
        ResourceLocation loc = new ResourceLocation("crafty_companions_mod", "town_map_" + data.townName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
        DynamicTexture tex = new DynamicTexture(mapImage);
        Minecraft.m_91087_().m_91097_().m_118495_(loc, tex);
        mapLocation = loc;
    }

    /**
     * Each node becomes one pixel and consecutive nodes are joined by a 3-pixel-wide line; a
     * single node gives one pixel, and a road with no nodes or no uuid draws nothing.
     */
    private void drawRoad(Road road){

        if(road == null || road.roadNodes.isEmpty() || road.uuid == null) return;

        List<BlockPos> nodes = road.roadNodes;
        // Yellow for the hovered road, orange otherwise.
        int roadColor = road == hoveredRoad ? 0xFFFFFF00 : 0xFFFFAA00;
        int nodeColor = road == hoveredRoad ? 0xFFFFFF00 : 0xFFFFAA00;

        for (int i = 0; i < nodes.size(); i++) {
            BlockPos node = nodes.get(i);
            drawPoint(node, nodeColor);
            if(i > 0){
                drawLine(nodes.get(i-1), node, roadColor);
            }
        }
    }

    /**
     * Paints the plot's area clipped to the image: with origin x 100 and area x from 110.0 to
     * 120.0, startX is 10 and the exclusive endX is 20, so columns 10 to 19 are filled.
     */
    private void drawPlot(TownPlot plot){
        if(plot == null || plot.area == null || plot.type == null) return;

        BlockPos origin = data.origin();
        int startX = Math.max(0, (int) Math.floor(plot.area.f_82288_ - origin.m_123341_()));
        int endX = Math.min(mapImage.m_84982_(), (int) Math.ceil(plot.area.f_82291_ - origin.m_123341_()));
        int startZ = Math.max(0, (int) Math.floor(plot.area.f_82290_ - origin.m_123343_()));
        int endZ = Math.min(mapImage.m_85084_(), (int) Math.ceil(plot.area.f_82293_ - origin.m_123343_()));

        int fillColor = AddableTypes.getColorFromType(plot.type);
        if(plot == hoveredPlot) {
            fillColor = 0xFFFFFF00;
        }
        int borderColor =  0xFF000000;

        for (int z = startZ; z < endZ; z++) {
            for (int x = startX; x < endX; x++) {
                // Only draw if inside map bounds
                if (x >= 0 && x < mapImage.m_84982_() &&
                        z >= 0 && z < mapImage.m_85084_()) {

                    // Check border
                    boolean isBorder = (x == startX || x == endX - 1 || z == startZ || z == endZ - 1);
                    // The border is the ring on the clipped rectangle, so a plot cut off at the
                    // map edge gets its black edge along the map edge.
                    mapImage.m_84988_(x, z, isBorder ? borderColor : fillColor);
                }
            }
        }

        // ---- Add label in the center ----
        String label = AddableTypes.ALL_TYPE_LABELS.getOrDefault(plot.type.toLowerCase(java.util.Locale.ROOT), "U");

        // Centre of the clipped rectangle; columns 10 to 20 give (10 + 20) / 2 = 15.
        int centerX = (startX + endX) / 2;
        int centerZ = (startZ + endZ) / 2;

        plotLabels.add(new Label(centerX, centerZ, label));
    }

    /**
     * Points outside the image are dropped without error.
     */
    private void drawPoint(BlockPos pos, int color){
        BlockPos origin = data.origin();
        int x = pos.m_123341_() - origin.m_123341_();
        int z = pos.m_123343_() - origin.m_123343_();
        if(x >= 0 && x < mapImage.m_84982_() && z >= 0 && z < mapImage.m_85084_()) {
            mapImage.m_84988_(x, z, color);
        }
    }

    /**
     * Integer line walk stepping in X, Z or both each time, for any direction: (0,0) to (3,1)
     * starts with err 2 and paints (0,0), (1,0), (2,1), (3,1).
     */
    private void drawLine(BlockPos a, BlockPos b, int color){
        BlockPos origin = data.origin();
        int x0 = a.m_123341_() - origin.m_123341_();
        int z0 = a.m_123343_() - origin.m_123343_();
        int x1 = b.m_123341_() - origin.m_123341_();
        int z1 = b.m_123343_() - origin.m_123343_();

        int dx = Math.abs(x1 - x0);
        int dz = Math.abs(z1 - z0);
        int sx = x0 < x1 ? 1 : -1;
        int sz = z0 < z1 ? 1 : -1;
        int err = dx - dz;

        while (true) {
            // Off-image points are still stepped through, so a segment entering the map is drawn
            // from where it crosses the edge.
            if (x0 >= 0 && x0 < mapImage.m_84982_() && z0 >= 0 && z0 < mapImage.m_85084_()) {
                mapImage.m_84988_(x0, z0, color);

                // Thickened line for visibility (3 pixels thick)
                drawThickPixel(x0, z0, color);
            }

            if (x0 == x1 && z0 == z1) break;
            int e2 = 2 * err;
            if (e2 > -dz) {
                err -= dz;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                z0 += sz;
            }
        }
    }

    // Fills a square of the given radius around the main pixel
    private void drawThickPixel(int x, int z, int color) {
        // A radius of 1 fills a 3x3 square around the point, each pixel clipped to the image.
        int thickness = 1; // Change this for thicker/thinner lines
        for (int dz = -thickness; dz <= thickness; dz++) {
            for (int dx = -thickness; dx <= thickness; dx++) {
                int px = x + dx;
                int pz = z + dz;
                if (px >= 0 && px < mapImage.m_84982_() && pz >= 0 && pz < mapImage.m_85084_()) {
                    mapImage.m_84988_(px, pz, color);
                }
            }
        }
    }

    /**
     * Reverses the render mapping: mouse x 170 with renderX0 70 and scale 2.03125 gives relX
     * 49.23, truncated after adding the origin; the returned Y is always 0.
     */
    private BlockPos getMouseWorldPos(int mouseX, int mouseY){
        // Points left of or above the map are rejected before dividing by renderScale.
        if(mouseX < renderX0 || mouseY < renderY0) return null;

        double relX = (mouseX - renderX0) / renderScale;
        double relZ = (mouseY - renderY0) / renderScale;

        if(relX < 0 || relZ < 0 || relX >= mapImage.m_84982_() || relZ >= mapImage.m_85084_()){
            return null;
        }

        BlockPos origin = data.origin();
        return new BlockPos((int)(origin.m_123341_() + relX), 0, (int)(origin.m_123343_() + relZ));
    }

    /**
     * The box is 10 pixels plus padding high, which fits one line of text; the width follows the
     * text.
     */
    private void drawTooltip(GuiGraphics guiGraphics, int x, int y, String text){
        int padding = 4;
        int width = this.f_96547_.m_92895_(text);
        int boxX = x + 8;
        int boxY = y + 8;

        guiGraphics.m_280509_(boxX - padding, boxY - padding,
                boxX + width + padding, boxY + 10 + padding, 0xAA000000); // black background

        guiGraphics.m_280056_(this.f_96547_, text, boxX, boxY, 0xFFFFFFFF, false);
    }

    /**
     * Drawn in screen coordinates over the texture, so the highlight follows the current scale
     * without rebuilding the image.
     */
    private void drawHoverOverlay(GuiGraphics guiGraphics) {
        if (hoveredPlot != null) {
            drawPlotOverlay(guiGraphics, hoveredPlot, 0x88FFFF00); // semi-transparent yellow
        }
        if (hoveredRoad != null) {
            drawRoadOverlay(guiGraphics, hoveredRoad, 0xFFFFFF00); // solid yellow line
        }
    }
    /**
     * Uses the same floor and ceil as drawPlot but is not clipped to the image, so the fill can
     * extend past the map.
     */
    private void drawPlotOverlay(GuiGraphics guiGraphics, TownPlot plot, int color) {
        BlockPos origin = data.origin();

        int startX = (int) Math.floor(plot.area.f_82288_ - origin.m_123341_());
        int endX = (int) Math.ceil(plot.area.f_82291_ - origin.m_123341_());
        int startZ = (int) Math.floor(plot.area.f_82290_ - origin.m_123343_());
        int endZ = (int) Math.ceil(plot.area.f_82293_ - origin.m_123343_());

        int x0 = renderX0 + (int)(startX * renderScale);
        int x1 = renderX0 + (int)(endX * renderScale);
        int z0 = renderY0 + (int)(startZ * renderScale);
        int z1 = renderY0 + (int)(endZ * renderScale);

        guiGraphics.m_280509_(x0, z0, x1, z1, color);
    }

    /**
     * Only segments between consecutive nodes are drawn, so a road with fewer than two nodes shows
     * no overlay.
     */
    private void drawRoadOverlay(GuiGraphics guiGraphics, Road road, int color) {
        List<BlockPos> nodes = road.roadNodes;
        BlockPos origin = data.origin();

        for (int i = 1; i < nodes.size(); i++) {
            BlockPos a = nodes.get(i - 1);
            BlockPos b = nodes.get(i);

            int x0 = renderX0 + (int)((a.m_123341_() - origin.m_123341_()) * renderScale);
            int z0 = renderY0 + (int)((a.m_123343_() - origin.m_123343_()) * renderScale);
            int x1 = renderX0 + (int)((b.m_123341_() - origin.m_123341_()) * renderScale);
            int z1 = renderY0 + (int)((b.m_123343_() - origin.m_123343_()) * renderScale);

            drawScreenLine(guiGraphics, x0, z0, x1, z1, color);
        }
    }

    /**
     * Same stepping as drawLine, but each step fills a 2x2 screen square.
     */
    private void drawScreenLine(GuiGraphics g, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int err = dx - dy;

        while (true) {
            g.m_280509_(x0, y0, x0 + 2, y0 + 2, color); // slightly thicker line

            if (x0 == x1 && y0 == y1) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err -= dy;
                x0 += sx;
            }
            if (e2 < dx) {
                err += dx;
                y0 += sy;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // An active overlay takes every click, so the map underneath gets none.
        if (renameOverlay != null && renameOverlay.isActive()) {
            return renameOverlay.mouseClicked(mouseX, mouseY, button);
        }

        // Open renaming overlay on shift + right-click over road
        if (button == 1 && m_96638_() && hoveredRoad != null) {
            // Uses the road highlighted on the last frame; a new overlay replaces any earlier one.
            renameOverlay = new RenameRoadOverlay(f_96547_, hoveredRoad, data.townId());
            renameOverlay.open();
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While the overlay is active every key goes to it, so the screen's own key handling,
        // including closing, waits until it deactivates.
        if(renameOverlay != null && renameOverlay.isActive()) {
            return renameOverlay.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        // Typed characters follow the same routing as keys.
        if(renameOverlay != null && renameOverlay.isActive()) {
            return renameOverlay.charTyped(c, modifiers);
        }
        return super.m_5534_(c, modifiers);
    }

    @Override
    public boolean m_7043_(){ return false; }

    /**
     * Image pixel position and short type label for a plot, collected by drawPlot.
     */
    private record Label(int x, int y, String text) {}
}
