/*
 * Carries one effect's state, keyed by a source string: an active flag, an end time and an
 * underwater-mining flag. When the packet is handled, queued work copies this state into three
 * static maps shared by all instances. The static getters read those maps and fall back to false
 * or 0 for unknown sources, and the two clear methods empty them. Fields are read in the same
 * order toBytes writes them.
 */
package com.calnotia.aylelrpgdrops.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class TimerSyncPacket {
    private final boolean active;
    private final String source;
    private final long endTime;
    private final boolean underwaterMiningEnabled;

    /**
     * All three maps are keyed by source. An inactive packet keeps a false entry here but removes
     * the matching entries from the other two maps.
     */
    private static final Map<String, Long> CLIENT_EFFECT_END_TIMES = new HashMap<>();
    private static final Map<String, Boolean> CLIENT_EFFECT_ACTIVE = new HashMap<>();
    private static final Map<String, Boolean> CLIENT_UNDERWATER_MINING = new HashMap<>();
    public TimerSyncPacket(boolean active, String source, long endTime, boolean underwaterMiningEnabled) {
        this.active = active;
        this.source = source;
        this.endTime = endTime;
        this.underwaterMiningEnabled = underwaterMiningEnabled;
    }

    public TimerSyncPacket(FriendlyByteBuf buffer) {
        this.active = buffer.readBoolean();
        this.source = buffer.m_130277_();
        this.endTime = buffer.readLong();
        this.underwaterMiningEnabled = buffer.readBoolean();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.writeBoolean(active);
        buffer.m_130070_(source);
        buffer.writeLong(endTime);
        buffer.writeBoolean(underwaterMiningEnabled);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // A null or empty source leaves all three maps untouched.
            if (source != null && !source.isEmpty()) {
                if (active) {
                    CLIENT_EFFECT_ACTIVE.put(source, true);
                    CLIENT_EFFECT_END_TIMES.put(source, endTime);
                    CLIENT_UNDERWATER_MINING.put(source, underwaterMiningEnabled);
                } else {
                    CLIENT_EFFECT_ACTIVE.put(source, false);
                    CLIENT_EFFECT_END_TIMES.remove(source);
                    CLIENT_UNDERWATER_MINING.remove(source);
                }
            } else {
                context.setPacketHandled(true);
            }
        });
        context.setPacketHandled(true);
        return true;
    }

    public static boolean isClientEffectActive(String source) {
        // Sources never synced, or already cleared, read as inactive.
        return CLIENT_EFFECT_ACTIVE.getOrDefault(source, false);
    }

    public static long getClientEffectEndTime(String source) {
        return CLIENT_EFFECT_END_TIMES.getOrDefault(source, 0L);
    }

    public static long getClientRemainingEffectTime(String source) {
        long endTime = getClientEffectEndTime(source);
        // For an end time of 10,000 and a current time of 7,500, this returns 2,500. Once the
        // current time passes the end time, or when no end time is stored (0), the result is
        // clamped to 0. The stored end time is only meaningful here if it uses the
        // System.currentTimeMillis clock.
        return Math.max(0, endTime - System.currentTimeMillis());
    }

    public static boolean isClientUnderwaterMiningEnabled(String source) {
        return CLIENT_UNDERWATER_MINING.getOrDefault(source, false);
    }

    /**
     * Unlike an inactive packet, this also drops the active entry, so every getter then returns
     * its default.
     */
    public static void clearClientEffectData(String source) {
        CLIENT_EFFECT_ACTIVE.remove(source);
        CLIENT_EFFECT_END_TIMES.remove(source);
        CLIENT_UNDERWATER_MINING.remove(source);
    }

    public static void clearAllClientEffectData() {
        CLIENT_EFFECT_ACTIVE.clear();
        CLIENT_EFFECT_END_TIMES.clear();
        CLIENT_UNDERWATER_MINING.clear();
    }
}
