// Stand-in for Minecraft's BlockTags (the host): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = tag("leaves");   // no leaves among the stand-ins' blocks
    /** LOGS */
    public static final TagKey<Block> f_13106_ = tag("logs", "oak_log");
    /** DIRT */
    public static final TagKey<Block> f_144274_ = tag("dirt", "dirt", "grass_block", "podzol", "coarse_dirt");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = tag("mineable/pickaxe", "stone", "granite", "diorite", "andesite", "water_cauldron");
    /** MINEABLE_WITH_AXE (no line of the mod names it: the axe's) */
    public static final TagKey<Block> MINEABLE_WITH_AXE = tag("mineable/axe", "oak_log");
    /** MINEABLE_WITH_HOE (no line of the mod names it: the hoe's; none of its blocks among the stand-ins') */
    public static final TagKey<Block> MINEABLE_WITH_HOE = tag("mineable/hoe");
    /** MINEABLE_WITH_SHOVEL (no line of the mod names it: the shovel's) */
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = tag("mineable/shovel", "grass_block", "dirt", "coarse_dirt", "podzol", "sand",
            "farmland", "snow", "snow_block");
    /** a soil tag beside farmland (CropfarmerJob.isValidPlantingSoil), its name and members not known here */
    public static final TagKey<Block> f_279534_ = tag("f_279534_");

    private BlockTags() {}

    /** The tag "minecraft:<name>", holding the blocks of those names. */
    private static TagKey<Block> tag(String name, String... members) {
        return TagKey.holding(TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)), members);
    }
}
