/*
 * Tells the client to start a song sound attached to an entity. The packet carries the entity id,
 * the sound id as a string and a song tick, written and read in that order. On the client, handle
 * looks the entity up in mc.f_91073_ by id, turns the string into a SoundEvent through a
 * ResourceLocation, and gives a BardMusicSoundInstance to the object returned by m_91106_.
 */
package com.ixmevex.ccm.network.packets;

import com.ixmevex.ccm.music.BardMusicSoundInstance;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class PacketPlayBardSong {
    private final int entityId;
    private final String soundId;
    private final int songTick;

    public PacketPlayBardSong(int entityId, String soundId, int songTick) {
        this.entityId = entityId;
        this.soundId = soundId;
        this.songTick = songTick;
    }

    public static void encode(PacketPlayBardSong msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130070_(msg.soundId);
        buf.writeInt(msg.songTick);
    }

    public static PacketPlayBardSong decode(FriendlyByteBuf buf) {
        return new PacketPlayBardSong(buf.readInt(), buf.m_130277_(), buf.readInt());
    }

    public static void handle(PacketPlayBardSong msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            Entity e = mc.f_91073_.m_6815_(msg.entityId);
            // If no entity with that id exists on the client, the song is skipped.
            if (e != null) {
                SoundEvent event = SoundEvent.m_262824_(new ResourceLocation(msg.soundId));
                // songTick comes unchanged from the sender and goes to BardMusicSoundInstance
                // along with the two fixed 1.0f values.
                mc.m_91106_().m_120367_(
                        new BardMusicSoundInstance(e, event, 1.0f, 1.0f, msg.songTick)
                );
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
