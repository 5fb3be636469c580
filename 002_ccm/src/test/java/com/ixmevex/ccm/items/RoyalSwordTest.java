/*
 * Checks the royal sword end to end. A sneaking click on a villager inside a registered town turns
 * it into a companion who is a town resident. That resident's death removes it from the town and
 * reports the new population in chat.
 */
package com.ixmevex.ccm.items;

import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.ItemRegistry;
import com.ixmevex.ccm.towndata.Town;
import com.ixmevex.ccm.towndata.TownData;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class RoyalSwordTest {
    private final Clicks c = new Clicks();

    @Test
    void theSwordAnointsAVillagerOnAShiftRightClickIntoAResidentWhoseDeathIsReported() {
        Town town = new Town("Oakvale", new AABB(-40, -64, -40, 40, 320, 40), Level.f_46428_);
        TownData.get(c.w.level).addTown(town);
        // The villager stands at (3,64,3), inside both the town box and the search box used below.
        Villager villager = EntityType.f_20492_.m_262496_(c.w.level, new BlockPos(3, 64, 3), MobSpawnType.EVENT);
        ItemStack sword = new ItemStack(ItemRegistry.royal_sword.get());

        c.on(sword, villager, true); // anointed, as the start's test sees it
        // The new companion is found by searching the level around the villager's spot, not
        // through any return value.
        List<CompanionPlayer> companions = c.w.level.m_45976_(CompanionPlayer.class, new AABB(0, 60, 0, 6, 70, 6));
        assertEquals(1, companions.size());
        CompanionPlayer resident = companions.get(0);
        assertTrue(c.chat.contains("Villager anointed into Companion!"));
        // The town's residents hold exactly the new companion's UUID.
        assertEquals(List.of(resident.m_20148_()), List.copyOf(town.getResidents()));

        resident.m_6469_(resident.m_269291_().m_269264_(), 1000.0F);   // hit to death
        assertEquals(Entity.RemovalReason.KILLED, resident.m_146911_());
        assertTrue(town.getResidents().isEmpty());
        assertEquals("A resident died, new pop. size: 0", c.lastChat());
    }
}
