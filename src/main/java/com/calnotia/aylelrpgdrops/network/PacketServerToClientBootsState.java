/*
 * Sends one entity's boots flag bits from server to client and keeps them on the client in a
 * static table keyed by entity id. clientFlags and clientFlagsView read that table. A zero flags
 * value deletes the entry, so a missing entry and zero read the same.
 */
package com.calnotia.aylelrpgdrops.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries an entity's boots ability flags to the client, which keeps them in a
 * per-entity table; a flags value of zero removes the entity's entry.
 */
public class PacketServerToClientBootsState {

    /**
     * Shared by all packets; an entry stays until a zero-flags packet, forgetClient or clearClient
     * removes it.
     */
    private static final Map<Integer, Integer> CLIENT_FLAGS = new ConcurrentHashMap<>();

    private final int entityId;
    private final int flags;

    public PacketServerToClientBootsState(int entityId, int flags) {
        this.entityId = entityId;
        this.flags = flags;
    }

    public PacketServerToClientBootsState(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.flags = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130130_(flags);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (flags == 0) {
                CLIENT_FLAGS.remove(entityId);
            } else {
                CLIENT_FLAGS.put(entityId, flags);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    public static int clientFlags(int entityId) {
        Integer v = CLIENT_FLAGS.get(entityId);
        // Missing ids report 0, the same value whose arrival removes an entry.
        return v == null ? 0 : v;
    }

    public static Map<Integer, Integer> clientFlagsView() {
        // Returns the live map itself, so callers see later updates and any change they make
        // reaches the table.
        return CLIENT_FLAGS;
    }

    /** Drops a single entity's flags. */
    public static void forgetClient(int entityId) {
        CLIENT_FLAGS.remove(entityId);
    }

    public static void clearClient() {
        CLIENT_FLAGS.clear();
    }
}
