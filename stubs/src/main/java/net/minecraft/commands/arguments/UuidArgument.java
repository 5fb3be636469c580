// Stand-in for Minecraft's UuidArgument (the host): only the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

public class UuidArgument implements ArgumentType<UUID> {
    /** uuid() */
    public static UuidArgument m_113850_() { return new UuidArgument(); }

    /** getUuid(context, name) */
    public static UUID m_113853_(CommandContext<?> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            // Only 36-character text parses here; Minecraft gives any hex-and-hyphen run to
            // UUID.fromString, which also accepts shorter forms.
            if (text.length() == 36) return UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
        }
        reader.setCursor(start);
        throw reader.error("Invalid UUID");
    }
}
