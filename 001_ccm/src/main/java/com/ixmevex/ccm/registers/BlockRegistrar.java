/*
 * Registers the mod's carpet blocks on a Forge deferred block register and pairs each block with a
 * block item of the same name in ItemRegistry. registerAllCarpets feeds three fixed names and
 * colors into registerCarpets, which stores every handle in REGISTERED_CARPETS for the blocks
 * creative tab to list. register attaches the block register to the event bus passed in. The
 * carpet entries have to be queued before Forge fires its registration event.
 */
package com.ixmevex.ccm.registers;

import com.ixmevex.ccm.blocks.CustomCarpetBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class BlockRegistrar {
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "crafty_companions_mod");

    // Register a block and its item in one go
    private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> blockSupplier) {
        // The item side gets block::get rather than the block itself, so the block is looked up
        // only when Forge builds the item.
        RegistryObject<T> block = BLOCKS.register(name, blockSupplier);

        // Register its BlockItem
        ItemRegistry.registerBlockItem(name, block::get);

        return block;
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }

    public static void registerCarpets(List<String> carpetNames, List<MapColor> carpetColors) {
        // A mismatch, for example three names and two colors, throws before any carpet is queued.
        if (carpetNames.size() != carpetColors.size()) {
            throw new IllegalArgumentException("carpetNames and carpetColors must have same size");
        }

        for (int i = 0; i < carpetNames.size(); i++) {
            String name = carpetNames.get(i);
            MapColor color = carpetColors.get(i);

            // name and color are new locals on each pass, so every lambda captures its own pair;
            // with the lists from registerAllCarpets, i = 0 pairs "ccm_custom_carpet1" with
            // MapColor.f_283913_.
            RegistryObject<Block> carpet = registerBlock(name, () ->
                    new CustomCarpetBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(color)                          // map color
                            .m_60978_(0.1F)
                            .m_60955_()                                // no collision
                            .m_60966_()
                            .m_60918_(SoundType.f_56745_)              // Wool block sound
                    )
            );
            // Only the handle is stored here; the block itself exists once Forge has run the
            // supplier.
            REGISTERED_CARPETS.add(carpet);
        }
    }

    // registers all custom carpets at once
    public static void registerAllCarpets() {
        List<String> carpetNames = List.of("ccm_custom_carpet1", "ccm_custom_carpet2", "ccm_custom_carpet3");
        List<MapColor> carpetColors = List.of(MapColor.f_283913_, MapColor.f_283743_, MapColor.f_283784_);
        registerCarpets(carpetNames, carpetColors);
    }

    // list to store registered carpet blocks
    public static final List<RegistryObject<Block>> REGISTERED_CARPETS = new ArrayList<>();
}
