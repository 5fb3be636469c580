/*
 * Client renderer that draws the merchant with a player-shaped model built from the
 * CRAFTY_MERCHANT model layer.
 */
package com.ixmevex.ccm.towndata.trading;

import com.ixmevex.ccm.world.ClientEventSubscriber;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

public class CraftyMerchantRenderer extends MobRenderer<CraftyMerchantEntity, PlayerModel<CraftyMerchantEntity>> {
    /**
     * Created once and returned for every entity, so all merchants share this one skin.
     */
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "textures/skin/crafty_merchant_skin.png");

    public CraftyMerchantRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ClientEventSubscriber.CRAFTY_MERCHANT), false), 0.5f);
    }

    @Override @NotNull
    public ResourceLocation m_5478_(@NotNull CraftyMerchantEntity entity) {
        return SKIN;
    }
}
