/*
 * Turns companion chunk-loading on and off and reports on it, using the tracking store kept with
 * the overworld for every dimension. Enabling and disabling walk the same stored entries and call
 * ForgeChunkManager with one mod id and each entry's UUID as owner, so a ticket added by one is
 * the ticket removed by the other. The stored enabled flag makes each toggle act only once, and
 * the entries stay tracked while disabled so a later enable can force them again. Setting the
 * limit and printing status only touch the store.
 */
package com.ixmevex.ccm.chunkloading;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.world.ForgeChunkManager;

/**
 * Admin-controllable chunk-loading subsystem commands.
 *
 * <ul>
 *   <li>{@code /ccm chunkload enable}  — re-force all currently tracked companion chunks.</li>
 *   <li>{@code /ccm chunkload disable} — release every Forge ticket for tracked companions and
 *       pause tracking.</li>
 *   <li>{@code /ccm chunkload setlimit <amount>} — change the forced-chunk limit (persisted in world).</li>
 *   <li>{@code /ccm chunkload status} — print enabled state, current limit, companion counts.</li>
 * </ul>
 *
 * Requires operator permission level 2. Tab-completable via Brigadier registration.
 */
public class ChunkLoadAdminCommand {

    /**
     * The amount argument has a floor of 0, so negative values are rejected by the parser before
     * setLimit runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("ccm")
                .then(Commands.m_82127_("chunkload")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82127_("enable").executes(ChunkLoadAdminCommand::enable))
                    .then(Commands.m_82127_("disable").executes(ChunkLoadAdminCommand::disable))
                    .then(Commands.m_82127_("setlimit")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                            .executes(ChunkLoadAdminCommand::setLimit)))
                    .then(Commands.m_82127_("status")
                        .executes(ChunkLoadAdminCommand::status)))
        );
    }

    /**
     * Returns 0 when nothing changed and 1 otherwise; the count reported is the number of tickets
     * requested, not the number of entries stored.
     */
    private static int enable(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        ServerLevel overworld = server.m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        // Repeating the command is a no-op, so tickets are never requested twice for the same
        // entry.
        if (store.isEnabled()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("[CCM] Chunk-loading is already enabled."), false);
            return 0;
        }

        store.setEnabled(true);

        // Re-force all previously tracked companion chunks
        int reforced = 0;
        for (Map.Entry<UUID, CompanionChunkData.Entry> e : store.entries()) {
            var entry = e.getValue();
            // An entry whose dimension does not resolve to a loaded level is skipped and left out
            // of the count; for example, 5 entries with 1 in a missing dimension report "Re-forced
            // 4".
            ServerLevel level = server.m_129880_(entry.dimension());
            if (level == null) continue;
            // The true before the last argument adds the ticket; the last true asks for a ticking
            // ticket, matching the release call in disable.
            ForgeChunkManager.forceChunk(level,
                "crafty_companions_mod",
                e.getKey(),
                entry.chunkX(), entry.chunkZ(),
                true, true);
            reforced++;
        }

        // The lambda may only capture an effectively final local, so the running counter is copied
        // first.
        int finalReforced = reforced;
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[CCM] Chunk-loading enabled. Re-forced "
                + finalReforced + " chunk(s)."), true);
        return 1;
    }

    /**
     * Mirrors enable with the ticket flag cleared, releasing tickets without removing any entry
     * from the store.
     */
    private static int disable(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        ServerLevel overworld = server.m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        if (!store.isEnabled()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("[CCM] Chunk-loading is already disabled."), false);
            return 0;
        }

        store.setEnabled(false);

        // Release every Forge ticket immediately
        int released = 0;
        for (Map.Entry<UUID, CompanionChunkData.Entry> e : store.entries()) {
            var entry = e.getValue();
            ServerLevel level = server.m_129880_(entry.dimension());
            if (level == null) continue;
            // Passing false removes the ticket held under this mod id and owner UUID; the other
            // arguments must equal the ones used when forcing, or the ticket is not matched.
            ForgeChunkManager.forceChunk(level,
                "crafty_companions_mod",
                e.getKey(),
                entry.chunkX(), entry.chunkZ(),
                false, true);
            released++;
        }

        int finalReleased = released;
        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[CCM] Chunk-loading disabled. Released "
                + finalReleased + " chunk(s)."), true);
        return 1;
    }

    /**
     * Only stores the new value; chunks forced already are not released or re-checked here, even
     * when the amount is 0.
     */
    private static int setLimit(CommandContext<CommandSourceStack> ctx) {
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        ServerLevel overworld = ctx.getSource().m_81377_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        store.setMaxForcedChunks(amount);

        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[CCM] Max forced chunks set to " + amount + "."), true);
        return 1;
    }

    private static int status(CommandContext<CommandSourceStack> ctx) {
        ServerLevel overworld = ctx.getSource().m_81377_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        // The message reads the store's current values, giving the flag, limit, number of tracked
        // companions and the store's distinct chunk count in one line.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "[CCM] Enabled: " + store.isEnabled()
            + " | Limit: " + store.getMaxForcedChunks()
            + " | Companions tracked: " + store.size()
            + " | Distinct forced chunks: " + store.distinctChunkCount()), false);
        return 1;
    }
}
