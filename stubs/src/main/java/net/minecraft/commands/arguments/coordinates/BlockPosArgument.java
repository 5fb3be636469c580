// Stand-in for Minecraft's BlockPosArgument (the host): only the members this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** Three integers "x y z" (absolute coordinates only). */
public class BlockPosArgument implements ArgumentType<BlockPos> {
    /** blockPos() */
    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    /** getLoadedBlockPos(context, name): every position counts as loaded here. */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        // Minecraft also throws when the position lies outside the world's build height; this stub
        // returns the parsed position with no check at all.
        return context.getArgument(name, BlockPos.class);
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int x = reader.readInt();
        expectSpace(reader, start);
        int y = reader.readInt();
        expectSpace(reader, start);
        int z = reader.readInt();
        return new BlockPos(x, y, z);
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == ' ') {
            reader.skip();
            return;
        }
        reader.setCursor(start);
        throw reader.error("Incomplete (expected 3 coordinates)");
    }
}
