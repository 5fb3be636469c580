// Stand-in for Brigadier's CommandDispatcher (the host): only the members this mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a command line through the tree: at each step the literal named by the next word, else the
 * argument nodes, skipping nodes whose requirement the source fails; runs the command of the node the
 * line ends on. No match: the first argument error met, else "Unknown or incomplete command".
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    private record Match<S>(Command<S> command, Map<String, Object> arguments) {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        List<CommandSyntaxException> errors = new ArrayList<>();
        Match<S> match = walk(root, reader, new LinkedHashMap<>(), source, errors);
        if (match == null) {
            if (!errors.isEmpty()) throw errors.get(0);
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return match.command().run(new CommandContext<>(source, match.arguments()));
    }

    private Match<S> walk(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, S source,
                          List<CommandSyntaxException> errors) {
        int start = reader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(reader)) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            if (!reader.canRead()) {
                if (child.getCommand() != null) return new Match<>(child.getCommand(), childArguments);
                continue;
            }
            reader.skip();
            Match<S> match = walk(child, reader, childArguments, source, errors);
            if (match != null) return match;
        }
        reader.setCursor(start);
        return null;
    }
}
