/*
 * Holds a box-shaped block region, given by two corners in either order, together with the sapling
 * item tied to it, and converts it to and from a CompoundTag and to an AABB. toTag writes each
 * corner as a nested tag of x, y and z ints and the sapling as its ITEMS registry id string.
 * fromTag reads the same keys back and drops the zone when the id no longer resolves to a
 * BlockItem.
 */
package com.ixmevex.ccm.modgoals.Helpers;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class SaplingZone {
    /**
     * All three fields start null until the constructor or a setter fills them; toTag and toAABB
     * read both corners, so they must be set before either is called.
     */
    BlockPos cornerPos1 = null;
    BlockPos cornerPos2 = null;
    Item treeSaplingType = null;

    public SaplingZone(BlockPos cornerPos1, BlockPos cornerPos2, Item treeSaplingType) {
        this.cornerPos1 = cornerPos1;
        this.cornerPos2 = cornerPos2;
        this.treeSaplingType = treeSaplingType;
    }

    // ── NBT Keys ──
    private static final String TAG_CORNER1  = "corner1";
    private static final String TAG_CORNER2  = "corner2";
    private static final String TAG_SAPLING  = "sapling";

    /** Serialize this zone to a CompoundTag.
     *  Uses ForgeRegistries.ITEMS to store the sapling item's registry name.
     */
    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(TAG_CORNER1, posToTag(cornerPos1));
        tag.m_128365_(TAG_CORNER2, posToTag(cornerPos2));

        // An item with no registry key is saved with an empty id instead of failing the write.
        ResourceLocation sapRl = ForgeRegistries.ITEMS.getKey(treeSaplingType);
        tag.m_128359_(TAG_SAPLING, sapRl != null ? sapRl.toString() : "");
        return tag;
    }

    /** Deserialize a CompoundTag back into a SaplingZone.
     *  Returns null if the tag is malformed or the saved item is no longer
     *  registered (e.g. the source mod was removed).
     */
    public static SaplingZone fromTag(CompoundTag tag) {
        // Each of the three keys is checked first, so a partial tag yields null rather than a zone
        // with default corners.
        if (!tag.m_128441_(TAG_CORNER1) || !tag.m_128441_(TAG_CORNER2) || !tag.m_128441_(TAG_SAPLING)) {
            return null;
        }
        BlockPos c1 = tagToPos(tag.m_128469_(TAG_CORNER1));
        BlockPos c2 = tagToPos(tag.m_128469_(TAG_CORNER2));
        String saplingId = tag.m_128461_(TAG_SAPLING);
        ResourceLocation rl = ResourceLocation.m_135820_(saplingId);
        // Callers of fromTag must handle null for an unparseable id as well as for missing keys.
        if (rl == null) return null;

        Item sapling = ForgeRegistries.ITEMS.getValue(rl);
        // getValue returns Items.AIR for missing entries.
        if (sapling == null || sapling == Items.f_41852_ || !(sapling instanceof BlockItem)) {
            return null;
        }

        return new SaplingZone(c1, c2, sapling);
    }

    public Item getSaplingItem() {
        return treeSaplingType;
    }

    public void setTreeSaplingType(Item treeSaplingType) {
        this.treeSaplingType = treeSaplingType;
    }

    public void setCornerPos1(BlockPos cornerPos1) {
        this.cornerPos1 = cornerPos1;
    }

    public void setCornerPos2(BlockPos cornerPos2) {
        this.cornerPos2 = cornerPos2;
    }

    public Item getTreeSaplingType() {
        return treeSaplingType;
    }

    public BlockPos getCornerPos1() {
        return cornerPos1;
    }

    public BlockPos getCornerPos2() {
        return cornerPos2;
    }
    /**
     * tagToPos reads back the same three key names, so the two methods must stay in step.
     */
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

    /**
     * Example: corners (5,64,2) and (3,60,4) give a box from (3,60,2) to (6,65,5), which covers 3
     * by 5 by 3 blocks.
     */
    public AABB toAABB() {
        // AABB(minX, minY, minZ, maxX, maxY, maxZ)
        return new AABB(
                Math.min(cornerPos1.m_123341_(), cornerPos2.m_123341_()),
                Math.min(cornerPos1.m_123342_(), cornerPos2.m_123342_()),
                Math.min(cornerPos1.m_123343_(), cornerPos2.m_123343_()),
                // AABB max is exclusive by vanilla convention; +1 makes the corner blocks themselves in-zone.
                Math.max(cornerPos1.m_123341_(), cornerPos2.m_123341_()) + 1,
                Math.max(cornerPos1.m_123342_(), cornerPos2.m_123342_()) + 1,
                Math.max(cornerPos1.m_123343_(), cornerPos2.m_123343_()) + 1
        );
    }

}
