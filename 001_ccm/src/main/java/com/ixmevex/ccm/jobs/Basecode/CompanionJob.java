/*
 * Contract for a companion job: per-tick behaviour, a name, and saving and restoring its state as
 * NBT.
 */
package com.ixmevex.ccm.jobs.Basecode;

import com.ixmevex.ccm.companion.CompanionPlayer;

import net.minecraft.nbt.CompoundTag;

public interface CompanionJob {
    void tick(CompanionPlayer player);
    String getJobName();

    //SAVING/LOADING FOR SERIALIZATION
    CompoundTag saveToNBT();
    void loadFromNBT(CompoundTag tag);
}
