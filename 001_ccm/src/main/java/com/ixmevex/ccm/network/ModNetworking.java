/*
 * Sets up the mod's single Forge SimpleChannel and wraps its four send targets: the server, one
 * player given either directly or as a supplier, and all connected clients. register ties each
 * packet class to a numeric id and to its encode, decode and handle methods, which are passed as
 * method references. Because the ids come from a running counter, register has to run on both
 * client and server, with the same registration order, so that both sides agree on which number
 * means which packet.
 */
package com.ixmevex.ccm.network;

import com.ixmevex.ccm.network.packets.CompanionJobSyncPacket;
import com.ixmevex.ccm.network.packets.CycleScrollModePacket;
import com.ixmevex.ccm.network.packets.PacketAddTourneyDay;
import com.ixmevex.ccm.network.packets.PacketChangeAllowFight;
import com.ixmevex.ccm.network.packets.PacketChangeAllowedFire;
import com.ixmevex.ccm.network.packets.PacketChangeAttackMode;
import com.ixmevex.ccm.network.packets.SetJobPacket;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.network.packets.TournamentHUDPacket;
import com.ixmevex.ccm.network.packets.TownMapRequestPacket;
import com.ixmevex.ccm.network.packets.TownMapResponsePacket;
import com.ixmevex.ccm.network.packets.UpdateOwnerUuidPacket;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetworking
{
    /**
     * This string is both the version the channel reports and the value both acceptance predicates
     * compare against, so changing it makes peers that still send the old string fail the check.
     */
    private static final String PROTOCOL_VERSION = "1.0";

    /**
     * The channel is keyed by the mod namespace plus "network". The client and server predicates
     * each accept only an exact string match with PROTOCOL_VERSION, so a peer reporting "1.1"
     * against "1.0" is rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("crafty_companions_mod", "network"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    // Client → Server
    public static void sendToServer(Object msg)
    {
        // PacketDistributor.SERVER takes no target, so this is the route for packets going from
        // the client to the server.
        CHANNEL.send(PacketDistributor.SERVER.noArg(), msg);
    }

    // Server Send
    public static void sendToPlayer(Object msg, java.util.function.Supplier<ServerPlayer> player)
    {
        // It reaches the same kind of single-player target as sendToClient, but is for callers
        // that already hold a Supplier of the player rather than the player itself.
        CHANNEL.send(PacketDistributor.PLAYER.with(player), msg);
    }

    // Server Send
    public static void sendToClient(ServerPlayer player, Object msg)
    {
        // The player is wrapped in a lambda because PacketDistributor.PLAYER.with takes a
        // supplier, not a player.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }

    // Server Send
    public static void sendToAllClients(Object msg)
    {
        // PacketDistributor.ALL targets every player connected to the server, with no filtering by
        // level or distance.
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }

    // Registrierung
    public static void register()
    {
        // Ids start at 0 and rise by one per registerMessage call. UpdateOwnerUuidPacket gets 0,
        // SetJobPacket gets 1, and PacketAddTourneyDay, the thirteenth registration, gets 12.
        // Inserting a registration anywhere but at the end renumbers every packet after it on that
        // side.
        int packetId = 0;

        CHANNEL.registerMessage(packetId++, UpdateOwnerUuidPacket.class,
                UpdateOwnerUuidPacket::encode,
                UpdateOwnerUuidPacket::decode,
                UpdateOwnerUuidPacket::handle);

        CHANNEL.registerMessage(packetId++, SetJobPacket.class,
                SetJobPacket::encode,
                SetJobPacket::decode,
                SetJobPacket::handle);

        CHANNEL.registerMessage(packetId++, SyncPlayerDataPacket.class,
                SyncPlayerDataPacket::encode,
                SyncPlayerDataPacket::decode,
                SyncPlayerDataPacket::handle);

        CHANNEL.registerMessage(packetId++, CycleScrollModePacket.class,
                CycleScrollModePacket::encode,
                CycleScrollModePacket::decode,
                CycleScrollModePacket::handle);

        CHANNEL.registerMessage(packetId++, SetTownNamePacket.class,
                SetTownNamePacket::encode,
                SetTownNamePacket::decode,
                SetTownNamePacket::handle);

        CHANNEL.registerMessage(packetId++, TownMapRequestPacket.class,
                TownMapRequestPacket::encode,
                TownMapRequestPacket::decode,
                TownMapRequestPacket::handle);

        CHANNEL.registerMessage(packetId++, TownMapResponsePacket.class,
                TownMapResponsePacket::encode,
                TownMapResponsePacket::decode,
                TownMapResponsePacket::handle);

        // CompanionJobSyncPacket declares encode and handle as instance methods. As unbound method
        // references they still fit, because the packet object becomes the first argument.
        CHANNEL.registerMessage(packetId++, CompanionJobSyncPacket.class,
                CompanionJobSyncPacket::encode,
                CompanionJobSyncPacket::decode,
                CompanionJobSyncPacket::handle);

        CHANNEL.registerMessage(packetId++, TournamentHUDPacket.class,
                TournamentHUDPacket::encode,
                TournamentHUDPacket::decode,
                TournamentHUDPacket::handle);

        CHANNEL.registerMessage(packetId++, PacketChangeAllowedFire.class,
                PacketChangeAllowedFire::encode,
                PacketChangeAllowedFire::decode,
                PacketChangeAllowedFire::handle);

        CHANNEL.registerMessage(packetId++, PacketChangeAllowFight.class,
                PacketChangeAllowFight::encode,
                PacketChangeAllowFight::decode,
                PacketChangeAllowFight::handle);

        CHANNEL.registerMessage(packetId++, PacketChangeAttackMode.class,
                PacketChangeAttackMode::encode,
                PacketChangeAttackMode::decode,
                PacketChangeAttackMode::handle);

        // Appending new registrations after this one keeps all existing ids unchanged.
        CHANNEL.registerMessage(packetId++, PacketAddTourneyDay.class,
                PacketAddTourneyDay::encode,
                PacketAddTourneyDay::decode,
                PacketAddTourneyDay::handle);
    }
}
