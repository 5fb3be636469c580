/*
 * Sends the tournament HUD state from server to client as the eleven fields of a
 * TournamentHUDInfo, then stores it in ClientTournamentInfo.currentHUDInfo, a static field on the
 * client. encode and decode have to list the fields in the same order. handle compares the
 * incoming info with the stored info so that a repeated clear does not replace a state that is
 * already cleared.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.jousting.ClientTournamentInfo;
import com.ixmevex.ccm.jousting.TournamentHUDInfo;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record TournamentHUDPacket(TournamentHUDInfo info) {
    // Empfangen (Client ← Server)
    public static TournamentHUDPacket decode(FriendlyByteBuf buf) {
        // The fields are read in exactly the order encode writes them: a boolean, two ints, two
        // strings, a boolean, a long, an int, then three booleans. Adding a field means changing
        // both methods and the constructor call together.
        boolean gameActive = buf.readBoolean();
        int matchNumber = buf.readInt();
        int participantsLeft = buf.readInt();
        String lastWinner = buf.m_130277_();
        String finalWinner = buf.m_130277_();
        boolean gameFinished = buf.readBoolean();
        long timeSent = buf.readLong();
        int secondsLeft = buf.readInt();
        boolean gameStarted = buf.readBoolean();
        boolean doneForTheDay = buf.readBoolean();
        boolean roundStarted = buf.readBoolean();

        // The argument order here matches the read order above.
        return new TournamentHUDPacket(new TournamentHUDInfo(
                gameActive, matchNumber, participantsLeft,
                lastWinner, finalWinner, gameFinished, timeSent, secondsLeft,
                gameStarted, doneForTheDay, roundStarted
        ));
    }

    // Senden (Server → Client)
    public static void encode(TournamentHUDPacket packet, FriendlyByteBuf buf) {
        TournamentHUDInfo info = packet.info;
        buf.writeBoolean(info.gameActive);
        buf.writeInt(info.matchNumber);
        buf.writeInt(info.participantsLeft);
        buf.m_130070_(info.lastWinner);
        buf.m_130070_(info.finalWinner);
        buf.writeBoolean(info.gameFinished);
        // timeSent is the only long in the payload, so it takes eight bytes where each int field
        // takes four.
        buf.writeLong(info.timeSent);
        buf.writeInt(info.secondsLeft);
        buf.writeBoolean(info.gameStarted);
        buf.writeBoolean(info.doneForTheDay);
        buf.writeBoolean(info.roundStarted);
    }

    // Handling auf der Client-Seite:
    public static void handle(TournamentHUDPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> {
            TournamentHUDInfo incoming = packet.info();
            // The stored info is read before it is overwritten, because the check below compares
            // the old value with the new one.
            TournamentHUDInfo current = ClientTournamentInfo.currentHUDInfo;

            // ✅ Prüfung auf "Spiel beendet" und "HUD löschen"
            boolean isClearPacket = !incoming.gameActive
                    && incoming.gameFinished
                    && incoming.finalWinner.isEmpty();

            // The same test is applied to the stored info, checking for null first because nothing
            // may have been received yet.
            boolean alreadyCleared = current != null
                    && !current.gameActive
                    && current.gameFinished
                    && current.finalWinner.isEmpty();

            // Only a clear packet arriving on an already cleared state is skipped; every other
            // packet, including the first clear after a game, replaces the stored info.
            if (isClearPacket && alreadyCleared) {
                return; // Nicht erneut setzen
            }

            // The stored object is replaced as a whole rather than updated field by field.
            ClientTournamentInfo.currentHUDInfo = incoming;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
            }
        });
        context.get().setPacketHandled(true);
    }
}
