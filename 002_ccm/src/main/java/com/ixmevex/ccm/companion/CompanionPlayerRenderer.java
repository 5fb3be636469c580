package com.ixmevex.ccm.companion;

import com.ixmevex.ccm.world.ClientEventSubscriber;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a companion with the player model. The skin is the companion's stored skin when one was set,
 * otherwise one of the numbered companion skins picked by its skin index (1..SKIN_COUNT).
 */
public class CompanionPlayerRenderer extends MobRenderer<CompanionPlayer, CompanionPlayerInworld<CompanionPlayer>> {

    public static final int SKIN_COUNT = 30;
    private static final ResourceLocation[] SKINS = new ResourceLocation[SKIN_COUNT];

    static {
        for (int i = 0; i < SKIN_COUNT; i++) {
            SKINS[i] = ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "textures/skin/companion" + (i + 1) + ".png");
        }
    }

    public CompanionPlayerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CompanionPlayerInworld<>(ctx.m_174023_(ClientEventSubscriber.COMPANION_PLAYER_LAYER)), 0.5f);
    }

    @Override @NotNull
    public ResourceLocation m_5478_(@NotNull CompanionPlayer entity) {
        ResourceLocation stored = entity.getStoredSkin();
        if (!stored.equals(DefaultPlayerSkin.m_118626_())) return stored;

        int index = entity.getSkinIndex();
        return index >= 1 && index <= SKIN_COUNT ? SKINS[index - 1] : stored;
    }
}
