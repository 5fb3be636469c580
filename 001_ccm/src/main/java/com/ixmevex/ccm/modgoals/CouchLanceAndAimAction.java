/*
 * Keeps a lance couched while the main-hand stack carries a true "couchable" flag in its custom
 * data, marking the mob's persistent data for as long as that holds.
 */
package com.ixmevex.ccm.modgoals;

import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

public class CouchLanceAndAimAction extends PrioritizedGoal {
    public CouchLanceAndAimAction(int priority) {
        super(priority);
    }

    private boolean isCouchable(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // The flag is read from "components", then the "minecraft:custom_data" compound, then its
        // "couchable" boolean.
        CompoundTag comps = stack.m_41737_("components");
        // 10 = compound tag type
        if (comps != null && comps.m_128425_("minecraft:custom_data", 10)) {
            CompoundTag cd = comps.m_128469_("minecraft:custom_data");
            return cd.m_128471_("couchable");
        }
        return false;
    }

    @Override
    public boolean shouldStart(Mob mob) {
        ItemStack main = mob.m_21205_();
        return isCouchable(main);
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // The item is re-checked on every continue, so switching away from the item ends the goal.
        return shouldStart(mob);
    }

    @Override
    public void start(Mob mob) {
        mob.getPersistentData().m_128379_("lance_couched", true);
        // Copies f_20883_ into f_20885_ once, at start.
        mob.f_20885_ = mob.f_20883_;
    }

    @Override
    public void stop(Mob mob) {
        // The marker key is removed, not set to false, when the goal stops.
        mob.getPersistentData().m_128473_("lance_couched");
    }

    @Override
    public void tick(Mob mob) {
    }
}
