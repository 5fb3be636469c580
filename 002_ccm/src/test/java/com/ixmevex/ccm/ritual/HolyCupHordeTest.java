/*
 * Drops a holy cup item entity thrown by the test player, damages it until it is gone, and expects
 * exactly 50 zombies in a box around the origin. It then kills every zombie with a heavy player
 * hit and posts 40 start-phase server ticks. While this runs, a hook on the client GUI collects
 * the shown titles in order. The test finally checks both titles and a stack of four of one item
 * in the player's main inventory.
 */
package com.ixmevex.ccm.ritual;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.registers.ItemRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HolyCupHordeTest {
    private final TestWorld w = new TestWorld();

    private List<Zombie> zombies() {
        // The box spans -100 to 100 in X and Z and the full height from -64 to 320, so only
        // zombies spawned near the cup are counted.
        return w.level.m_6443_(Zombie.class, new AABB(-100, -64, -100, 100, 320, 100), null);
    }

    @Test
    void aCupThrownIntoFireCallsAHordeWhoseSlayingEarnsTheStarterKit() {
        ItemEntity cup = new ItemEntity(w.level, 2, 64, 2, new ItemStack(ItemRegistry.holy_cup_item.get()));
        cup.setThrower(w.player);
        w.level.m_7967_(cup);
        while (cup.m_6084_()) cup.m_6469_(w.level.m_269111_().m_269233_(), 1.0F);   // the fire burns it, a point a tick
        assertEquals(50, zombies().size());

        List<String> titles = new ArrayList<>();
        // The hook records the text of each title shown. The finally block below resets it to null
        // so later tests do not keep writing into this list.
        Minecraft.m_91087_().f_91065_.shown = title -> titles.add(title.getString());
        try {
            zombies().forEach(z -> z.m_6469_(w.player.m_269291_().m_269264_(), 100.0F));   // each hit to death
            assertTrue(zombies().isEmpty());
            // Forty server start-phase ticks are posted after the last kill, before the titles and
            // the reward are checked.
            for (int i = 0; i < 40; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));
        } finally {
            Minecraft.m_91087_().f_91065_.shown = null;
        }
        assertEquals(List.of("§6 HORDE DEFEATED", "§eThe village is saved!"), titles, "the titles on the player's screen");
        assertTrue(w.player.m_150109_().f_35974_.stream().anyMatch(s -> s.m_150930_(Items.f_42601_) && s.m_41613_() == 4),
                "the kit's four villager spawn eggs");
    }
}
