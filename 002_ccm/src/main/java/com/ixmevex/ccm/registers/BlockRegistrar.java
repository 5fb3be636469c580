package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.CarpetLoomBlock;
import com.ixmevex.ccm.blocks.CustomCarpetBlock;
import com.ixmevex.ccm.blocks.PaintingLoomBlock;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Handles the registration of all blocks and associated block items for the Crafty Companions mod.
 *
 * Responsibilities:
 * - Registers custom blocks (looms, carpets)
 * - Adds corresponding BlockItems automatically
 * - Provides access methods for carpet blocks
 */
public class BlockRegistrar {

    // -------------------------------------------------------------------------------------------
    // Block Registry
    // -------------------------------------------------------------------------------------------

    /** Deferred register for all custom blocks. */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "crafty_companions_mod");

    // -------------------------------------------------------------------------------------------
    // Carpet Definitions
    // -------------------------------------------------------------------------------------------

    /** Data-driven definitions for custom carpet blocks. */
    private record CarpetDefinition(String name, MapColor color) {}

    /** List of all carpet definitions to register. */
    private static final List<CarpetDefinition> CARPET_DEFINITIONS = List.of(
            new CarpetDefinition("carpet1", MapColor.f_283913_),
            new CarpetDefinition("carpet2", MapColor.f_283743_),
            new CarpetDefinition("carpet3", MapColor.f_283784_)
    );

    /** Map of registered carpet names to their RegistryObject entries. */
    private static final Map<String, RegistryObject<Block>> CARPETS = new LinkedHashMap<>();

    // -------------------------------------------------------------------------------------------
    // Block Registrations
    // -------------------------------------------------------------------------------------------

    /** The Carpet Loom block. */
    public static final RegistryObject<Block> CARPET_LOOM = registerBlock(
            "carpet_loom",
            () -> new CarpetLoomBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F)
                    .m_60955_())
    );

    /** The Painting Loom block. */
    public static final RegistryObject<Block> PAINTING_LOOM = registerBlock(
            "painting_loom",
            () -> new PaintingLoomBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60978_(2.5F)
                    .m_60955_())
    );

    // -------------------------------------------------------------------------------------------
    // Static Initialization
    // -------------------------------------------------------------------------------------------

    static {
        // Register all custom carpet blocks from CARPET_DEFINITIONS
        for (CarpetDefinition def : CARPET_DEFINITIONS) {
            Supplier<Block> supplier = () -> new CustomCarpetBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(def.color())
                            .m_60978_(0.1F)
                            .m_60955_()
                            .m_60966_()
                            .m_60918_(SoundType.f_56745_)
            );
            CARPETS.put(def.name(), registerBlock(def.name(), supplier));
        }
    }

    // -------------------------------------------------------------------------------------------
    // Utility Methods
    // -------------------------------------------------------------------------------------------

    /**
     * Registers a block and automatically creates a BlockItem for it.
     *
     * @param name   The registry name (snake_case).
     * @param block  The block supplier.
     * @param <T>    The block type.
     * @return       A RegistryObject reference to the registered block.
     */
    private static <T extends Block> RegistryObject<T> registerBlock(
            String name,
            Supplier<T> block) {
        RegistryObject<T> obj = BLOCKS.register(name, block);
        ItemRegistry.registerBlockItem(name, obj::get);
        return obj;
    }

    /**
     * Registers all block entries with the Forge event bus.
     *
     * @param bus The mod's event bus.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
    }

    /** @return A list of all registered carpet blocks. */
    public static List<RegistryObject<Block>> getAllCarpets() {
        return List.copyOf(CARPETS.values());
    }

    /**
     * Retrieves a specific carpet block by its internal name.
     *
     * @param name The name of the carpet (e.g., "carpet1").
     * @return The corresponding RegistryObject.
     * @throws IllegalArgumentException if the carpet does not exist.
     */
    public static RegistryObject<Block> getCarpet(String name) {
        RegistryObject<Block> carpet = CARPETS.get(name);
        if (carpet == null) {
            throw new IllegalArgumentException("No registered carpet named '" + name + "'");
        }
        return carpet;
    }
}
