/*
 * Road holds a named, UUID-identified list of block positions and converts it to and from an NBT
 * compound tag. toNBT writes the UUID, the name, a node count and one entry per node; fromNBT
 * reads the count back, rebuilds the list in the same order, then replaces the random UUID the
 * constructor made with the stored one.
 */
package com.ixmevex.ccm.towndata;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;

public class Road {
    public UUID uuid;
    public static final String TYPE = "road";
    /**
     * The list is kept by reference, not copied, so a caller that changes it afterwards also
     * changes this road.
     */
    public List<BlockPos> roadNodes;
    public String name = "TestRoad";

    public Road(List<BlockPos> roadNodes, String name) {
        this.roadNodes = roadNodes;
        this.uuid = java.util.UUID.randomUUID();
        this.name = name;
    }
    /**
     * Leaves name at its default of TestRoad; each constructor draws a fresh random UUID.
     */
    public Road(List<BlockPos> roadNodes) {
        this.roadNodes = roadNodes;
        this.uuid = java.util.UUID.randomUUID();
    }

    // NBT helpers for AABB
    private static CompoundTag writeAABB(AABB box) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("minX", box.f_82288_);
        tag.m_128347_("minY", box.f_82289_);
        tag.m_128347_("minZ", box.f_82290_);
        tag.m_128347_("maxX", box.f_82291_);
        tag.m_128347_("maxY", box.f_82292_);
        tag.m_128347_("maxZ", box.f_82293_);
        return tag;
    }

    private static AABB readAABB(CompoundTag tag) {
        return new AABB(
                tag.m_128459_("minX"),
                tag.m_128459_("minY"),
                tag.m_128459_("minZ"),
                tag.m_128459_("maxX"),
                tag.m_128459_("maxY"),
                tag.m_128459_("maxZ")
        );
    }

    public CompoundTag toNBT() {
        System.out.println("Saving road...");
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("UUID", uuid);
        tag.m_128359_("name", name);
        tag.m_128405_("roadNodeCount", roadNodes.size());
        // Each node gets its own key, so a road of three nodes yields roadNodes0 to roadNodes2
        // alongside roadNodeCount 3.
        for (int i = 0; i < roadNodes.size(); i++) {
            tag.m_128356_("roadNodes" + i, roadNodes.get(i).m_121878_());
        }
        return tag;
    }

    // Static loader
    public static Road fromNBT(CompoundTag tag) {
        UUID uuid = tag.m_128342_("UUID");
        String name = tag.m_128461_("name");
        List<BlockPos> roadNodes = new ArrayList<>();
        int count = tag.m_128451_("roadNodeCount");
        for (int i = 0; i < count; i++) {
            roadNodes.add(BlockPos.m_122022_(tag.m_128454_("roadNodes" + i)));
        }
        Road road = new Road(roadNodes, name);
        // This must come after construction, because the constructor sets a new random UUID and
        // the road would otherwise not keep its identity across save and load.
        road.uuid = uuid;
        return road;
    }
}
