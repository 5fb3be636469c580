/*
 * Hooks the companion entity into the mod-bus setup events. The outer class, loaded only on the
 * client, registers the model layer definition for the companion's body. The nested class supplies
 * the entity's attribute set and carries no side restriction. The layer location is a public
 * constant, so registration and any later lookup use the same key.
 */
package com.ixmevex.ccm.world;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.companion.CompanionPlayerInworld;
import com.ixmevex.ccm.registers.EntityTypeRegistry;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientEventSubscriber {	
	public static final ModelLayerLocation COMPANION_PLAYER_LAYER = 
            new ModelLayerLocation(new ResourceLocation("crafty_companions_mod", "companion_player_layer"), "main");
	
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
    }

    /**
     * Declared as its own subscriber without a Dist value, so attribute registration also runs on
     * a dedicated server, where the client-only outer class is never loaded.
     */
    @Mod.EventBusSubscriber(modid = "crafty_companions_mod", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class CommonEvents {
        @SubscribeEvent
        public static void registerAttributes(EntityAttributeCreationEvent event) {
            event.put(EntityTypeRegistry.COMPANION_PLAYER.get(), CompanionPlayer.createAttributes().m_22265_());
        }
    }
    
    @SubscribeEvent
    public static void registerEntityLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Ties the layer key to the factory that builds its mesh; any model baked from this key
        // gets the geometry from that factory.
        event.registerLayerDefinition(ClientEventSubscriber.COMPANION_PLAYER_LAYER, CompanionPlayerInworld::createBodyLayer);
    }
}
