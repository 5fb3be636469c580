// Stand-in for Minecraft's PlayerModel (the host): only the members this mod calls.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * Extends nothing, unlike Minecraft's, which extends HumanoidModel.
 */
public class PlayerModel<T extends LivingEntity> {
    public final ModelPart root;
    public final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        this.root = root;
        this.slim = slim;
    }

    /** createMesh(deformation, slim) */
    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) { return new MeshDefinition(); }
}
