/*
 * Sets up one Forge SimpleChannel for all of the mod's messages. It offers thin send helpers, each
 * choosing a PacketDistributor target, and binds every message class to its encoder, decoder and
 * handler under a numeric id. register must run before any send helper is used, because the
 * channel cannot encode a class that has no id. It hands out ids 0 through 43 across 44 messages
 * in call order. Client and server both take their ids from this same sequence, so the order of
 * the calls is part of the wire format.
 */
package com.ixmevex.ccm.network;

import com.ixmevex.ccm.gates.GateClearPacket;
import com.ixmevex.ccm.gates.GateHealthRequestPacket;
import com.ixmevex.ccm.gates.GateHitPacket;
import com.ixmevex.ccm.network.packets.C2STradePacket;
import com.ixmevex.ccm.network.packets.CompanionJobSyncPacket;
import com.ixmevex.ccm.network.packets.CreateConstructionZonePacket;
import com.ixmevex.ccm.network.packets.CycleScrollModePacket;
import com.ixmevex.ccm.network.packets.DeliveryOrderPacket;
import com.ixmevex.ccm.network.packets.FeastHUDPacket;
import com.ixmevex.ccm.network.packets.FoodOrderPacket;
import com.ixmevex.ccm.network.packets.LaunchFeastPacket;
import com.ixmevex.ccm.network.packets.ModChatCommandPacket;
import com.ixmevex.ccm.network.packets.PacketAddTourneyDay;
import com.ixmevex.ccm.network.packets.PacketChangeAllowFight;
import com.ixmevex.ccm.network.packets.PacketChangeAllowedFire;
import com.ixmevex.ccm.network.packets.PacketChangeAttackMode;
import com.ixmevex.ccm.network.packets.PacketPlayBardSong;
import com.ixmevex.ccm.network.packets.PacketStopBardSong;
import com.ixmevex.ccm.network.packets.ReleaseToGoHomePacket;
import com.ixmevex.ccm.network.packets.RequestTownSnapshotPacket;
import com.ixmevex.ccm.network.packets.S2CSyncTreasuryPacket;
import com.ixmevex.ccm.network.packets.ServerboundRenameRoadPacket;
import com.ixmevex.ccm.network.packets.SetFeastingPacket;
import com.ixmevex.ccm.network.packets.SetHomePacket;
import com.ixmevex.ccm.network.packets.SetJobPacket;
import com.ixmevex.ccm.network.packets.SetLordhallPosPacket;
import com.ixmevex.ccm.network.packets.SetStoragePacket;
import com.ixmevex.ccm.network.packets.SetTownNamePacket;
import com.ixmevex.ccm.network.packets.SyncBardPacket;
import com.ixmevex.ccm.network.packets.SyncChefPacket;
import com.ixmevex.ccm.network.packets.SyncPlayerDataPacket;
import com.ixmevex.ccm.network.packets.TournamentHUDPacket;
import com.ixmevex.ccm.network.packets.TownMapRequestPacket;
import com.ixmevex.ccm.network.packets.TownMapResponsePacket;
import com.ixmevex.ccm.network.packets.TownSnapshotPacket;
import com.ixmevex.ccm.network.packets.UpdateBardSelectionPacket;
import com.ixmevex.ccm.network.packets.UpdateOwnerUuidPacket;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicCacheAck;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicChunk;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicEnd;
import com.ixmevex.ccm.network.packets.music.PacketCustomMusicStart;
import com.ixmevex.ccm.network.packets.music.PacketPlayCachedCustomMusic;
import com.ixmevex.ccm.network.packets.music.PacketStopCustomMusic;
import com.ixmevex.ccm.network.packets.music.PacketUpdateCustomMusicPosition;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Central networking registry for the mod.
 */
public class ModNetworking {

