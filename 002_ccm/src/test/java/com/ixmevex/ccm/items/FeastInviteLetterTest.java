/*
 * Puts three companions in a town, two of them with jobs, and picks the bard and the Paege with
 * sneaking entity clicks of the letter. It then checks that a sneaking air click, made while the
 * player stands in poured water, invites the whole town.
 */
package com.ixmevex.ccm.items;

import static org.junit.jupiter.api.Assertions.*;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The feast invite letter: its bard and head paege picked by shift+right-clicks, then the guests. */
class FeastInviteLetterTest {
    private final Clicks c = new Clicks();

    private CompanionPlayer companion(String job, int x) {
        CompanionPlayer companion = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(c.w.level);
        companion.m_6034_(x, 64, 5);
        c.w.level.m_7967_(companion);
        if (job != null) companion.setJob(job);
        return companion;
    }

    @Test
    void aShiftRightClickStandingInWaterInvitesTheWholeTown() {
        TownData.get(c.w.level).addTown(new Town("Hearth", new AABB(-50, 0, -50, 50, 255, 50), Level.f_46428_));
        // Three companions stand in the town, but the expected count below is 1, and that count is
        // taken after the bard and the Paege were picked.
        CompanionPlayer bard = companion("Bard", 5), paege = companion("Paege", 7);
        companion(null, 9);
        ItemStack letter = c.hold(new ItemStack(ItemRegistry.feast_invite_letter.get()));
        c.w.player.shiftKeyDown = true;
        // The entity clicks go straight to the item, and the sneaking flag set just before is what
        // makes them picks.
        for (CompanionPlayer picked : new CompanionPlayer[] {bard, paege}) letter.m_41720_().m_6880_(letter, c.w.player, picked, InteractionHand.MAIN_HAND);

        c.on(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "water_bucket"))), new BlockPos(0, 63, 0), false);
        c.w.player.m_6034_(0.5, 64, 0.5); // in the water the bucket poured
        // This is the same letter stack the picks were written to, so the invitation is made with
        // that bard and that Paege.
        c.air(letter, true);
        assertEquals("All 1 companions in the town have been invited!", c.lastChat());
    }
}
