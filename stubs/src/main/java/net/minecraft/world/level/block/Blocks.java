// Stand-in for Minecraft's Blocks (the host): only the members this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

import java.util.List;

/**
 * Most blocks here are plain Block instances. Minecraft gives air, water, fire, the snow layer,
 * kelp, seagrass, the bubble column and the cauldron classes of their own.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = named("air", new Block(BlockBehaviour.Properties.m_284310_().air().replaceable().m_60910_()), null);
    /** STONE */
    public static final Block f_50069_ = named("stone", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** GRANITE */
    public static final Block f_50122_ = named("granite", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** DIORITE */
    public static final Block f_50228_ = named("diorite", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** ANDESITE */
    public static final Block f_50334_ = named("andesite", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** GRASS_BLOCK */
    public static final Block f_50440_ = named("grass_block", new GrassBlock(BlockBehaviour.Properties.m_284310_()), null);
    /** DIRT */
    public static final Block f_50493_ = named("dirt", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** COARSE_DIRT */
    public static final Block f_50546_ = named("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** PODZOL */
    public static final Block f_50599_ = named("podzol", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** SAND */
    public static final Block f_49992_ = named("sand", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** OAK_LOG */
    public static final Block f_49999_ = named("oak_log", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** FARMLAND */
    public static final Block f_50093_ = named("farmland", new FarmBlock(BlockBehaviour.Properties.m_284310_()), null);
    /** SNOW (the thin layer) */
    public static final Block f_50125_ = named("snow", new Block(BlockBehaviour.Properties.m_284310_().replaceable()), null);
    /** SNOW_BLOCK */
    public static final Block f_50127_ = named("snow_block", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** FIRE */
    public static final Block f_50083_ = named("fire", new Block(BlockBehaviour.Properties.m_284310_().replaceable().m_60910_().m_60966_()), null);
    /** WATER */
    public static final Block f_49990_ = named("water", new Block(BlockBehaviour.Properties.m_284310_().replaceable().m_60910_()), Fluids.f_76193_);
    /** SEAGRASS */
    public static final Block f_50037_ = named("seagrass", new Block(BlockBehaviour.Properties.m_284310_().replaceable().m_60910_()), Fluids.f_76193_);
    /** TALL_SEAGRASS */
    public static final Block f_50038_ = named("tall_seagrass", new Block(BlockBehaviour.Properties.m_284310_().replaceable().m_60910_()), Fluids.f_76193_);
    /** KELP */
    public static final Block f_50575_ = named("kelp", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()), Fluids.f_76193_);
    /** KELP_PLANT */
    public static final Block f_50576_ = named("kelp_plant", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()), Fluids.f_76193_);
    /** BUBBLE_COLUMN */
    public static final Block f_50628_ = named("bubble_column", new Block(BlockBehaviour.Properties.m_284310_().replaceable().m_60910_()), Fluids.f_76193_);
    /** WATER_CAULDRON */
    public static final Block f_152476_ = named("water_cauldron", new Block(BlockBehaviour.Properties.m_284310_()), null);
    /** RED_STAINED_GLASS */
    public static final Block f_50214_ = named("red_stained_glass", new Block(BlockBehaviour.Properties.m_284310_()), null);

    /** WHEAT (the crop the wheat seeds plant) */
    public static final Block f_50092_ = named("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_().m_60910_()), null);
    /** CHEST */
    public static final Block f_50087_ = named("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_()), null);
    /** RED_BED (no line of the mod names a bed; the start places one by its name) */
    private static final Block RED_BED = named("red_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()), null);
    /** OAK_SAPLING */
    public static final Block f_50746_ = named("oak_sapling", new SaplingBlock(BlockBehaviour.Properties.m_284310_().m_60910_()), null);

    // Their block items, named as the blocks, as the game registers them (the crop's is its seeds, the
    // sapling's and the chest's their own, in Items; air, fire, fluids and the kelp's stem, the tall seagrass, the bubble column and
    // the water cauldron have none).
    static {
        for (Block block : List.of(f_50069_, f_50122_, f_50228_, f_50334_, f_50440_, f_50493_, f_50546_, f_50599_,
                f_49992_, f_49999_, f_50093_, f_50125_, f_50127_, f_50037_, f_50575_, f_50214_, RED_BED)) {
            ForgeRegistry.of(Registries.f_256913_).register(ForgeRegistries.BLOCKS.getKey(block), new BlockItem(block, new Item.Properties()));
        }
    }

    /** Registers the block as "minecraft:<name>". */
    private static Block named(String name, Block block, Fluid fluid) {
        // The fluid is a field set on the block here. In Minecraft a block's fluid comes from its
        // state.
        block.fluid = fluid;
        ForgeRegistry.of(Registries.f_256747_).register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