    /**
     * Both sides advertise this string, and changing it makes peers that still hold the old value
     * refuse the channel.
     */
    private static final String PROTOCOL_VERSION = "1.0";
    /**
     * The two predicates check the remote side's version on the client and on the server. Only an
     * exact match with PROTOCOL_VERSION passes, so any other string is refused and that connection
     * fails, including Forge's markers for a peer that lacks the channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("crafty_companions_mod", "network"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Sends from the client to the server it is connected to. There is no player argument because
     * the target is the single server connection.
     */
    public static void sendToServer(Object msg) {
        CHANNEL.send(PacketDistributor.SERVER.noArg(), msg);
    }
    /**
     * Targets one player by handing the Supplier straight to PacketDistributor.PLAYER, so the
     * supplier is only called when the send happens.
     */
    public static void sendToPlayer(Object msg, Supplier<ServerPlayer> player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(player), msg);
    }
    /**
     * Delivers the same way as sendToPlayer but takes the ServerPlayer directly and the message
     * second. The lambda only adapts the player to the Supplier that PacketDistributor.PLAYER
     * expects.
     */
    public static void sendToClient(ServerPlayer player, Object msg) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
    }
    /**
     * Broadcasts to every player connected to the server, whatever their dimension or distance.
     */
    public static void sendToAllClients(Object msg) {
        CHANNEL.send(PacketDistributor.ALL.noArg(), msg);
    }
    /**
     * Reaches only players whose clients are tracking this entity. If the entity is itself a
     * player, that player is left out.
     */
    public static void sendToTracking(Entity entity, Object msg) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> entity), msg);
    }
    /**
     * Works like sendToTracking, but when the entity is a player that player also receives the
     * message.
     */
    public static void sendToTrackingAndSelf(Entity entity, Object msg) {
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
    }

    /**
     * No NetworkDirection is given to any registration, so the channel does not limit which side
     * may send a given message. Any such check lies in each handle method.
     */
    public static void register() {
        // Each call below reads the current value and then increments it, so ids run from 0 in
        // source order. UpdateOwnerUuidPacket gets 0, SetJobPacket gets 1, and
        // DeliveryOrderPacket, the 44th call, gets 43. Inserting, removing or reordering a line
        // renumbers every packet after it, which only stays consistent while client and server run
        // the same build. Forge writes this index as one byte, so at most 256 messages fit.
        int packetId = 0;

        //companion job packets
        CHANNEL.registerMessage(packetId++, UpdateOwnerUuidPacket.class, UpdateOwnerUuidPacket::encode, UpdateOwnerUuidPacket::decode, UpdateOwnerUuidPacket::handle);
        CHANNEL.registerMessage(packetId++, SetJobPacket.class, SetJobPacket::encode, SetJobPacket::decode, SetJobPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncPlayerDataPacket.class, SyncPlayerDataPacket::encode, SyncPlayerDataPacket::decode, SyncPlayerDataPacket::handle);
        CHANNEL.registerMessage(packetId++, CycleScrollModePacket.class, CycleScrollModePacket::encode, CycleScrollModePacket::decode, CycleScrollModePacket::handle);
        CHANNEL.registerMessage(packetId++, SetTownNamePacket.class, SetTownNamePacket::encode, SetTownNamePacket::decode, SetTownNamePacket::handle);
        CHANNEL.registerMessage(packetId++, TownMapRequestPacket.class, TownMapRequestPacket::encode, TownMapRequestPacket::decode, TownMapRequestPacket::handle);
        CHANNEL.registerMessage(packetId++, TownMapResponsePacket.class, TownMapResponsePacket::encode, TownMapResponsePacket::decode, TownMapResponsePacket::handle);
        // This first group takes ids 0 to 7 and ends with CompanionJobSyncPacket at 7.
        CHANNEL.registerMessage(packetId++, CompanionJobSyncPacket.class, CompanionJobSyncPacket::encode, CompanionJobSyncPacket::decode, CompanionJobSyncPacket::handle);

        //tournament packets
        CHANNEL.registerMessage(packetId++, TournamentHUDPacket.class, TournamentHUDPacket::encode, TournamentHUDPacket::decode, TournamentHUDPacket::handle);
        CHANNEL.registerMessage(packetId++, PacketChangeAllowedFire.class, PacketChangeAllowedFire::encode, PacketChangeAllowedFire::decode, PacketChangeAllowedFire::handle);
        CHANNEL.registerMessage(packetId++, PacketChangeAllowFight.class, PacketChangeAllowFight::encode, PacketChangeAllowFight::decode, PacketChangeAllowFight::handle);
        CHANNEL.registerMessage(packetId++, PacketChangeAttackMode.class, PacketChangeAttackMode::encode, PacketChangeAttackMode::decode, PacketChangeAttackMode::handle);
        // The tournament group takes ids 8 to 12, with PacketAddTourneyDay last at 12.
        CHANNEL.registerMessage(packetId++, PacketAddTourneyDay.class, PacketAddTourneyDay::encode, PacketAddTourneyDay::decode, PacketAddTourneyDay::handle);

        //bard packets
        CHANNEL.registerMessage(packetId++, PacketPlayBardSong.class, PacketPlayBardSong::encode, PacketPlayBardSong::decode, PacketPlayBardSong::handle);
        // PacketPlayBardSong and PacketStopBardSong take ids 13 and 14.
        CHANNEL.registerMessage(packetId++, PacketStopBardSong.class, PacketStopBardSong::encode, PacketStopBardSong::decode, PacketStopBardSong::handle);

        //chef packets
        CHANNEL.registerMessage(packetId++, FoodOrderPacket.class, FoodOrderPacket::encode, FoodOrderPacket::decode, FoodOrderPacket::handle);
        CHANNEL.registerMessage(packetId++, SetFeastingPacket.class, SetFeastingPacket::encode, SetFeastingPacket::decode, SetFeastingPacket::handle);
        // UpdateBardSelectionPacket sits among the chef registrations at id 17. Its place in the
        // sequence, not the grouping comment, decides its id.
        CHANNEL.registerMessage(packetId++, UpdateBardSelectionPacket.class, UpdateBardSelectionPacket::encode, UpdateBardSelectionPacket::decode, UpdateBardSelectionPacket::handle);

        // SyncChefPacket and SyncBardPacket take ids 18 and 19.
        CHANNEL.registerMessage(packetId++, SyncChefPacket.class, SyncChefPacket::encode, SyncChefPacket::decode, SyncChefPacket::handle);
        CHANNEL.registerMessage(packetId++, SyncBardPacket.class, SyncBardPacket::encode, SyncBardPacket::decode, SyncBardPacket::handle);

        // LaunchFeastPacket and FeastHUDPacket take ids 20 and 21.
        CHANNEL.registerMessage(packetId++, LaunchFeastPacket.class, LaunchFeastPacket::encode, LaunchFeastPacket::decode, LaunchFeastPacket::handle);
        CHANNEL.registerMessage(packetId++, FeastHUDPacket.class, FeastHUDPacket::encode, FeastHUDPacket::decode, FeastHUDPacket::handle);

        // This registration has the same form as the others, only split over several lines, and it
        // receives id 22.
        CHANNEL.registerMessage(packetId++, ModChatCommandPacket.class,
                ModChatCommandPacket::encode,
                ModChatCommandPacket::decode,
                ModChatCommandPacket::handle
        );

        // miscellaneous packets
        CHANNEL.registerMessage(packetId++, SetHomePacket.class, SetHomePacket::encode, SetHomePacket::decode, SetHomePacket::handle);
        // The miscellaneous group runs from SetHomePacket at 23 through ReleaseToGoHomePacket at
        // 30.
        CHANNEL.registerMessage(packetId++, SetStoragePacket.class, SetStoragePacket::encode, SetStoragePacket::decode, SetStoragePacket::handle);
        CHANNEL.registerMessage(packetId++, SetLordhallPosPacket.class, SetLordhallPosPacket::encode, SetLordhallPosPacket::decode, SetLordhallPosPacket::handle);
        CHANNEL.registerMessage(packetId++, ServerboundRenameRoadPacket.class, ServerboundRenameRoadPacket::encode, ServerboundRenameRoadPacket::decode, ServerboundRenameRoadPacket::handle);
        // The three gate classes come from a different package but share this id sequence, taking
        // ids 27 to 29.
        CHANNEL.registerMessage(packetId++, GateHitPacket.class, GateHitPacket::encode, GateHitPacket::decode, GateHitPacket::handle);
        CHANNEL.registerMessage(packetId++, GateHealthRequestPacket.class, GateHealthRequestPacket::encode, GateHealthRequestPacket::decode, GateHealthRequestPacket::handle);
        CHANNEL.registerMessage(packetId++, GateClearPacket.class, GateClearPacket::encode, GateClearPacket::decode, GateClearPacket::handle);
        CHANNEL.registerMessage(packetId++, ReleaseToGoHomePacket.class, ReleaseToGoHomePacket::encode, ReleaseToGoHomePacket::decode, ReleaseToGoHomePacket::handle);

        // The custom music messages take ids 31 to 37, starting with PacketPlayCachedCustomMusic
        // at 31.
        CHANNEL.registerMessage(packetId++, PacketPlayCachedCustomMusic.class, PacketPlayCachedCustomMusic::encode, PacketPlayCachedCustomMusic::decode, PacketPlayCachedCustomMusic::handle);
        CHANNEL.registerMessage(packetId++, PacketCustomMusicStart.class, PacketCustomMusicStart::encode, PacketCustomMusicStart::decode, PacketCustomMusicStart::handle);
        CHANNEL.registerMessage(packetId++, PacketCustomMusicEnd.class, PacketCustomMusicEnd::encode, PacketCustomMusicEnd::decode, PacketCustomMusicEnd::handle);
        CHANNEL.registerMessage(packetId++, PacketCustomMusicChunk.class, PacketCustomMusicChunk::encode, PacketCustomMusicChunk::decode, PacketCustomMusicChunk::handle);
        CHANNEL.registerMessage(packetId++, PacketCustomMusicCacheAck.class, PacketCustomMusicCacheAck::encode, PacketCustomMusicCacheAck::decode, PacketCustomMusicCacheAck::handle);
        // Unlike the other registrations, the decoder here is a constructor reference.
        // PacketUpdateCustomMusicPosition therefore needs a constructor that accepts the incoming
        // buffer, and removing or changing that constructor stops this line from compiling. It
        // takes id 36.
        CHANNEL.registerMessage(packetId++, PacketUpdateCustomMusicPosition.class, PacketUpdateCustomMusicPosition::encode, PacketUpdateCustomMusicPosition::new, PacketUpdateCustomMusicPosition::handle );
        CHANNEL.registerMessage(packetId++, PacketStopCustomMusic.class, PacketStopCustomMusic::encode, PacketStopCustomMusic::decode, PacketStopCustomMusic::handle);

        // RequestTownSnapshotPacket and TownSnapshotPacket take ids 38 and 39.
        CHANNEL.registerMessage(packetId++, RequestTownSnapshotPacket.class, RequestTownSnapshotPacket::encode, RequestTownSnapshotPacket::decode, RequestTownSnapshotPacket::handle);
        CHANNEL.registerMessage(packetId++, TownSnapshotPacket.class, TownSnapshotPacket::encode, TownSnapshotPacket::decode, TownSnapshotPacket::handle);

        //trade screen packets
        CHANNEL.registerMessage(packetId++, S2CSyncTreasuryPacket.class, S2CSyncTreasuryPacket::encode, S2CSyncTreasuryPacket::decode, S2CSyncTreasuryPacket::handle);
        // The trade screen pair takes ids 40 and 41.
        CHANNEL.registerMessage(packetId++, C2STradePacket.class, C2STradePacket::encode, C2STradePacket::decode, C2STradePacket::handle);

        // CreateConstructionZonePacket takes id 42.
        CHANNEL.registerMessage(packetId++, CreateConstructionZonePacket.class, CreateConstructionZonePacket::encode, CreateConstructionZonePacket::decode, CreateConstructionZonePacket::handle);
        // DeliveryOrderPacket holds the last id, 43. New messages appended after it get 44 onward
        // without shifting any existing id.
        CHANNEL.registerMessage(packetId++, DeliveryOrderPacket.class, DeliveryOrderPacket::encode, DeliveryOrderPacket::decode, DeliveryOrderPacket::handle);
    }
}
