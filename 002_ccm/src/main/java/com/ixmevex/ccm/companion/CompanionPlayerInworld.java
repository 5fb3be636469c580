/*
 * Player-shaped model for the companion, built with wide (non-slim) arms; createBodyLayer supplies
 * the mesh on a 64x64 texture.
 */
package com.ixmevex.ccm.companion;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.LivingEntity;

/**
 * In-world model of the companion: the wide-armed player model on a 64x64 skin.
 */
public class CompanionPlayerInworld<T extends LivingEntity> extends PlayerModel<T> {

    public CompanionPlayerInworld(ModelPart root) {
        // false selects the wide-arm parts, matching the false passed when building the mesh in
        // createBodyLayer.
        super(root, false);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64);
    }
}
