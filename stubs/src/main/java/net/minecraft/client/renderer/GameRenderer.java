// Stand-in for Minecraft's GameRenderer (the host): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

/** The game's frame: what it picks and posts to mods, as the game does; nothing is drawn. */
public class GameRenderer {
    /** A survival player's block reach. */
    private static final double REACH = 4.5;

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMainCamera() */
    public Camera m_109153_() { return mainCamera; }

    /**
     * render(partialTick, nanoTime, renderLevel): one frame. With the level: the crosshair's hit result is picked,
     * the camera stands at the camera entity's eyes, Forge's RenderLevelStageEvent is posted at each stage (after
     * the entities, after the translucent blocks), and the HUD's overlays are drawn in turn, each followed by Forge's
     * RenderGuiOverlayEvent.Post. Then the open screen is drawn, at the cursor in its scaled coordinates.
     */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Entity camera = minecraft.f_91074_;
        if (renderLevel && minecraft.f_91073_ != null && camera != null) {
            pick(camera);
            mainCamera.position = camera.m_146892_();
            for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] {
                    RenderLevelStageEvent.Stage.AFTER_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS}) {
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), mainCamera));
            }
            GuiGraphics hud = new GuiGraphics();
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(hud, overlay.type()));
            }
        }
        if (minecraft.f_91080_ != null) {
            Window window = minecraft.m_91268_();
            int mouseX = (int) (minecraft.f_91067_.m_91589_() * window.m_85445_() / window.width);
            int mouseY = (int) (minecraft.f_91067_.m_91594_() * window.m_85446_() / window.height);
            minecraft.f_91080_.m_88315_(new GuiGraphics(), mouseX, mouseY, partialTick);
        }
    }

    /** pick(partialTick): the crosshair's hit result, from the entity's eyes along its look, the first block within reach. */
    private void pick(Entity entity) {
        Vec3 eyes = entity.m_146892_();
        Vec3 reach = eyes.m_82549_(entity.m_20154_().m_82490_(REACH));
        minecraft.f_91077_ = minecraft.f_91073_.m_45547_(new ClipContext(eyes, reach, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, entity));
    }
}
