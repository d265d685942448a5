// Stand-in for Forge 47 for Minecraft 1.20.1 (host, not rebuilt): only what this mod calls.
package net.minecraftforge.network.simple;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Messages go between the integrated server and the one client of the stand-in: each is encoded into a
 * FriendlyByteBuf, decoded from a copy of the bytes and handed to its handler on the receiving side (on the
 * client at its next tick, see Minecraft.standInSendToClient).
 */
public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
                              Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final boolean versionsAccepted;
    private final Map<Class<?>, Message<?>> byType = new LinkedHashMap<>();
    private final Map<Integer, Message<?>> byIndex = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        // The version is tested against both of this side's own predicates once, here, and a
        // refusal makes every later send drop its message; Forge instead tests the remote side's
        // version while the connection is negotiated.
        this.versionsAccepted = clientAcceptedVersions.test(version) && serverAcceptedVersions.test(version);
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255 || byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Invalid or duplicate message index " + index + " on " + name);
        }
        if (byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message type " + messageType.getName() + " registered twice on " + name);
        }
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byType.put(messageType, message);
        byIndex.put(index, message);
    }

    public int getMessageCount() {
        return byIndex.size();
    }

    /** From the client to the server: handled there with getSender() the server player of the client's UUID. */
    public <M> void sendToServer(M message) {
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (mc == null || mc.f_91074_ == null || server == null) {
            LOGGER.warn("{}: no connection, {} to the server dropped", name, message.getClass().getSimpleName());
            return;
        }
        ServerPlayer sender = server.m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (sender == null) {
            LOGGER.warn("{}: client player not on the server, {} dropped", name, message.getClass().getSimpleName());
            return;
        }
        Runnable delivery = delivery(message, NetworkDirection.PLAY_TO_SERVER, sender);
        // The handler runs at once, on the calling client thread; in Forge the bytes cross the
        // connection and the handler runs on a network thread of the server.
        if (delivery != null) delivery.run();
    }

    /** From the server to the clients of the target players (the stand-in's client is the one whose player has that UUID). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        for (ServerPlayer player : target.getPlayers()) {
            Runnable delivery = delivery(message, NetworkDirection.PLAY_TO_CLIENT, null);
            if (delivery != null) Minecraft.standInSendToClient(player.m_20148_(), delivery);
        }
    }

    /** Encodes the message now; the returned work decodes it and hands it to its handler (null: dropped). */
    @SuppressWarnings("unchecked")
    private <M> Runnable delivery(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> registered = (Message<M>) byType.get(message.getClass());
        if (registered == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (!versionsAccepted) {
            LOGGER.warn("{}: protocol versions refused, {} dropped", name, message.getClass().getSimpleName());
            return null;
        }
        if (registered.direction().isPresent() && registered.direction().get() != direction) {
            LOGGER.warn("{}: {} is registered for {}, dropped on {}", name, message.getClass().getSimpleName(),
                    registered.direction().get(), direction);
            return null;
        }
        FriendlyByteBuf out = new FriendlyByteBuf();
        registered.encoder().accept(message, out);
        byte[] bytes = out.toByteArray();
        return () -> {
            M received = registered.decoder().apply(new FriendlyByteBuf(bytes));
            NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
            registered.handler().accept(received, () -> context);
        };
    }
}
