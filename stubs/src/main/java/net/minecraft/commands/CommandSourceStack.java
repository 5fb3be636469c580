// Stand-in for Minecraft's CommandSourceStack (the host): only the members this mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command, where, with which permission level; what it sends back goes to the output. */
public class CommandSourceStack {
    /**
     * Both sendSuccess and sendFailure pass their message straight to this consumer, and
     * allowLogging is ignored. Minecraft also broadcasts logged successes to operators and sends
     * nothing for a silent source.
     */
    private final Consumer<Component> output;
    private final ServerLevel level;
    private final Vec3 position;
    private final Vec2 rotation;
    private final Entity entity;
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(Consumer<Component> output, ServerLevel level, Vec3 position, Vec2 rotation,
                              Entity entity, MinecraftServer server, int permissionLevel) {
        this.output = output;
        this.level = level;
        this.position = position;
        this.rotation = rotation;
        this.entity = entity;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission(level) */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getLevel() */
    public ServerLevel m_81372_() { return level; }

    /** getPosition() */
    public Vec3 m_81371_() { return position; }

    /** getRotation() */
    public Vec2 m_81376_() { return rotation; }

    /** getServer() */
    public MinecraftServer m_81377_() { return server; }

    /** getPlayerOrException() */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** sendSuccess(message, allowLogging) */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { output.accept(message.get()); }

    /** sendFailure(message) */
    public void m_81352_(Component message) { output.accept(message); }
}
