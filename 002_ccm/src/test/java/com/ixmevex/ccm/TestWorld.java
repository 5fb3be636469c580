package com.ixmevex.ccm;

import com.ixmevex.ccm.registers.PlayerCapabilityHandler;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The mod constructed once, as Forge constructs it, with its registries filled; and, for each test that makes
 * one, a fresh single-player server with one operator player standing in the overworld.
 */
public final class TestWorld {
    public static final IEventBus MOD_BUS = new EventBus();

    static {
        new CCM_main(new FMLJavaModLoadingContext(CCM_main.MOD_ID, MOD_BUS));
        MinecraftForge.EVENT_BUS.register(PlayerCapabilityHandler.class); // an @EventBusSubscriber, as Forge registers it
        RegisterEvent.postAll(MOD_BUS);
    }

    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(server, Level.f_46428_);
    public final ServerPlayer player = new ServerPlayer(server, level, "Tester");

    public TestWorld() {
        server.levels.put(Level.f_46428_, level);
        server.playerList.players.put(player.m_20148_(), player);
        level.m_7967_(player);
        // Each new TestWorld replaces the global server, so code that looks up the current server
        // finds the latest one.
        ServerLifecycleHooks.currentServer = server;
        // Packets sent by the client are handled for this server player.
        SimpleChannel.clientPlayer = player;
    }
}
