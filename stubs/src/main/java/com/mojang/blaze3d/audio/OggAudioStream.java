// Stand-in for Mojang's OggAudioStream (the host): only the members this mod calls.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.sound.sampled.AudioFormat;

/** Reads the Vorbis identification header for the format; decodes no audio (PCM comes back empty). */
public class OggAudioStream {
    private final AudioFormat format;

    public OggAudioStream(InputStream in) throws IOException {
        byte[] head = in.readNBytes(256);
        for (int i = 0; i + 16 <= head.length; i++) {
            if (head[i] == 1 && head[i + 1] == 'v' && head[i + 2] == 'o' && head[i + 3] == 'r' && head[i + 4] == 'b'
                    && head[i + 5] == 'i' && head[i + 6] == 's') {
                int channels = head[i + 11] & 0xFF;
                int rate = (head[i + 12] & 0xFF) | (head[i + 13] & 0xFF) << 8 | (head[i + 14] & 0xFF) << 16 | (head[i + 15] & 0xFF) << 24;
                this.format = new AudioFormat(rate, 16, channels, true, false);
                return;
            }
        }
        throw new IOException("Not an Ogg Vorbis stream");
    }

    /** getFormat() */
    public AudioFormat m_6206_() { return format; }

    /** readAll() */
    public ByteBuffer m_83764_() { return ByteBuffer.allocateDirect(0).order(ByteOrder.nativeOrder()); }
}
