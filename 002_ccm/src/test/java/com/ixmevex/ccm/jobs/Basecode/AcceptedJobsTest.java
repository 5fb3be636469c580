/*
 * Checks job scroll assignment end to end. A SetJobPacket writes the typed job to the scroll in
 * the main hand, then a sneaking use of the scroll on the companion applies the job. Chat lines
 * sent to the player are collected in a list, so replies can be compared in order. The tests also
 * check that the job survives a save and load, who may use the scroll, and how AcceptedJobs looks
 * up names.
 */
package com.ixmevex.ccm.jobs.Basecode;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.jobs.Jobless;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Soldier;
import com.ixmevex.ccm.network.ModNetworking;
import com.ixmevex.ccm.network.packets.SetJobPacket;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class AcceptedJobsTest {
    private final TestWorld w = new TestWorld();
    private final List<String> chat = new ArrayList<>();
    /**
     * The companion is created in the same world as the player and added to it by the initializer
     * below.
     */
    private final CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);

    {
        // Every chat message is kept as plain text, in arrival order, for exact list comparisons.
        w.player.chat = m -> chat.add(m.getString());
        // Owner and spawn are set for each test instance, so each test starts with its own owned
        // companion.
        companion.setOwnerUuid(w.player.m_20148_());
        w.level.m_7967_(companion);
    }

    /** The player types a job into the scroll's screen (SetJobPacket), then sneak-uses the scroll on the companion. */
    private InteractionResult assign(String job, boolean sneaking) {
        // A fresh scroll for each call means no job written by an earlier call can leak into this
        // one.
        ItemStack scroll = new ItemStack(ItemRegistry.job_scroll.get());
        // The scroll goes into the main hand before the packet is sent, because the packet only
        // writes to a held scroll.
        w.player.m_21008_(InteractionHand.MAIN_HAND, scroll);
        ModNetworking.CHANNEL.sendToServer(new SetJobPacket(job));
        w.player.shiftKeyDown = sneaking;
        return scroll.m_41720_().m_6880_(scroll, w.player, companion, InteractionHand.MAIN_HAND);
    }

    @Test
    void jobScrollGivesTheCompanionTheTypedJobWhichItKeepsWhenSavedAndLoaded() {
        assertInstanceOf(Jobless.class, companion.getJob());
        assertTrue(assign("Lumberjack", true).m_19077_());
        assertInstanceOf(LumberjackJob.class, companion.getJob());
        // Two replies arrive in this order: first the packet's, then the use's.
        assertEquals(List.of("JobScroll updated with job: Lumberjack", "Success! Job is now: Lumberjack"), chat);

        CompoundTag saved = companion.m_20240_(new CompoundTag());
        // A new companion starts Jobless, so a LumberjackJob after loading can only come from the
        // saved tag.
        CompanionPlayer loaded = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        loaded.m_7378_(saved);
        assertInstanceOf(LumberjackJob.class, loaded.getJob());
    }

    @Test
    void scrollWorksOnlyForTheOwnerSneakingAndOnlyTheListedJobNamesAreJobs() {
        // The player is still the owner here, so the failure comes from not sneaking.
        assertEquals(InteractionResult.FAIL, assign("Soldier", false));
        companion.setOwnerUuid(UUID.randomUUID());
        // Sneaking no longer helps once another UUID owns the companion. Both failed uses leave
        // the job unchanged.
        assertEquals(InteractionResult.FAIL, assign("Soldier", true));
        assertInstanceOf(Jobless.class, companion.getJob());

        w.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The chat is cleared so the list holds only this packet's reply.
        chat.clear();
        ModNetworking.CHANNEL.sendToServer(new SetJobPacket("Soldier"));
        assertEquals(List.of("You must hold a JobScroll item to set a job."), chat);

        assertTrue(AcceptedJobs.isValidJob("Soldier"));
        assertFalse(AcceptedJobs.isValidJob("Baker"));
        assertNull(AcceptedJobs.getJobByName("Baker"));
        // The lowercase lookup ignores case, so "sOLDIER" finds Soldier. The empty name finds
        // nothing.
        assertInstanceOf(Soldier.class, AcceptedJobs.getJobByLCaseName("sOLDIER"));
        assertNull(AcceptedJobs.getJobByLCaseName("baker"));
        assertNull(AcceptedJobs.getJobByLCaseName(""));
        // Each lookup builds a new job object rather than handing out a shared one.
        assertNotSame(AcceptedJobs.getJobByName("Soldier"), AcceptedJobs.getJobByName("Soldier"), "each companion gets its own job");
    }
}
