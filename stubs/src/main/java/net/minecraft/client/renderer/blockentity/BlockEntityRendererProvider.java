// Stand-in for Minecraft's BlockEntityRendererProvider (the host): only the members this mod calls.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity> {
    /** create(context) */
    BlockEntityRenderer<T> m_173570_(Context context);

    class Context {
    }
}
