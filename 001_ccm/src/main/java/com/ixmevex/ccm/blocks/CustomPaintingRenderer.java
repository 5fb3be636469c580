/*
 * Entity renderer that adds no drawing of its own. Construction and each render call go straight
 * to PaintingRenderer with the same arguments, so the output matches whatever the parent draws for
 * the painting passed in.
 */
package com.ixmevex.ccm.blocks;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.PaintingRenderer;
import net.minecraft.world.entity.decoration.Painting;

import org.jetbrains.annotations.NotNull;

public class CustomPaintingRenderer extends PaintingRenderer {
    public CustomPaintingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(@NotNull Painting painting, float entityYaw, float partialTicks,
                       @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight) {

        super.m_7392_(painting, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }
}
