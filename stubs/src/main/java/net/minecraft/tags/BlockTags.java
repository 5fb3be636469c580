// Stand-in for Minecraft's BlockTags (the host): only the members this mod calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    /** LEAVES */
    public static final TagKey<Block> f_13035_ = tag("leaves");
    /** LOGS */
    public static final TagKey<Block> f_13106_ = tag("logs");
    /** DIRT */
    public static final TagKey<Block> f_144274_ = tag("dirt");
    /** MINEABLE_WITH_PICKAXE */
    public static final TagKey<Block> f_144282_ = tag("mineable/pickaxe");
    /** a soil tag beside farmland (CropfarmerJob.isValidPlantingSoil) */
    public static final TagKey<Block> f_279534_ = tag("f_279534_");

    private BlockTags() {}

    private static TagKey<Block> tag(String name) { return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", name)); }
}
