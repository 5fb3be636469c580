// Stand-in for Minecraft's GuiGraphics (the host): only the members this mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Nothing is drawn: all draw calls do nothing. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    /** pose() */
    public PoseStack m_280168_() { return pose; }

    public PoseStack pose() { return pose; }

    /** bufferSource() */
    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }

    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    /** flush() */
    public void m_280262_() {}

    public void flush() {}

    /** fill(x1, y1, x2, y2, color) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    /** blit(texture, x, y, u, v, width, height) */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {}

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {}

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {}

    /** drawString(font, text, x, y, color) */
    public void m_280488_(Font font, String text, int x, int y, int color) {}

    /** drawString(font, text, x, y, color, shadow) */
    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {}

    /** drawString(font, text, x, y, color) */
    public void m_280430_(Font font, Component text, int x, int y, int color) {}

    /** drawString(font, text, x, y, color, shadow) */
    public void m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {}

    /** drawString(font, text, x, y, color, shadow) */
    public void m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {}

    /** renderComponentHoverEffect(font, style, x, y): a hover event's tooltip (nothing is drawn here) */
    public void m_280304_(Font font, net.minecraft.network.chat.Style style, int x, int y) {}

    /**
     * Returns nothing, while Minecraft's drawString returns the x where the text ends.
     */
    public void drawString(Font font, String text, float x, float y, int color, boolean shadow) {}

    /** drawCenteredString(font, text, x, y, color) */
    public void m_280137_(Font font, String text, int x, int y, int color) {}

    /** drawCenteredString(font, text, x, y, color) */
    public void m_280653_(Font font, Component text, int x, int y, int color) {}
}
