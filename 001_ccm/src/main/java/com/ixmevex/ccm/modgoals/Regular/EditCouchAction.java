/*
 * Flips an integer "raised" tag on the mob's main-hand item, but only when that item's registry id
 * has namespace "magistuarmory" and a path ending in "_chivalrylance". Couching needs the tag at 1
 * and sets it to 0; un-couching needs it not at 1 and sets it to 1. The same value is copied into
 * the mob's persistent data, and a companion's owner gets a chat message. Each instance acts at
 * most once, because hasFired is never reset.
 */
package com.ixmevex.ccm.modgoals.Regular;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.modgoals.Basecode.PrioritizedGoal;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class EditCouchAction extends PrioritizedGoal {
    private final boolean couchFlag;  // true = couch, false = un‑couch
    /**
     * Set by start and never cleared, so shouldStart refuses every later call on this instance.
     */
    private boolean hasFired = false;
    /**
     * Starts true before any start call; only stop clears it.
     */
    private boolean isRunning = true;
    

    public EditCouchAction(int priority, boolean couchFlag) {
        super(priority);
        this.couchFlag = couchFlag;
    }

    public boolean alreadyRunning() {
        return isRunning;
    }

    private boolean isEpicLance(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        boolean ok = id.m_135827_().equals("magistuarmory")
                  && id.m_135815_().endsWith("_chivalrylance");
        return ok;
    }

    private boolean isRaised(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag or any value other than 1 counts as lowered.
        return tag != null && tag.m_128451_("raised") == 1;
    }

    private void setRaised(ItemStack stack, int val) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_("raised", val);
        stack.m_41751_(tag);
    }

    private void sendPlayerSystem(Mob mob, String msg) {
        if (mob instanceof CompanionPlayer companion) {
            ServerPlayer owner = companion.getOwner();
            if (owner != null) {
                owner.m_213846_(Component.m_237113_(msg));
            }
        }
    }

    @Override
    public boolean shouldStart(Mob mob) {
        if (hasFired) return false;

        ItemStack stack = mob.m_21205_();
        if (!isEpicLance(stack)) return false;

        // Starts only when the flip would change the state, so couching an already lowered lance
        // does nothing.
        return couchFlag
            ? isRaised(stack)
            :!isRaised(stack);
    }

    @Override
    public boolean shouldContinue(Mob mob) {
        // Never asks to keep running, since start does all the work.
        return false;
    }

    @Override
    public void start(Mob mob) {
        // Checked again because the held item may have changed since shouldStart.
        if (!isEpicLance(mob.m_21205_())) return;
        hasFired = true;
        isRunning = true;

        ItemStack stack = mob.m_21205_();
        if (!couchFlag) {  // un‑couch
            setRaised(stack, 1);
            // Mirrors the item tag onto the mob itself.
            mob.getPersistentData().m_128405_("raised", 1);
            sendPlayerSystem(mob, "Un\u2011couching lance.");
        } else {           // couch
            setRaised(stack, 0);
            mob.getPersistentData().m_128405_("raised", 0);
            sendPlayerSystem(mob, "Couching lance.");
        }
    }

    @Override
    public void stop(Mob mob) {
        isRunning = false;
    }

    @Override
    public void tick(Mob mob) {
        // nothing needed
    }
}
