/*
 * Draws one tile of a multi-block painting as a single textured quad set a sixteenth of a block in
 * from one side of the block space and facing the direction stored in the block state. The block
 * entity supplies the grid size and this tile's column and row, and these choose the slice of the
 * painting texture so that neighbouring tiles together show the whole image. Each horizontal
 * facing has its own corners, normal and UV orientation, and every corner goes through the shared
 * vertex helper.
 */
package com.ixmevex.ccm.blocks;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the painting texture onto the slab's facing surface for a client-side view
 */
public class MuseumPaintingBlockEntityRenderer implements BlockEntityRenderer<MuseumPaintingBlockEntity> {
    /**
     * Inset of the quad in block units: a north-facing tile is drawn at z = 0.9375 and a
     * south-facing one at z = 0.0625.
     */
    private static final float DEPTH = 0.0625f; // 1/16th

    @SuppressWarnings("unused")
    public MuseumPaintingBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void m_6922_(@NotNull MuseumPaintingBlockEntity be, float partialTick, @NotNull PoseStack poseStack,
                       @NotNull MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = be.m_58900_();
        if (!(state.m_60734_() instanceof MuseumPaintingBlock painting)) return;

        Direction facing = state.m_61143_(MuseumPaintingBlock.f_54117_);
        ResourceLocation texture = painting.getTexture();

        // Width and height are clamped to at least 1 so that the UV divisions below never divide
        // by zero.
        int width = Math.max(1, be.getWidth());
        int height = Math.max(1, be.getHeight());
        int tx = be.getTileX();
        int ty = be.getTileY();

        // UV sub-region of the texture for this tile
        float u0 = (float) tx / width;
        // With width 3 and tx 1, u0 = 1/3 and u1 = 2/3, so the tile shows the middle third; rows
        // count down from the top, so ty 0 with height 2 gives v from 0 to 0.5, the upper half.
        float u1 = (float) (tx + 1) / width;
        float v0 = (float) ty / height;
        float v1 = (float) (ty + 1) / height;

        VertexConsumer buffer = bufferSource.m_6299_(RenderType.m_110458_(texture));
        org.joml.Matrix4f pose = poseStack.m_85850_().m_252922_();
        org.joml.Matrix3f normalMat = poseStack.m_85850_().m_252943_();

        // The quad covers the full face corners; the UVs select the sub-region for this tile.
        // UV origin is top-left, so v0 maps to the top edge and v1 to the bottom edge.
        switch (facing) {
            case NORTH -> {
                // U is mirrored here because the x = 1 corner is on the viewer's left: with width
                // 3 and tx 0, the x = 1 corners get u 2/3 and the x = 0 corners get u 1, so this
                // tile shows the right third of the image.
                float z = 1.0f - DEPTH;
                vertex(buffer, pose, normalMat, 1f, 0f, z, 1f - u1, v1, 0, 0, -1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 0f, 0f, z, 1f - u0, v1, 0, 0, -1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 0f, 1f, z, 1f - u0, v0, 0, 0, -1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 1f, 1f, z, 1f - u1, v0, 0, 0, -1, packedLight, packedOverlay);
            }
            case SOUTH -> {
                // Seen from +Z, x grows to the viewer's right, so U runs unmirrored, and the
                // corners wind counter-clockwise as seen from the front.
                float z = DEPTH;
                vertex(buffer, pose, normalMat, 0f, 0f, z, u0, v1, 0, 0, 1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 1f, 0f, z, u1, v1, 0, 0, 1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 1f, 1f, z, u1, v0, 0, 0, 1, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, 0f, 1f, z, u0, v0, 0, 0, 1, packedLight, packedOverlay);
            }
            case EAST -> {
                // Seen from +X, z grows to the viewer's left, so U is mirrored the same way as for
                // NORTH.
                float x = DEPTH;
                vertex(buffer, pose, normalMat, x, 0f, 0f, 1f - u0, v1, 1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 0f, 1f, 1f - u1, v1, 1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 1f, 1f, 1f - u1, v0, 1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 1f, 0f, 1f - u0, v0, 1, 0, 0, packedLight, packedOverlay);
            }
            case WEST -> {
                float x = 1.0f - DEPTH;
                vertex(buffer, pose, normalMat, x, 0f, 1f, u1, v1, -1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 0f, 0f, u0, v1, -1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 1f, 0f, u0, v0, -1, 0, 0, packedLight, packedOverlay);
                vertex(buffer, pose, normalMat, x, 1f, 1f, u1, v0, -1, 0, 0, packedLight, packedOverlay);
            }
            default -> {
                // UP/DOWN not supported
            }
        }
    }

    /**
     * Emits one corner with opaque white colour, so the texture shows unchanged, and with its
     * position and normal transformed by the current pose matrices.
     */
    private static void vertex(VertexConsumer buffer, org.joml.Matrix4f pose, org.joml.Matrix3f normal,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz,
                               int packedLight, int packedOverlay) {
        buffer.m_252986_(pose, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(packedOverlay)
                .m_85969_(packedLight)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }
}
