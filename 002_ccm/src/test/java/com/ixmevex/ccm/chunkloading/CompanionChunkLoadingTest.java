/*
 * Checks that a companion holds a forced-chunk ticket on the chunk it stands in. The ticket
 * follows the companion as server ticks pass and is released, along with its saved entry, when the
 * companion is removed. Commands run through a fresh dispatcher filled by the mod's command
 * registration; they set the ticket limit and turn chunk loading off and on.
 */
package com.ixmevex.ccm.chunkloading;

import com.ixmevex.ccm.TestWorld;
import com.ixmevex.ccm.companion.CompanionPlayer;
import com.ixmevex.ccm.registers.EntityTypeRegistry;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import org.junit.jupiter.api.Test;

import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CompanionChunkLoadingTest {
    private final TestWorld w = new TestWorld();

    private CompanionPlayer spawn(double x, double z) {
        CompanionPlayer c = EntityTypeRegistry.COMPANION_PLAYER.get().m_20615_(w.level);
        c.setOwnerUuid(w.player.m_20148_());
        c.getFoodInventory().m_6836_(0, new ItemStack(Items.f_42406_, 16));
        c.m_6034_(x, 64, z);
        w.level.m_7967_(c);
        return c;
    }

    /** The chunks force-loaded under the companion's ticket. */
    private Set<ChunkPos> tickets(CompanionPlayer c) {
        // Forced chunks are packed longs, with chunk x in the low 32 bits and chunk z in the high
        // 32. A companion with no ticket yields an empty set.
        return ForgeChunkManager.getForcedChunks(w.level)
                .getOrDefault(new ForgeChunkManager.TicketOwner("crafty_companions_mod", c.m_20148_()), Set.of())
                .stream().map(l -> new ChunkPos((int) (long) l, (int) (l >> 32))).collect(Collectors.toSet());
    }

    private void command(String line) throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // The source acts as the test player with permission level 4 and discards its feedback.
        dispatcher.execute(line, new CommandSourceStack(m -> {}, w.level, w.player.m_20182_(), new Vec2(0, 0), w.player, w.server, 4));
    }

    @Test
    void companionKeepsItsChunkLoadedWhereverItWalksUntilItIsGone() {
        CompanionPlayer c = spawn(8, 8);
        // Block (8, 8) lies in chunk (0, 0), because chunk coordinates are block coordinates
        // divided by 16, rounding down.
        assertEquals(Set.of(new ChunkPos(0, 0)), tickets(c));

        c.m_6034_(40, 64, -20);
        for (int i = 0; i < 40; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));
        // Block (40, -20) lies in chunk (2, -2): 40 / 16 rounds down to 2 and -20 / 16 rounds down
        // to -2. Forty ticks are enough for the tracker to move the ticket.
        assertEquals(Set.of(new ChunkPos(2, -2)), tickets(c));
        assertEquals(new CompanionChunkData.Entry(w.level.m_46472_(), 2, -2), CompanionChunkData.get(w.level).get(c.m_20148_()));

        // Removal releases the ticket and the saved entry at once, with no tick in between.
        c.m_146870_();
        assertEquals(Set.of(), tickets(c));
        assertNull(CompanionChunkData.get(w.level).get(c.m_20148_()));
    }

    @Test
    void noTicketPastTheLimitOrWhileChunkLoadingIsDisabled() throws Exception {
        command("ccm chunkload setlimit 1");
        CompanionPlayer first = spawn(8, 8), second = spawn(100, 100);
        assertEquals(Set.of(new ChunkPos(0, 0)), tickets(first));
        // With a limit of 1, the first companion takes the only ticket and the second, at block
        // (100, 100), gets none.
        assertEquals(Set.of(), tickets(second), "limit of 1 reached");
        for (int i = 0; i < 40; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, w.server));
        assertEquals(Set.of(), tickets(second), "nor on the tracker's tick");
        assertEquals(1, CompanionChunkData.get(w.level).size());

        command("ccm chunkload disable");
        assertEquals(Set.of(), tickets(first));
        command("ccm chunkload setlimit 10");
        CompanionPlayer third = spawn(200, 200);
        // Calling the tracker directly shows that no ticket is granted while loading is disabled,
        // even with room under a limit of 10.
        CompanionChunkTracker.trackCompanionChunk(third);
        assertEquals(Set.of(), tickets(third));

        command("ccm chunkload enable");
        // Enabling again restores the first companion's ticket on chunk (0, 0).
        assertEquals(Set.of(new ChunkPos(0, 0)), tickets(first));
    }
}
