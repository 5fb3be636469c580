// Stand-in for Minecraft's EntityRendererProvider (the host): only the members this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    /** create(context) */
    EntityRenderer<T> m_174009_(Context context);

    class Context {
        /** bakeLayer(layer): nothing is rendered, so the part is empty. */
        public ModelPart m_174023_(ModelLayerLocation layer) { return new ModelPart(); }
    }
}
