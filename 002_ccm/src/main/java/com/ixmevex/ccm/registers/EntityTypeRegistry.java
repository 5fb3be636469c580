/*
 * Declares the mod's entity types as registry objects on one deferred register and attaches that
 * register to the event bus, printing debug output along the way. Each static field hands a
 * supplier to ENTITIES when the class initialises, but the EntityType itself is built only when
 * Forge fires the entity registry event. get() on these fields therefore works only after that
 * event, and register(bus) must run during mod setup for any of the types to exist.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.CustomPaintingEntity;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.gates.GateTargetEntity;
import com.ixmevex.ccm.ritual.RedDragonEntity;
import com.ixmevex.ccm.towndata.trading.CraftyMerchantEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class EntityTypeRegistry {
    /**
     * All five entity types below register on this one instance, so their ids all fall under
     * crafty_companions_mod.
     */
    public static DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "crafty_companions_mod");

    /**
     * Calling this static method first initialises the class, so all five register calls below
     * have already run and getEntries lists them. The deferred entries are added to the global
     * registry only when its event fires later, so the final listing is taken before they appear
     * there.
     */
    public static void register(IEventBus bus) {
        System.out.println("Just ran register from EntityTypeRegistry");
        System.out.println("Content in ENTITIES: " + ENTITIES.getEntries());
        ENTITIES.register(bus);
        System.out.println("Registered entities:");
        ForgeRegistries.ENTITY_TYPES.getEntries().forEach(entry -> {
            System.out.println(entry.getKey() + " -> " + entry.getValue());
        });
    }


    /**
     * The last builder call here gets the full namespaced id as a string, while the other types
     * below pass a bare name.
     */
    public static final RegistryObject<EntityType<CompanionPlayer>> COMPANION_PLAYER =
            ENTITIES.register("companion_player",
                    () -> EntityType.Builder.<CompanionPlayer>m_20704_(CompanionPlayer::new, MobCategory.AMBIENT)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(10)
                            .m_20712_(ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "companion_player").toString()));

    public static final RegistryObject<EntityType<GateTargetEntity>> GATE_TARGET =
            ENTITIES.register("gate_target",
                    () -> EntityType.Builder.<GateTargetEntity>m_20704_(GateTargetEntity::new, MobCategory.MISC)
                            .m_20699_(0.1F, 0.1F)
                            .m_20702_(10)
                            .m_20712_("gate_target"));

    public static final RegistryObject<EntityType<CraftyMerchantEntity>> CRAFTY_MERCHANT =
            ENTITIES.register("crafty_merchant",
                    () -> EntityType.Builder.<CraftyMerchantEntity>m_20704_(CraftyMerchantEntity::new, MobCategory.MISC)
                            .m_20699_(0.6F, 1.95F)
                            .m_20702_(10)
                            .m_20712_("crafty_merchant"));

    /**
     * Unlike the other four types, no m_20702_ call is made here, so that setting keeps whatever
     * the builder starts with.
     */
    public static final RegistryObject<EntityType<CustomPaintingEntity>> CUSTOM_PAINTING =
            ENTITIES.register("custom_painting", () ->
                    EntityType.Builder.<CustomPaintingEntity>m_20704_(CustomPaintingEntity::new, MobCategory.MISC)
                            .m_20699_(0.5F, 0.5F)
                            .m_20712_("custom_painting")
                            );

    /**
     * The builder's type argument is inferred from RedDragonEntity::new here instead of being
     * given explicitly as in the fields above.
     */
    public static final RegistryObject<EntityType<RedDragonEntity>> RED_DRAGON =
            ENTITIES.register("red_dragon", () ->
                    EntityType.Builder.m_20704_(RedDragonEntity::new, MobCategory.MONSTER)
                            .m_20699_(16.0F, 8.0F) // width, height
                            .m_20702_(10)
                            .m_20712_("red_dragon")
            );
}
