// Stand-in for Minecraft's Minecraft (the host): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * The client: its window (the keyboard handler its key callback) and sound manager are made as the game starts;
 * what else it holds is set by whoever starts the game (player, level, ...); setScreen opens screens.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** hitResult */
    public HitResult f_91077_;
    /** screen */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    public final Font font = f_91062_;
    /** gui */
    public final Gui f_91065_ = new Gui();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer(this);
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler(this);
    /** gameDirectory */
    public File f_91069_ = new File(".");
    /** The resource manager (packs on the classpath), set by the start. */
    public ResourceManager resourceManager;

    private final Window window = new Window("Minecraft* 1.20.1");
    private final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityModelSet entityModels = new EntityModelSet();

    /** The game's start: its window, with the keyboard and mouse handlers as the window's input callbacks. */
    private Minecraft() {
        keyboardHandler.m_90887_(window.m_85439_());
        f_91067_.m_91524_(window.m_85439_());
    }

    /** getInstance() */
    public static Minecraft m_91087_() { return INSTANCE; }

    public static Minecraft getInstance() { return INSTANCE; }

    /** setScreen(screen): posts ScreenEvent.Closing / Opening, then sizes and inits the new screen. */
    public void m_91152_(Screen screen) {
        Screen old = this.f_91080_;
        if (screen != null && MinecraftForge.EVENT_BUS.post(new ScreenEvent.Opening(old, screen))) return;
        if (old != null && old != screen) MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(old));
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** execute(task): runs it at once, this being the client thread. */
    public void m_6937_(Runnable task) { task.run(); }

    /** getWindow() */
    public Window m_91268_() { return window; }

    public Window getWindow() { return window; }

    /** getSoundManager() */
    public SoundManager m_91106_() { return soundManager; }

    /** renderBuffers() */
    public RenderBuffers m_91269_() { return renderBuffers; }

    /** getTextureManager() */
    public TextureManager m_91097_() { return textureManager; }

    /** getResourceManager() */
    public ResourceManager m_91098_() { return resourceManager; }

    /** getBlockEntityRenderDispatcher() */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

    /** getEntityModels() */
    public EntityModelSet m_167973_() { return entityModels; }
}
