package com.ixmevex.ccm.blocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a simple textured quad for the Museum Painting item in hand / as a drop / in frames.
 *
 * The painting texture is drawn as a flat square panel, the same in every display context.
 */
public class MuseumPaintingItemRenderer extends BlockEntityWithoutLevelRenderer {
    public MuseumPaintingItemRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        super(dispatcher, modelSet);
    }

    @Override
    public void m_108829_(@NotNull ItemStack stack, @NotNull ItemDisplayContext displayContext, @NotNull PoseStack poseStack, @NotNull MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        if (!(stack.m_41720_() instanceof MuseumPaintingItem item)) return;
        if (!(item.m_40614_() instanceof MuseumPaintingBlock painting)) return;

        ResourceLocation texture = painting.getTexture();

        // Item space is 0 to 1, so centre the quad and scale it down
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_85841_(0.75f, 0.75f, 0.75f);
        // Move the corner back to the origin and shift the panel 1/16 along -Z
        poseStack.m_85837_(-0.5, -0.5, -0.0625);

        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(texture));
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normal = poseStack.m_85850_().m_252943_();

        // One 1x1 tile, mapped over the full texture. UV origin is top-left, so v0 is the top
        float u0 = 0f, v0 = 0f, u1 = 1f, v1 = 1f;

        vertex(buffer, pose, normal, 0f, 0f, 0f, u0, v1, packedLight, packedOverlay);
        vertex(buffer, pose, normal, 1f, 0f, 0f, u1, v1, packedLight, packedOverlay);
        vertex(buffer, pose, normal, 1f, 1f, 0f, u1, v0, packedLight, packedOverlay);
        vertex(buffer, pose, normal, 0f, 1f, 0f, u0, v0, packedLight, packedOverlay);

        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, org.joml.Matrix4f pose, org.joml.Matrix3f normal,
                               float x, float y, float z, float u, float v, int packedLight, int packedOverlay) {
        buffer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_252939_(normal, 0f, 0f, 1f)
                .m_5752_();
    }
}
