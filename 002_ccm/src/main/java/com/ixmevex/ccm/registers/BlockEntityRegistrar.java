/*
 * Registers the museum painting block entity type under the crafty_companions_mod namespace
 * through a deferred register, which register(bus) attaches to the mod event bus so the type is
 * created when the registry fires.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.MuseumPaintingBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockEntityRegistrar {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "crafty_companions_mod");

    /**
     * The supplier runs only when the registry fires, and it reads the same list of painting
     * blocks that the block tab in ItemRegistry uses, so each painting block must already be
     * registered then; a block left out of that list is not tied to this type.
     */
    public static final RegistryObject<BlockEntityType<MuseumPaintingBlockEntity>> MUSEUM_PAINTING_BE =
            BLOCK_ENTITIES.register("museum_painting", () ->
                    BlockEntityType.Builder.m_155273_(
                            MuseumPaintingBlockEntity::new,
                            MuseumPaintingRegistrar.getAllPaintingBlocks()
                                    .stream()
                                    .map(RegistryObject::get)
                                    .toArray(Block[]::new)
                    ).m_58966_(null)
            );

    public static void register(IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
