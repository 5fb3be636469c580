/*
 * Handles client events: it pauses and resumes the active music player around the pause screen,
 * opens a command GUI on a modified T key press, and draws debug overlays of companion navigation.
 * onRenderLevel does nothing unless the static path toggle is on, the stage is the one after
 * translucent blocks and a level is loaded. It then shifts the pose by the camera and, for each
 * registered companion, passes block positions to three renderers. Each renderer takes a line
 * buffer from the shared buffer source and ends that batch before returning.
 */
package com.ixmevex.ccm.world;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixmevex.ccm.GUI.ModChatCmdGui;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.SmartNavigator;
import com.ixmevex.ccm.music.DirectOggPlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public class ClientForgeHandler {

    /**
     * Acts only when the screen being opened is the pause screen; if no player is active, nothing
     * happens.
     */
    @SubscribeEvent
    public static void onScreenOpen(ScreenEvent.Opening event) {
        if (event.getScreen() instanceof PauseScreen) {
            DirectOggPlayer activePlayer = DirectOggPlayer.getActivePlayer();
            if (activePlayer != null) {
                activePlayer.pause();
            }
        }
    }
    /**
     * Counterpart of onScreenOpen: resumes the active player when the pause screen closes, and
     * does nothing if no player is active.
     */
    @SubscribeEvent
    public static void onScreenClose(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof PauseScreen) {
            DirectOggPlayer activePlayer = DirectOggPlayer.getActivePlayer();
            if (activePlayer != null) {
                activePlayer.resume();
            }
        }
    }
    /**
     * Reacts only to the first press of T, not to repeats or releases, and only when the modifier
     * bits share a bit with the mask; in that case the GUI replaces the current screen.
     */
    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Check for key press action and correct key code.
        if (event.getAction() == GLFW.GLFW_PRESS && event.getKey() == GLFW.GLFW_KEY_T) {
            // Require one of the accepted modifier bits.
            if ((event.getModifiers() & 0x0102) != 0) {
                // Reset pressed state for this key.
                KeyMapping.m_90847_();
                // Open your GUI.
                Minecraft.m_91087_().m_91152_(new ModChatCmdGui());
                System.out.println("Opened ModChatCmdGui with Shift+T");
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Guard #1: If the toggle is off, do nothing
        if (!SmartNavigator.SHOW_COMPANION_PATHS) {
            return;
        }

        // Only render after translucent blocks
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded there are no companions or camera worth drawing for, so rendering
        // stops before the pose is touched.
        if (mc.f_91073_ == null) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
        poseStack.m_85836_();
        // Block positions are world coordinates, so shifting by the negated camera position makes
        // them relative to the viewer; a node at x=100 with the camera at x=98.5 is drawn 1.5
        // blocks away.
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (CompanionPlayer companion : CompanionRegistry.getAll()) {
            // Path rendering
            var path = companion.m_21573_().m_26570_();
            if (path != null) {
                List<BlockPos> nodes = getPathPositions(path);
                renderPath(poseStack, nodes);
            }

            // Draw navigator waypoints
            List<BlockPos> waypoints = companion.getSmartNavigator().getWaypoints();
            renderWaypoints(poseStack, waypoints);

            // Render sampled future path ahead in yellow
            List<BlockPos> pathAhead = SmartNavigator.getSampledPath();
            // The sampled path comes from a static call that ignores the companion, so with
            // several companions the same yellow line is drawn once per companion.
            if (!pathAhead.isEmpty()) {
                renderPathAhead(poseStack, pathAhead);
            }

        }
        poseStack.m_85849_();
    }

    /**
     * Copies each node's integer coordinates into a BlockPos in path order; a null path gives an
     * empty list rather than an exception.
     */
    public static List<BlockPos> getPathPositions(Path path) {
        List<BlockPos> result = new ArrayList<>();
        if (path == null) return result;
        for (int i = 0; i < path.m_77398_(); i++) {
            Node node = path.m_77375_(i);
            result.add(new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_));
        }
        return result;
    }

    /**
     * Outlines one unit cube per node, from the block's corner to the corner plus one on each
     * axis, in light blue; an empty list returns before any buffer is fetched.
     */
    public static void renderPath(PoseStack poseStack, List<BlockPos> nodes) {
        if (nodes.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110504_());
        for (BlockPos pos : nodes) {
            float r = 0.2F;
            float g = 0.4F;
            float b = 1.0F;
            float a = 1.0F;

            LevelRenderer.m_109608_(
                    poseStack,
                    buffer,
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1,
                    r, g, b, a
            );
        }
        bufferSource.m_109912_(RenderType.m_110504_());
    }

    public static void renderWaypoints(PoseStack poseStack, List<BlockPos> waypoints) {
        // Index 0 is always skipped, so fewer than two waypoints draw nothing; with three
        // waypoints only those at indices 1 and 2 are outlined in green.
        if (waypoints == null || waypoints.size() < 2) return;

        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110504_());

        // Skip the first waypoint by starting at index 1
        for (int i = 1; i < waypoints.size(); i++) {
            BlockPos pos = waypoints.get(i);
            // same cube outline as path
            LevelRenderer.m_109608_(
                    poseStack,
                    buffer,
                    pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                    pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1,
                    0.1F, 1.0F, 0.1F, 1.0F  // green
            );
        }

        bufferSource.m_109912_(RenderType.m_110504_());
    }

    public static void renderPathAhead(PoseStack poseStack, List<BlockPos> nodes) {
        if (nodes == null || nodes.size() < 2) return;
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource bufferSource = mc.m_91269_().m_110104_();
        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110504_());

        PoseStack.Pose pose = poseStack.m_85850_();
        // Joins consecutive pairs, so n nodes give n-1 segments of two vertices each; 4 nodes give
        // 3 segments and 6 vertices.
        for (int i = 0; i < nodes.size() - 1; i++) {
            BlockPos from = nodes.get(i);
            BlockPos to = nodes.get(i + 1);

            // Draw a yellow line from node i to node i+1.
            double fromX = from.m_123341_() + 0.5;
            // Endpoints sit at the block's horizontal centre, one block above its base; block (3,
            // 64, -2) gives the point (3.5, 65.0, -1.5).
            double fromY = from.m_123342_() + 1.0;
            double fromZ = from.m_123343_() + 0.5;
            double toX = to.m_123341_() + 0.5;
            double toY = to.m_123342_() + 1.0;
            double toZ = to.m_123343_() + 0.5;

            float r = 1.0F, g = 1.0F, b = 0.0F, a = 1.0F;

            // Each vertex uses the current pose matrices, which already hold the camera offset, so
            // raw world coordinates are passed, along with a fixed upward normal.
            buffer.m_252986_(pose.m_252922_(), (float) fromX, (float) fromY, (float) fromZ)
                    .m_85950_(r, g, b, a)
                    .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                    .m_5752_();
            buffer.m_252986_(pose.m_252922_(), (float) toX, (float) toY, (float) toZ)
                    .m_85950_(r, g, b, a)
                    .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                    .m_5752_();
        }
        bufferSource.m_109912_(RenderType.m_110504_());
    }


}
