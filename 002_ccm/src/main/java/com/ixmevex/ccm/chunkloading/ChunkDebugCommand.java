package com.ixmevex.ccm.chunkloading;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * Read-only debug command: {@code /ccm chunkdebug}
 *
 * <p>Prints a one-line summary of the chunk-loading state: how many companions are currently
 * tracked and how many distinct chunks they force.
 */
public class ChunkDebugCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("ccm")
                .then(Commands.m_82127_("chunkdebug")
                    .executes(ChunkDebugCommand::run))
        );
    }

    private static int run(CommandContext<CommandSourceStack> ctx) {
        ServerLevel level = ctx.getSource().m_81372_();
        ServerLevel overworld = level.m_7654_().m_129783_();
        CompanionChunkData store = CompanionChunkData.get(overworld);

        int companions = store.size();
        long distinctChunks = store.distinctChunkCount();

        ctx.getSource().m_288197_(
            () -> Component.m_237113_("[CCM] Companions tracked: " + companions
                + " | Distinct forced chunks: " + distinctChunks),
            false);
        return 1;
    }
}
