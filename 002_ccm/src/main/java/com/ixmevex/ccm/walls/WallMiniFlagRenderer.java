/*
 * Client-side state and render hook for wall position markers, kept per unit type in two maps:
 * committed holds and a live preview. Callers fill the state through setHoldTarget and setPreview
 * and empty it through the clear methods. onRender reads the same static fields every frame after
 * entities are drawn, returns early when there is neither a hold nor a preview, and otherwise sets
 * up a camera-relative pose and a line buffer and walks both maps. The arrow helpers build flat
 * red shapes from line segments through addLine.
 */
package com.ixmevex.ccm.walls;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ixmevex.ccm.combatsys.CombatMenuManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class WallMiniFlagRenderer {

    /** Committed (held) positions per UnitType */
    private static final Map<CombatMenuManager.UnitType, List<Vec3>> positionsByType = new HashMap<>();
    /** Live preview positions per UnitType */
    private static final Map<CombatMenuManager.UnitType, List<Vec3>> previewPositionsByType = new HashMap<>();

    /** Last known hold and preview targets */
    private static Vec3 holdTarget    = null;
    private static Vec3 previewTarget = null;

    /** Forward directions stored with the hold and preview targets */
    private static Vec3 holdForward    = null;
    private static Vec3 previewForward = null;

    /** Whether currently showing preview */
    private static boolean inPreview = false;

    // -------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        // The second check skips all setup when there is no hold target and the preview flag is
        // off.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        if (holdTarget == null && !inPreview) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();

        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // Translating by the negated camera position lets world coordinates go straight into
        // addLine; the pose is restored at the end, so any early return added between here and
        // there would leave the stack unbalanced.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());

        Player player = Minecraft.m_91087_().f_91074_;

        // --- Held positions (all type groups); nothing is drawn for them yet ---
        if (holdTarget != null && holdForward != null) {
            for (List<Vec3> list : positionsByType.values()) {
                for (Vec3 pos : list) {
                }
            }
        }

        // --- Preview positions; nothing is drawn for them yet ---
        if (player != null && inPreview && previewTarget != null && previewForward != null) {
            // Drops the vertical part of the player's vector and normalizes the rest, e.g. (0.6,
            // -0.5, 0.8) becomes (0.6, 0, 0.8).
            Vec3 playerPos = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();
            for (List<Vec3> list : previewPositionsByType.values()) {
                for (Vec3 pos : list) {
                }
            }
        }

        // Flushes the lines batched for this render type so they appear this frame.
        buffer.m_109912_(RenderType.m_110504_());
        ps.m_85849_();
    }

    /** Stores a held target and its positions for the given unit type. */
    public static void setHoldTarget(Vec3 target, List<Vec3> positions, Vec3 forward, CombatMenuManager.UnitType type) {
        // The target and forward are shared by all unit types, so the last call for any type sets
        // them; the positions list is stored as given, not copied, so later caller changes show up
        // in the next frame.
        holdTarget  = target;
        holdForward = forward;
        positionsByType.put(type, positions);
    }

    /** Updates the preview target and positions for the given unit type and enables preview. */
    public static void setPreview(Vec3 target, List<Vec3> positions, Vec3 forward, CombatMenuManager.UnitType type) {
        previewTarget  = target;
        previewForward = forward;
        previewPositionsByType.put(type, positions);
        // Lists for other types stay until clearPreview, so several types can preview at once.
        inPreview = true;
    }

    /** Removes the preview without committing */
    public static void clearPreview() {
        previewTarget  = null;
        previewForward = null;
        previewPositionsByType.clear();
        inPreview = false;
    }

    public static void clearAll() {
        holdTarget  = null;
        holdForward = null;
        positionsByType.clear();
        // Resets the preview too, which clearAllHolds does not.
        clearPreview();
    }

    public static void clearHoldForType(CombatMenuManager.UnitType type) {
        positionsByType.remove(type);
        // The shared target is dropped only once no type has held positions left; removing one of
        // several types keeps it.
        if (positionsByType.isEmpty()) {
            holdTarget  = null;
            holdForward = null;
        }
    }

    public static void clearAllHolds() {
        holdTarget  = null;
        holdForward = null;
        positionsByType.clear();
    }

    // =========================================================================
    // Flat ground arrows — red
    // =========================================================================

    /**
     * Draws a small flat triangular ground pointer oriented along (dir.x, 0, dir.z).
     */
    private static void drawSmallGroundArrow(PoseStack ps, VertexConsumer lines,
                                             double ox, double oy, double oz,
                                             Vec3 dir) {
        float r = 1f, g = 0f, b = 0f, a = 1f;
        final double half = 0.25;   /* wing spread at base */
        final double len  = 0.35;   /* total length */

        // Rotates dir by 90 degrees in the horizontal plane; for dir (1, 0, 0) perp is (0, 0, 1).
        Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        Vec3 o    = new Vec3(ox, oy, oz);

        // Centred on the origin: for a unit dir the tip lies 0.21 ahead, the base 0.14 behind,
        // each wing 0.25 aside; perp shares dir's horizontal length, so all distances scale with
        // it.
        Vec3 tip   = o.m_82549_(dir.m_82490_(len * 0.60));
        Vec3 baseL = o.m_82549_(dir.m_82490_(-len * 0.40)).m_82549_(perp.m_82490_( half));
        Vec3 baseR = o.m_82549_(dir.m_82490_(-len * 0.40)).m_82549_(perp.m_82490_(-half));

        addLine(ps, lines, baseL, tip, oy, r, g, b, a);
        addLine(ps, lines, baseR, tip, oy, r, g, b, a);
        addLine(ps, lines, baseL, baseR, oy, r, g, b, a);
    }

    /**
     * Thick flat ground arrow (forward only).
     * Long, parallel shaft + wide arrowhead triangle + filled cross-bars.
     */
    private static void drawThickGroundArrow(PoseStack ps, VertexConsumer lines,
                                             double ox, double oy, double oz,
                                             Vec3 dir) {
        float r = 1f, g = 0f, b = 0f, a = 1f;

        final double shaftLen  = 3.0;   /* length of the parallel shaft */
        final double headLen   = 0.55;  /* length of the arrowhead */
        final double shaftHalf = 0.10;  /* half-width of the parallel shaft */
        final double headHalf  = 0.38;  /* half-width of the arrowhead base */

        Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        Vec3 o    = new Vec3(ox, oy, oz);

        // For a unit dir the tip is 3.0 ahead and the head base 2.45 ahead, so the shaft lines run
        // from the origin to 2.45.
        Vec3 tip      = o.m_82549_(dir.m_82490_(shaftLen));
        Vec3 headBase = o.m_82549_(dir.m_82490_(shaftLen - headLen));

        /* --- Three parallel shaft lines --- */
        for (double s : new double[]{-shaftHalf, 0, shaftHalf}) {
            Vec3 from = o.m_82549_(perp.m_82490_(s));
            Vec3 to   = headBase.m_82549_(perp.m_82490_(s));
            addLine(ps, lines, from, to, oy, r, g, b, a);
        }

        /* --- Arrowhead triangle --- */
        Vec3 hbL = headBase.m_82549_(perp.m_82490_( headHalf));
        Vec3 hbR = headBase.m_82549_(perp.m_82490_(-headHalf));
        addLine(ps, lines, hbL, tip, oy, r, g, b, a);
        addLine(ps, lines, hbR, tip, oy, r, g, b, a);
        addLine(ps, lines, hbL, hbR, oy, r, g, b, a);

        /* --- Filled cross-bars inside the arrowhead --- */
        final int steps = 9;
        // Ten bars step from head base to tip while their half-width shrinks linearly to zero,
        // filling the triangle; at i = 3, t is 1/3, the bar sits about 0.18 past the base with
        // half-width about 0.25.
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double w = headHalf * (1.0 - t);
            Vec3 cbMid  = headBase.m_82549_(dir.m_82490_(headLen * t));
            Vec3 cbLeft = cbMid.m_82549_(perp.m_82490_( w));
            Vec3 cbRight = cbMid.m_82549_(perp.m_82490_(-w));
            addLine(ps, lines, cbLeft, cbRight, oy, r, g, b, a);
        }
    }

    // =========================================================================
    // Shared line helpers
    // =========================================================================

    private static void addLine(PoseStack ps, VertexConsumer vc,
                                float x1, float y1, float z1,
                                float x2, float y2, float z2,
                                float r, float g, float b, float a) {
        // Each call writes exactly two vertices, one segment, transformed by the current pose and
        // given a fixed upward normal.
        Matrix4f mat = ps.m_85850_().m_252922_();
        Matrix3f nor = ps.m_85850_().m_252943_();
        vc.m_252986_(mat, x1, y1, z1).m_85950_(r, g, b, a).m_252939_(nor, 0, 1, 0).m_5752_();
        vc.m_252986_(mat, x2, y2, z2).m_85950_(r, g, b, a).m_252939_(nor, 0, 1, 0).m_5752_();
    }

    /** Convenience overload: draw a flat line at ground level between two Vec3s. */
    private static void addLine(PoseStack ps, VertexConsumer vc,
                                Vec3 from, Vec3 to, double y,
                                float r, float g, float b, float a) {
        // The y parts of from and to are ignored and both ends use y, keeping every segment flat.
        addLine(ps, vc,
                (float) from.f_82479_, (float) y, (float) from.f_82481_,
                (float) to.f_82479_,   (float) y, (float) to.f_82481_,
                r, g, b, a);
    }

    /**
     * Only flips the flag; with no preview target, onRender passes its early return, but the null
     * checks still skip the preview loop.
     */
    public static void setInPreview(boolean value) {
        inPreview = value;
    }
}
