/*
 * Counts a feast down one tick per call and reports it ended once the count runs out; only the
 * tick count and the noble-only flag are written to and read back from a tag.
 */
package com.ixmevex.ccm.jousting;

import net.minecraft.nbt.CompoundTag;

public class Feast {
    private int ticksRemaining = 6000;
    private boolean nobleOnly = false;
    private int daysRemainingTotal = 3;
    private boolean doneForTheDay = false;

    /**
     * Starting from 6000, calls 1 to 6000 bring ticksRemaining to 0 and call 6001 sets both end
     * conditions, so hasEnded turns true only then; isNewDay only prints.
     */
    public void tick(boolean isNewDay) {
        if (ticksRemaining > 0) {
            ticksRemaining--;
        } else {
            daysRemainingTotal = 0;
            doneForTheDay = true;
            System.out.println("Feast has ended.");
        }
        if (isNewDay) {
            System.out.println("New day during feast");
        }
    }

    public CompoundTag saveToNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("TicksRemaining", ticksRemaining);
        tag.m_128379_("NobleOnly", nobleOnly);
        return tag;
    }

    public void loadFromNBT(CompoundTag tag) {
        ticksRemaining = tag.m_128451_("TicksRemaining");
        nobleOnly = tag.m_128471_("NobleOnly");
    }

    public void setNobleOnly(boolean flag) {
        nobleOnly = flag;
    }

    public boolean isNobleOnly() {
        return nobleOnly;
    }

    public boolean hasEnded() {
        return daysRemainingTotal <= 0 && doneForTheDay;
    }
}
