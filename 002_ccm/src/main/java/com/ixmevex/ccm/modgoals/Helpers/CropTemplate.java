package com.ixmevex.ccm.modgoals.Helpers;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class CropTemplate {
    BlockPos cornerPos1 = null;
    BlockPos cornerPos2 = null;
    Item seedType = null;
    /** Inclusive start month of the plant window (0=January … 11=December). */
    int plantStartMonth      = 0;
    /** Inclusive end month of the plant window. */
    int plantEndMonth        = 11;
    /** Inclusive start month of the harvest window. */
    int harvestStartMonth    = 0;
    /** Inclusive end month of the harvest window. */
    int harvestEndMonth      = 11;

    public CropTemplate(BlockPos cornerPos1, BlockPos cornerPos2, Item seedType) {
        this.cornerPos1 = cornerPos1;
        this.cornerPos2 = cornerPos2;
        this.seedType = seedType;
    }

    public CropTemplate(BlockPos cornerPos1, BlockPos cornerPos2, Item seedType,
                        int plantStartMonth, int plantEndMonth, int harvestStartMonth, int harvestEndMonth) {
        this.cornerPos1       = cornerPos1;
        this.cornerPos2       = cornerPos2;
        this.seedType         = seedType;
        this.plantStartMonth  = plantStartMonth;
        this.plantEndMonth    = plantEndMonth;
        this.harvestStartMonth = harvestStartMonth;
        this.harvestEndMonth  = harvestEndMonth;
    }

    // ── NBT Keys ──
    private static final String TAG_CORNER1 = "corner1";
    private static final String TAG_CORNER2 = "corner2";
    private static final String TAG_SEED    = "seedType";
    private static final String TAG_PLANT_START   = "plantStartMonth";
    private static final String TAG_PLANT_END     = "plantEndMonth";
    private static final String TAG_HARVEST_START = "harvestStartMonth";
    private static final String TAG_HARVEST_END   = "harvestEndMonth";

    /** Serialize this template to a CompoundTag.
     *  Uses ForgeRegistries.ITEMS to store the seed item's registry name.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(TAG_CORNER1, posToTag(cornerPos1));
        tag.m_128365_(TAG_CORNER2, posToTag(cornerPos2));

        ResourceLocation sapRl = ForgeRegistries.ITEMS.getKey(seedType);
        tag.m_128359_(TAG_SEED, sapRl != null ? sapRl.toString() : "");
        tag.m_128405_(TAG_PLANT_START,   plantStartMonth);
        tag.m_128405_(TAG_PLANT_END,     plantEndMonth);
        tag.m_128405_(TAG_HARVEST_START, harvestStartMonth);
        tag.m_128405_(TAG_HARVEST_END,   harvestEndMonth);
        tag.m_128359_(TAG_SEED, sapRl != null ? sapRl.toString() : "");
        return tag;
    }

    /** Deserialize a CompoundTag back into a CropTemplate.
     *  Returns null if the tag is malformed or the saved item is no longer
     *  registered (e.g. the source mod was removed).
     */
    public static CropTemplate fromTag(CompoundTag tag) {
        if (!tag.m_128441_(TAG_CORNER1) || !tag.m_128441_(TAG_CORNER2) || !tag.m_128441_(TAG_SEED)) {
            return null;
        }
        BlockPos c1 = tagToPos(tag.m_128469_(TAG_CORNER1));
        BlockPos c2 = tagToPos(tag.m_128469_(TAG_CORNER2));
        String saplingId = tag.m_128461_(TAG_SEED);
        ResourceLocation rl = ResourceLocation.m_135820_(saplingId);
        if (rl == null) return null;

        Item sapling = ForgeRegistries.ITEMS.getValue(rl);
        // getValue returns Items.AIR for missing entries.
        if (sapling == null || sapling == Items.f_41852_ || !(sapling instanceof BlockItem)) {
            return null;
        }

        // Missing timing keys fall back to the permissive field defaults.
        int pStart  = tag.m_128441_(TAG_PLANT_START)   ? tag.m_128451_(TAG_PLANT_START)   : 0;
        int pEnd    = tag.m_128441_(TAG_PLANT_END)     ? tag.m_128451_(TAG_PLANT_END)     : 11;
        int hStart  = tag.m_128441_(TAG_HARVEST_START) ? tag.m_128451_(TAG_HARVEST_START) : 0;
        int hEnd    = tag.m_128441_(TAG_HARVEST_END)   ? tag.m_128451_(TAG_HARVEST_END)   : 11;

        return new CropTemplate(c1, c2, sapling, pStart, pEnd, hStart, hEnd);
    }

    public Item getSeedItem() {
        return seedType;
    }

    public void setSeedType(Item seedType) {
        this.seedType = seedType;
    }

    public void setCornerPos1(BlockPos cornerPos1) {
        this.cornerPos1 = cornerPos1;
    }

    public void setCornerPos2(BlockPos cornerPos2) {
        this.cornerPos2 = cornerPos2;
    }

    public Item getSeedType() {
        return seedType;
    }

    public BlockPos getCornerPos1() {
        return cornerPos1;
    }

    public BlockPos getCornerPos2() {
        return cornerPos2;
    }

    private static CompoundTag posToTag(BlockPos pos) {
        CompoundTag t = new CompoundTag();

        t.m_128405_("x", pos.m_123341_());
        t.m_128405_("y", pos.m_123342_());
        t.m_128405_("z", pos.m_123343_());

        return t;
    }

    private static BlockPos tagToPos(CompoundTag t) {
        return new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
    }

    public AABB toAABB() {
        // AABB(minX, minY, minZ, maxX, maxY, maxZ)
        return new AABB(
                Math.min(cornerPos1.m_123341_(), cornerPos2.m_123341_()),
                Math.min(cornerPos1.m_123342_(), cornerPos2.m_123342_()),
                Math.min(cornerPos1.m_123343_(), cornerPos2.m_123343_()),
                //Add 1 as the corner pos is counting the border block rather than using it as the range of the bounding box
                Math.max(cornerPos1.m_123341_(), cornerPos2.m_123341_()) + 1,
                Math.max(cornerPos1.m_123342_(), cornerPos2.m_123342_()) + 1,
                Math.max(cornerPos1.m_123343_(), cornerPos2.m_123343_()) + 1
        );
    }


    public int getPlantStartMonth()   { return plantStartMonth; }
    public int getPlantEndMonth()     { return plantEndMonth; }
    public int getHarvestStartMonth() { return harvestStartMonth; }
    public int getHarvestEndMonth()   { return harvestEndMonth; }
}
