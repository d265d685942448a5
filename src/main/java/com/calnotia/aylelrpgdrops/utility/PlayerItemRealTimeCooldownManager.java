/*
 * Tracks per-item cooldowns that run on wall-clock time: starting one stores the absolute end time
 * in milliseconds under the player's persisted NBT, keyed by item id, and sends the remaining time
 * to that player's client. Readiness checks recompute what is left from the stored end and the
 * current clock, so time spent offline still counts down. On login every stored entry is either
 * resent to the client or, once expired, deleted, so stale items do not pile up in the compound.
 * The two formatters turn a duration into the text shown to players.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Real-time item cooldowns: a wall-clock expiry timestamp per item is stored in persistent
 * player NBT, so time spent offline still counts toward the cooldown.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public final class PlayerItemRealTimeCooldownManager {
    private static final String COOLDOWN_ENDS_TAG = "CalnotiaDropsItemCooldownEnds";

    private PlayerItemRealTimeCooldownManager() {
    }

    /**
     * Returns true when no time is left. Otherwise it sends the player the remaining time in red,
     * formatted by formatDuration, and returns false so the caller can stop the use.
     */
    public static boolean checkReadyOrWarn(ServerPlayer player, String itemId) {
        long remaining = getRemainingMillis(player, itemId);
        if (remaining <= 0L) return true;
        player.m_213846_(Component.m_237110_("message.aylelrpgdrops.item_cooldown.remaining", formatDuration(remaining)).m_130940_(ChatFormatting.RED));
        return false;
    }

    public static void startCooldown(ServerPlayer player, String itemId) {
        startCooldownFrom(player, itemId, System.currentTimeMillis());
    }

    /**
     * Starts an item's cooldown counted from {@code fromMillis} rather than from now. Nothing is
     * stored when the cooldown would already have run out, or for players in creative mode.
     */
    public static void startCooldownFrom(ServerPlayer player, String itemId, long fromMillis) {
        int seconds = JsonConfigManager.getItemCooldownSeconds(itemId);
        // A configured duration of zero or less means the item has no cooldown, so nothing is
        // stored or synced.
        if (seconds <= 0 || player.m_150110_().f_35937_) return;
        // The multiplication is done in long, so long durations do not overflow int. Example: with
        // 30 s configured and fromMillis ten seconds ago, the end is twenty seconds from now and
        // remaining is 20000, which is stored and synced. Had the start been 40 s ago, remaining
        // would be negative and nothing would be written.
        long end = fromMillis + seconds * 1000L;
        long remaining = end - System.currentTimeMillis();
        if (remaining <= 0L) return;

        // Each nested compound is put back into its parent after the end time is written, so the
        // entry ends up under the persisted tag. Starting the same item again replaces its earlier
        // end time.
        net.minecraft.nbt.CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        net.minecraft.nbt.CompoundTag ends = persisted.m_128469_(COOLDOWN_ENDS_TAG);
        ends.m_128356_(itemId, end);
        persisted.m_128365_(COOLDOWN_ENDS_TAG, ends);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        sync(player, itemId, remaining);
    }

    public static long getRemainingMillis(Player player, String itemId) {
        net.minecraft.nbt.CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        net.minecraft.nbt.CompoundTag ends = persisted.m_128469_(COOLDOWN_ENDS_TAG);
        long end = ends.m_128454_(itemId);
        // A past end time clamps to zero rather than going negative, which is the value
        // checkReadyOrWarn tests.
        return Math.max(0L, end - System.currentTimeMillis());
    }

    /**
     * Formats a duration as at most three readable units, e.g. {@code 1 h 44 min 12 s}.
     */
    public static String formatDuration(long millis) {
        // Example: 125000 ms is 125 s with no hours, so the result is 2 min 05 s. Anything under
        // one second gives 0 s, and negative input is clamped to zero.
        long totalSeconds = Math.max(0L, millis / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) return hours + " h " + String.format("%02d", minutes) + " min " + String.format("%02d", seconds) + " s";
        if (minutes > 0L) return minutes + " min " + String.format("%02d", seconds) + " s";
        return seconds + " s";
    }

    /**
     * Formats a duration given in seconds as at most two units, e.g. {@code 1 h 05 min};
     * a trailing unit that is zero is left out.
     */
    public static String formatDurationShort(long totalSeconds) {
        // Example: 3900 gives 1 h 05 min, 3600 gives 1 h and 120 gives 2 min. Seconds are never
        // shown once there is at least one hour.
        long s = Math.max(0L, totalSeconds);
        long hours = s / 3600L;
        long minutes = (s % 3600L) / 60L;
        long seconds = s % 60L;
        if (hours > 0L) return minutes > 0L ? hours + " h " + String.format("%02d", minutes) + " min" : hours + " h";
        if (minutes > 0L) return seconds > 0L ? minutes + " min " + String.format("%02d", seconds) + " s" : minutes + " min";
        return seconds + " s";
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        net.minecraft.nbt.CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (!persisted.m_128441_(COOLDOWN_ENDS_TAG)) return;
        net.minecraft.nbt.CompoundTag ends = persisted.m_128469_(COOLDOWN_ENDS_TAG);
        long now = System.currentTimeMillis();
        // The key set is copied to an array first so that expired entries can be removed inside
        // the loop. Live entries are resent with their remaining time; for example, an end 90000
        // ms after now sends 90000.
        for (String itemId : ends.m_128431_().toArray(new String[0])) {
            long remaining = ends.m_128454_(itemId) - now;
            if (remaining > 0L) sync(player, itemId, remaining);
            else ends.m_128473_(itemId);
        }
        persisted.m_128365_(COOLDOWN_ENDS_TAG, ends);
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
    }

    private static void sync(ServerPlayer player, String itemId, long remainingMillis) {
        // The packet carries the remaining duration, not the stored end time, and goes only to
        // this player.
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player), new PacketServerToClientSyncItemCooldown(itemId, remainingMillis));
    }
}
