/*
 * Draws formation markers in the client world as red line arrows once entities have rendered.
 * Other code sets a held formation (positions per unit type plus one shared target and forward
 * direction) and a live preview through the static mutators, and onRender reads that shared state
 * every frame. Held positions get small arrows facing the stored forward direction. Preview
 * positions, and a large arrow at the preview target, face the player's current horizontal look
 * direction.
 */
package com.ixmevex.ccm.combatsys;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
* Client-side renderer for formation markers:
* ground arrows at held positions and a preview with a large direction arrow.
*/
@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class BoxAndArrowRenderer {
    // === POSITIONS PER TYPE ===
    private static final Map<CombatMenuManager.UnitType, List<Vec3>> positionsByType = new HashMap<>();
    /**
     * Kept separate from the held positions, so showing a preview never overwrites them.
     */
    private static final Map<CombatMenuManager.UnitType, List<Vec3>> previewPositionsByType = new HashMap<>();
    private static Vec3 holdTarget = null;
    private static Vec3 previewTarget = null;
    private static Vec3 holdForward = null;
    private static Vec3 previewForward = null;
    /**
     * Gates preview drawing. setInPreview can change it on its own, without touching the preview
     * data.
     */
    private static boolean inPreview = false;

    // === MUTATORS ===
    public static void setHoldTarget(Vec3 target, List<Vec3> positions, Vec3 forward, CombatMenuManager.UnitType type) {
        holdTarget = target;
        holdForward = forward;
        // Replaces the list for this type only and keeps other types. The target and forward
        // direction are shared by all types, so the last call sets them.
        positionsByType.put(type, positions);
    }
    public static void setPreview(Vec3 target, List<Vec3> positions, Vec3 forward, CombatMenuManager.UnitType type) {
        previewTarget = target;
        previewForward = forward;
        previewPositionsByType.put(type, positions);
        inPreview = true;
    }
    public static void clearPreview() {
        previewTarget = null;
        previewForward = null;
        previewPositionsByType.clear();
        inPreview = false;
    }
    public static void clearAll() {
        holdTarget = null;
        holdForward = null;
        positionsByType.clear();
        clearPreview();
    }
    public static void clearHoldForType(CombatMenuManager.UnitType type) {
        positionsByType.remove(type);
        // The shared target and direction are cleared only after the last type is removed, since
        // held arrows are drawn only while holdTarget is set.
        if (positionsByType.isEmpty()) {
            holdTarget = null;
            holdForward = null;
        }
    }
    public static void clearAllHolds() {
        holdTarget = null;
        holdForward = null;
        positionsByType.clear();
        // Keep preview
    }
    // === RENDER ===
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // Skips all buffer and pose work when there is nothing to draw.
        if (holdTarget == null && !inPreview) return;
        
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        PoseStack ps = event.getPoseStack();
        ps.m_85836_();
        // Translating by the negative camera position lets world coordinates go straight into the
        // vertices.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        MultiBufferSource.BufferSource buffer = Minecraft.m_91087_().m_91269_().m_110104_();
        // All arrows are drawn as line segments into this one buffer.
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
        Player player = Minecraft.m_91087_().f_91074_;
        // === HELD POSITIONS ===
        if (holdTarget != null && holdForward != null) {
            for (List<Vec3> positions : positionsByType.values()) {
                for (Vec3 pos : positions) {
                    // Raised 0.02 so the lines sit just above the ground surface.
                    drawSmallGroundArrow(ps, lines, pos.f_82479_, pos.f_82480_ + 0.02, pos.f_82481_, holdForward);
                }
            }
        }
        // === LIVE PREVIEW (ALL TYPES), facing the player's look direction ===
        if (player != null && inPreview
            && previewTarget != null && previewForward != null) {
            // The player's look direction flattened to the horizontal plane and normalized, so
            // preview arrows turn live with the player's view.
            Vec3 dir = new Vec3(player.m_20154_().f_82479_, 0, player.m_20154_().f_82481_).m_82541_();
            for (List<Vec3> positions : previewPositionsByType.values()) {
                for (Vec3 pos : positions) {
                    drawSmallGroundArrow(ps, lines, pos.f_82479_, pos.f_82480_ + 0.02, pos.f_82481_, dir);
                }
            }
            // Raised 0.03, slightly above the small arrows it may overlap.
            drawThickGroundArrow(ps, lines, previewTarget.f_82479_, previewTarget.f_82480_ + 0.03, previewTarget.f_82481_, dir);
        }
        // Flushes the batched lines while the translated pose is still on the stack.
        buffer.m_109912_(RenderType.m_110504_());
        // Pairs with the push at the start of rendering, which restores the caller's pose.
        ps.m_85849_();
    }
    // === ARROW HELPERS ===
    private static void drawSmallGroundArrow(PoseStack ps, VertexConsumer lines, double x, double y, double z, Vec3 dir) {
    float r = 1.0f, g = 0.0f, b = 0.0f, a = 1.0f;
    double half = 0.25;
    double len = 0.35;
    // dir rotated 90° in the horizontal plane, used to spread points sideways.
    Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
    Vec3 center = new Vec3(x, y, z);
    // The tip is 0.21 ahead of center, and the wings are 0.14 behind and 0.25 to either side,
    // which gives a triangle 0.35 long and 0.5 wide.
    Vec3 tip = center.m_82549_(dir.m_82490_(len * 0.6));
    Vec3 wingL = center.m_82549_(dir.m_82490_(-len * 0.4)).m_82549_(perp.m_82490_(half));
    Vec3 wingR = center.m_82549_(dir.m_82490_(-len * 0.4)).m_82549_(perp.m_82490_(-half));
    addLine(ps, lines, wingL, tip, y, r, g, b, a);
    addLine(ps, lines, wingR, tip, y, r, g, b, a);
    addLine(ps, lines, wingL, wingR, y, r, g, b, a);
}
private static void drawThickGroundArrow(PoseStack ps, VertexConsumer lines, double ox, double oy, double oz, Vec3 dir) {
    float r = 1.0f, g = 0.0f, b = 0.0f, a = 1.0f;
    double shaftLen = 3.0;
    double headLen = 0.55;
    double shaftHalf = 0.1;
    double headHalf = 0.38;
    Vec3 perp = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
    Vec3 origin = new Vec3(ox, oy, oz);
    Vec3 tip = origin.m_82549_(dir.m_82490_(shaftLen));
    Vec3 headBase = origin.m_82549_(dir.m_82490_(shaftLen - headLen));
    for (double offset : new double[]{-shaftHalf, 0, shaftHalf}) {
        Vec3 start = origin.m_82549_(perp.m_82490_(offset));
        Vec3 end = headBase.m_82549_(perp.m_82490_(offset));
        addLine(ps, lines, start, end, oy, r, g, b, a);
    }
    Vec3 headL = headBase.m_82549_(perp.m_82490_(headHalf));
    Vec3 headR = headBase.m_82549_(perp.m_82490_(-headHalf));
    addLine(ps, lines, headL, tip, oy, r, g, b, a);
    addLine(ps, lines, headR, tip, oy, r, g, b, a);
    addLine(ps, lines, headL, headR, oy, r, g, b, a);
    int fanLines = 9;
    // Fills the head with 10 cross lines whose width shrinks linearly toward the tip. Example: i =
    // 3 gives t ≈ 0.33 and a half-width of about 0.25. The last row has zero width at the tip.
    for (int i = 0; i <= fanLines; i++) {
        double t = (double) i / fanLines;
        double w = headHalf * (1.0 - t);
        Vec3 rowCenter = headBase.m_82549_(dir.m_82490_(headLen * t));
        addLine(ps, lines, rowCenter.m_82549_(perp.m_82490_(w)), rowCenter.m_82549_(perp.m_82490_(-w)), oy, r, g, b, a);
    }
}
// === LINE ===
private static void addLine(PoseStack ps, VertexConsumer vc, float x1, float y1, float z1, float x2, float y2, float z2, float r, float g, float b, float a) {
    // The current pose matrix places each vertex. The normal is set straight up.
    Matrix4f mat = ps.m_85850_().m_252922_();
    Matrix3f nor = ps.m_85850_().m_252943_();
    vc.m_252986_(mat, x1, y1, z1).m_85950_(r, g, b, a).m_252939_(nor, 0, 1, 0).m_5752_();
    vc.m_252986_(mat, x2, y2, z2).m_85950_(r, g, b, a).m_252939_(nor, 0, 1, 0).m_5752_();
}
private static void addLine(PoseStack ps, VertexConsumer vc, Vec3 a, Vec3 b, double y, float r, float g, float blue, float alpha) {
    // Both endpoints use the one given y, which keeps every line flat, and the endpoints' own y
    // values are ignored.
    addLine(ps, vc, (float)a.f_82479_, (float)y, (float)a.f_82481_, (float)b.f_82479_, (float)y, (float)b.f_82481_, r, g, blue, alpha);
}
/**
 * Sets only the flag. Preview arrows still need a preview target and forward direction to be
 * drawn.
 */
public static void setInPreview(boolean value) {
        inPreview = value;
    }
}
