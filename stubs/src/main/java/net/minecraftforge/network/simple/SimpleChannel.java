// Stand-in for Forge's SimpleChannel (the host): only the members this mod calls.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Server and client share this process: sending a message encodes it into a FriendlyByteBuf,
 * decodes it again and hands the copy to its handler on the receiving side. A handler's failure
 * is logged, not thrown at the sender, as across a connection.
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    /** The player this process's client plays as (set by the start): the sender of messages to the server. */
    public static ServerPlayer clientPlayer;

    private record MessageType<MSG>(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, MSG> decoder,
                                    BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, MessageType<?>> types = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <MSG> void registerMessage(int index, Class<MSG> type, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder,
                                      BiConsumer<MSG, Supplier<NetworkEvent.Context>> handler) {
        if (types.values().stream().anyMatch(t -> t.index() == index)) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        types.put(type, new MessageType<>(index, type, encoder, decoder, handler));
    }

    public <MSG> void sendToServer(MSG message) {
        deliver(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
        } else if (target.distributor() != PacketDistributor.PLAYER || clientPlayer == null || target.argument() == clientPlayer) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** To the client at the other end of a connection (the one client here). */
    public <MSG> void sendTo(MSG message, Object connection, NetworkDirection direction) {
        deliver(message, direction, direction == NetworkDirection.PLAY_TO_SERVER ? clientPlayer : null);
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(MSG message, NetworkDirection direction, ServerPlayer sender) {
        MessageType<MSG> type = (MessageType<MSG>) types.get(message.getClass());
        if (type == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        type.encoder().accept(message, buf);
        try {
            MSG copy = type.decoder().apply(buf);
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
            type.handler().accept(copy, () -> context);
        } catch (RuntimeException e) {
            LOGGER.error("Error handling message {} ({})", type.type().getSimpleName(), direction, e);
        }
    }
}
