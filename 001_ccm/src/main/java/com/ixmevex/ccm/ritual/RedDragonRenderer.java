/*
 * Draws the red dragon with the standard ender dragon renderer, swapping in a texture from the
 * crafty_companions_mod namespace.
 */
package com.ixmevex.ccm.ritual;

import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

import org.jetbrains.annotations.NotNull;

public class RedDragonRenderer extends EnderDragonRenderer {

    private static final ResourceLocation RED_DRAGON_TEXTURE = new ResourceLocation("crafty_companions_mod", "textures/entity/red_dragon.png");

    public RedDragonRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public @NotNull ResourceLocation m_5478_(@NotNull EnderDragon entity) {
        // The entity argument is ignored, so every dragon this renderer draws gets the same
        // texture.
        return RED_DRAGON_TEXTURE;
    }
}
