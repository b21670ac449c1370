// Stand-in for Forge's SimpleChannel: messages registered by id cross the connection as bytes, the
// id then the message's encoder; the receiving side runs that id's decoder and consumer. The host
// connects the game server's side and sends the client the server's messages.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private final Map<Integer, MessageBuilder<?>> byId = new HashMap<>();
    private final Map<Class<?>, MessageBuilder<?>> byType = new HashMap<>();
    private Consumer<Object> server = message -> {
    };

    /**
     * Direction ignored here; Forge refuses messages received in a direction other than
     * registered.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id);
    }

    public void sendToServer(Object message) {
        server.accept(receive(send(message)));
    }

    /** The game server's side: it gets each message that the client sends, once decoded. */
    public void connect(Consumer<Object> server) {
        this.server = server;
    }

    /** The game server sends a message: its bytes reach the client, which decodes and handles it. */
    public void sendToClient(Object message) {
        receive(send(message));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] send(M message) {
        MessageBuilder<M> builder = (MessageBuilder<M>) byType.get(message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf().writeByte(builder.id);
        builder.encoder.accept(message, buffer);
        return buffer.array();
    }

    private Object receive(byte[] bytes) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(bytes);
        return byId.get(buffer.readUnsignedByte()).handle(buffer);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /**
         * handle calls it at once on the receiving thread; Forge queues it for the main thread and
         * marks it handled.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.byId.put(id, this);
            channel.byType.put(type, this);
        }

        private M handle(FriendlyByteBuf buffer) {
            M message = decoder.apply(buffer);
            NetworkEvent.Context context = new NetworkEvent.Context();
            consumer.accept(message, () -> context);
            return message;
        }
    }
}
