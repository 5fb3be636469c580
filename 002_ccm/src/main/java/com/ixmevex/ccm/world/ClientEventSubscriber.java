/*
 * Wires the mod's client-side hooks into Forge's mod event bus: key mappings, entity renderers and
 * model layer definitions, attribute sets for two custom entities, and a logout cleanup for audio.
 * The outer class only loads on the physical client, while the nested CommonEvents class listens
 * on both sides. The two ModelLayerLocation constants are the shared keys that
 * registerEntityLayers fills and that renderers look up. onClientSetup is what connects
 * onClientLogout to the game event bus.
 */
package com.ixmevex.ccm.world;

import com.mojang.blaze3d.platform.InputConstants;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.CompanionPlayerInworld;
import com.ixmevex.ccm.gates.GateTargetEntity;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.music.DirectOggPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.towndata.GUI.townmenu.TownMenuKeyMappings;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantEntity;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantRenderer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(
        modid = "crafty_companions_mod",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT
)
public class ClientEventSubscriber {
    /**
     * Stays null until the key mapping registration event fires, so code reading it earlier must
     * expect null.
     */
    public static KeyMapping OPEN_MOD_CHAT;

    @SubscribeEvent
    public static void registerKeybinds(RegisterKeyMappingsEvent event) {
        OPEN_MOD_CHAT = new KeyMapping(
                "key.ccm.modchat",               // Translation key
                InputConstants.Type.KEYSYM,      // Key type
                GLFW.GLFW_KEY_T,                 // Default key
                "key.categories.multiplayer"
        );
        event.register(OPEN_MOD_CHAT);
        // The town menu mapping is built elsewhere and only registered here, so this event is the
        // single place where both keys are registered.
        event.register(TownMenuKeyMappings.OPEN_TOWN_GUI);
    }


    // Define a unique ModelLayerLocation for your companion player's model layer.
    public static final ModelLayerLocation COMPANION_PLAYER_LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "companion_player_layer"), "main");
    /**
     * The gate target gets an anonymous renderer whose texture is always the transparent image,
     * while the merchant uses its own renderer class.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Register your simple invisible renderer for the gate_target
        EntityRenderers.m_174036_(
                EntityTypeRegistry.GATE_TARGET.get(),
                (ctx) -> new EntityRenderer<GateTargetEntity>(ctx) {
                    // Ignores the entity and returns the same texture for every gate target.
                    @Override
                    public @NotNull ResourceLocation m_5478_(GateTargetEntity entity) {
                        return ResourceLocation.withDefaultNamespace("textures/misc/transparent.png");
                    }
                }
        );
        event.registerEntityRenderer(
                EntityTypeRegistry.CRAFTY_MERCHANT.get(),
                CraftyMerchantRenderer::new
        );
    }

    /**
     * Has no Dist restriction, unlike the outer class, so attribute registration also runs on a
     * dedicated server, where entities need attributes as well.
     */
    @Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class CommonEvents {
        @SubscribeEvent
        public static void registerAttributes(EntityAttributeCreationEvent event) {
            System.out.println("RegisterAttributes fired. Client? " + FMLEnvironment.dist.isClient());
            // Each entity type needs an attribute set built from its builder here, before
            // instances of that type are created.
            event.put(
                    EntityTypeRegistry.COMPANION_PLAYER.get(),
                    CompanionPlayer.createAttributes().m_22265_()
            );
            event.put(
                    EntityTypeRegistry.CRAFTY_MERCHANT.get(),
                    CraftyMerchantEntity.createAttributes().m_22265_()
            );
        }
    }

    /**
     * The key under which registerEntityLayers stores a player-shaped model with a 64 by 64
     * texture size for the merchant.
     */
    public static final ModelLayerLocation CRAFTY_MERCHANT = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "crafty_merchant"), "main");
    public static Bard clientBardInstance;

    @SubscribeEvent
    public static void registerEntityLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Register the layer definition using the custom createBodyLayer() method.
        event.registerLayerDefinition(COMPANION_PLAYER_LAYER, CompanionPlayerInworld::createBodyLayer);
        // Use vanilla player model layers for the crafty merchant
        event.registerLayerDefinition(CRAFTY_MERCHANT, () -> LayerDefinition.m_171565_(PlayerModel.m_170825_(CubeDeformation.f_171458_, false), 64, 64));
    }
    /**
     * The outer class listens on the mod bus, which does not carry player network events, so the
     * logout handler is added to the game event bus here instead.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Register player logout listener on the Forge EVENT_BUS (not mod bus)
        MinecraftForge.EVENT_BUS.addListener(ClientEventSubscriber::onClientLogout);
    }

    /**
     * Inferred as a LoggingOut listener from its parameter type; being private does not block the
     * method reference.
     */
    private static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {

        // Stop and unload any active player from your mod.
        DirectOggPlayer activePlayer = DirectOggPlayer.getActivePlayer();
        // No active player means nothing is playing, so logout leaves audio state untouched.
        if (activePlayer != null) {
            System.out.println("[Crafty Companions Mod] Stopping mod audio system on client logout"); // DEBUG
            activePlayer.stop();
            // Clear it so that a new one can be created later.
            DirectOggPlayer.setActivePlayer(null);
        }
    }

}
