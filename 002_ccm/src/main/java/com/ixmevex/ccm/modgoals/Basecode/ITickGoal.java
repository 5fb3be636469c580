/*
 * Per-mob goal lifecycle that MobTickManager drives; the NBT save and load hooks do nothing unless
 * a goal overrides them.
 */
package com.ixmevex.ccm.modgoals.Basecode;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

public interface ITickGoal {
    boolean shouldStart(Mob mob);
    boolean shouldContinue(Mob mob);
    void start(Mob mob);
    void stop(Mob mob);
    void tick(Mob mob);

    default void saveToTag(CompoundTag tag) {}
    default void loadFromTag(CompoundTag tag) {}
}
