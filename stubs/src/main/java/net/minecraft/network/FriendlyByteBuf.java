// Stand-in for Minecraft's FriendlyByteBuf (the host): only the members this mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Netty's ByteBuf with Minecraft's encodings of the values the mod sends. */
public class FriendlyByteBuf {
    private static final int MAX_STRING = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    // ---- plain ByteBuf calls ----

    public int readableBytes() { return source.readableBytes(); }

    public FriendlyByteBuf writeInt(int v) { source.writeInt(v); return this; }
    public int readInt() { return source.readInt(); }
    public FriendlyByteBuf writeLong(long v) { source.writeLong(v); return this; }
    public long readLong() { return source.readLong(); }
    public FriendlyByteBuf writeBoolean(boolean v) { source.writeBoolean(v); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeFloat(float v) { source.writeFloat(v); return this; }
    public float readFloat() { return source.readFloat(); }
    public FriendlyByteBuf writeDouble(double v) { source.writeDouble(v); return this; }
    public double readDouble() { return source.readDouble(); }
    public FriendlyByteBuf writeBytes(byte[] v) { source.writeBytes(v); return this; }
    public FriendlyByteBuf readBytes(byte[] into) { source.readBytes(into); return this; }

    // ---- Minecraft's encodings ----

    /** writeVarInt(int): 7 bits a byte, low first */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) {
            source.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        source.writeByte(v);
        return this;
    }

    /** readVarInt() */
    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = source.readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    /** writeVarIntArray(int[]) */
    public FriendlyByteBuf m_130089_(int[] a) {
        m_130130_(a.length);
        for (int v : a) m_130130_(v);
        return this;
    }

    /** readVarIntArray() */
    public int[] m_130100_() {
        int n = m_130242_();
        if (n > source.readableBytes()) throw new IllegalStateException("VarIntArray with size " + n + " is bigger than allowed");
        int[] a = new int[n];
        for (int i = 0; i < n; i++) a[i] = m_130242_();
        return a;
    }

    /** writeUtf(String) */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, MAX_STRING); }

    /** writeUtf(String, maxLength): its UTF-8 byte count as a VarInt, then the bytes */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        // Only the character count is checked here, and errors are IllegalStateException.
        // Minecraft also refuses text whose UTF-8 bytes exceed three times maxLength, and it
        // throws netty's EncoderException (DecoderException when reading).
        if (s.length() > maxLength) throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    /** readUtf() */
    public String m_130277_() { return m_130136_(MAX_STRING); }

    /** readUtf(maxLength) */
    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        if (n < 0) throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        byte[] bytes = new byte[n];
        source.readBytes(bytes);
        String s = new String(bytes, StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    /** writeUUID(UUID) */
    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    /** readUUID() */
    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    /** writeBlockPos(BlockPos): packed into a long */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        source.writeLong(pos.m_121878_());
        return this;
    }

    /** readBlockPos() */
    public BlockPos m_130135_() { return BlockPos.m_122022_(source.readLong()); }

    /** writeEnum(Enum): its ordinal as a VarInt */
    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }

    /** readEnum(Class) */
    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    /** writeNbt(CompoundTag): a lone 0 byte for null */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) {
            source.writeByte(0);
            return this;
        }
        try {
            NbtIo.write(tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** readNbt(): null when a lone 0 byte was written */
    public CompoundTag m_130260_() {
        int start = source.readerIndex();
        if (source.readByte() == 0) return null;
        source.readerIndex(start);
        try {
            // No size quota applies here. Minecraft reads packet NBT through an NbtAccounter
            // limited to 2097152 bytes and refuses larger tags.
            return NbtIo.read(new ByteBufInputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** writeItem(ItemStack): present flag, the item's registry name, count, tag */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        if (stack.m_41619_()) {
            source.writeBoolean(false);
            return this;
        }
        source.writeBoolean(true);
        // The item goes out as its registry name string. Minecraft instead sends the item's
        // numeric registry id as a VarInt and may send a reduced tag or none, so these bytes
        // differ from its packets.
        m_130070_(String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
        source.writeByte(stack.m_41613_());
        return m_130079_(stack.m_41783_());
    }

    /** readItem(): EMPTY for an absent or unknown item */
    public ItemStack m_130267_() {
        if (!source.readBoolean()) return ItemStack.f_41583_;
        ResourceLocation name = ResourceLocation.m_135820_(m_130277_());
        int count = source.readByte();
        CompoundTag tag = m_130260_();
        Item item = name == null ? null : BuiltInRegistries.f_257033_.m_7745_(name);
        if (item == null) return ItemStack.f_41583_;
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag);
        return stack;
    }

    /** writeResourceKey(ResourceKey): its location */
    public FriendlyByteBuf m_236858_(ResourceKey<?> key) { return m_130070_(key.m_135782_().toString()); }

    /** readResourceKey(registry) */
    public <T> ResourceKey<T> m_236801_(ResourceKey<? extends Registry<T>> registry) {
        return ResourceKey.m_135785_(registry, new ResourceLocation(m_130277_()));
    }

    /** readComponent(): a component in its JSON form */
    public Component m_130238_() { return Component.Serializer.m_130701_(m_130277_()); }

    /** writeCollection(Collection, writer): the size as a VarInt, then each element */
    public <T> void m_236828_(Collection<T> items, BiConsumer<FriendlyByteBuf, T> writer) {
        m_130130_(items.size());
        for (T t : items) writer.accept(this, t);
    }

    /** readList(reader) */
    public <T> List<T> m_236845_(Function<FriendlyByteBuf, T> reader) {
        int n = m_130242_();
        List<T> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) list.add(reader.apply(this));
        return list;
    }
}
