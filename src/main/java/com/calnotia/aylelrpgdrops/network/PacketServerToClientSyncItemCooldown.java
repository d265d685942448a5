/*
 * Tracks per-item cooldowns on the client. The server sends an item id with the milliseconds left,
 * and handle turns that into an end time in a static map, which getClientRemainingMillis reads.
 */
package com.calnotia.aylelrpgdrops.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketServerToClientSyncItemCooldown {

    private final String itemId;
    private final long remainingMillis;

    // Klient trzyma koniec cooldownu per itemId (czas systemowy w ms); brak wpisu -> brak cooldownu.
    private static final Map<String, Long> CLIENT_COOLDOWN_END_TIMES = new HashMap<>();

    public PacketServerToClientSyncItemCooldown(String itemId, long remainingMillis) {
        this.itemId = itemId;
        this.remainingMillis = remainingMillis;
    }

    public PacketServerToClientSyncItemCooldown(FriendlyByteBuf buf) {
        this.itemId = buf.m_130277_();
        this.remainingMillis = buf.readLong();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130070_(itemId);
        buf.writeLong(remainingMillis);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The end time is set against the client's own clock at handling time: 5000 ms received at
        // time T ends at T + 5000. A value of 0 or less removes the entry, and null or empty ids
        // are ignored.
        context.enqueueWork(() -> {
            if (itemId == null || itemId.isEmpty()) return;

            if (remainingMillis > 0) {
                CLIENT_COOLDOWN_END_TIMES.put(itemId, System.currentTimeMillis() + remainingMillis);
            } else {
                CLIENT_COOLDOWN_END_TIMES.remove(itemId);
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    public static long getClientRemainingMillis(String itemId) {
        Long end = CLIENT_COOLDOWN_END_TIMES.get(itemId);
        // Expired entries stay in the map but yield 0 through the clamp, until a new packet or
        // clearClientCooldowns removes them.
        return end == null ? 0L : Math.max(0L, end - System.currentTimeMillis());
    }

    public static void clearClientCooldowns() {
        CLIENT_COOLDOWN_END_TIMES.clear();
    }
}
