// Stand-in for Minecraft's MultiBufferSource (the host): only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    /** getBuffer(renderType) */
    VertexConsumer m_6299_(RenderType renderType);

    /** Nothing is drawn: every buffer takes vertices and keeps none. */
    class BufferSource implements MultiBufferSource {
        private final VertexConsumer sink = new VertexConsumer() {};

        @Override
        public VertexConsumer m_6299_(RenderType renderType) { return sink; }

        /** endBatch(renderType) */
        public void m_109912_(RenderType renderType) {}
    }
}
