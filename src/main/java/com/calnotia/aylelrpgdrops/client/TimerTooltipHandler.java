/*
 * Adds countdown lines to item tooltips on the client, and clears client-cached sync data when the
 * player logs out. For every tooltip event, onItemTooltip runs each listed mod item through
 * addEffectTimerTooltip. That method reads the remaining effect time from TimerSyncPacket and the
 * remaining cooldown from PacketServerToClientSyncItemCooldown, both keyed by the same source id
 * string. Durations are rendered by PlayerItemRealTimeCooldownManager.formatDuration. The logout
 * handler empties the static client caches of three packet classes, so values from one session are
 * not carried into the next.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side handler that adds effect and cooldown timers to feather, scale and boots
 * tooltips, and resets all client-side cached data on logout.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops", value = Dist.CLIENT)
public class TimerTooltipHandler {

    // ========== Tooltip Timer Info ==========
    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();

        // Returns early when there is no player or when m_41619_ reports true for the stack, so
        // none of the checks below run in that case.
        if (player == null || stack.m_41619_()) return;

        // Each call returns at once unless the stack matches that supplier's item, so only the
        // matching entry adds lines. The string is the lookup key for both caches and has to equal
        // the id the server syncs under.
        addEffectTimerTooltip(event, stack, ModItems.ANGEL_FEATHER,    "angel_feather");
        addEffectTimerTooltip(event, stack, ModItems.SERAPHIN_FEATHER, "seraphin_feather");
        addEffectTimerTooltip(event, stack, ModItems.MICHAEL_FEATHER,  "michael_feather");
        addEffectTimerTooltip(event, stack, ModItems.MERMAID_SCALE,    "mermaid_scale");
        addEffectTimerTooltip(event, stack, ModItems.NAGA_SCALE,       "naga_scale");
        addEffectTimerTooltip(event, stack, ModItems.LEVIATHAN_SCALE,  "leviathan_scale");
        addEffectTimerTooltip(event, stack, ModItems.TIDE_BOOTS,       "tide_boots");
        addEffectTimerTooltip(event, stack, ModItems.EMBER_BOOTS,      "ember_boots");
        addEffectTimerTooltip(event, stack, ModItems.ROCK_BOOTS,       "rock_boots");
        addEffectTimerTooltip(event, stack, ModItems.SPEED_BOOTS,      "speed_boots");
        addEffectTimerTooltip(event, stack, ModItems.SNOW_BOOTS,       "snow_boots");

        // Independent of the timer lookups: a matching stack always gets two fixed lines, the
        // artefact key tagged GOLD and then the kept key tagged GRAY.
        if (stack.m_150930_(Items.f_42741_)) {
            event.getToolTip().add(
                Component.m_237115_("tooltip.aylelrpgdrops.elytra.artefact")
                    .m_130940_(ChatFormatting.GOLD));
            event.getToolTip().add(
                Component.m_237115_("tooltip.aylelrpgdrops.elytra.kept")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void addEffectTimerTooltip(ItemTooltipEvent event, ItemStack stack,
            Supplier<? extends Item> itemSupplier, String sourceId) {
        if (!stack.m_150930_(itemSupplier.get())) return;

        // Remaining effect time is read only when isClientEffectActive reports true. Otherwise it
        // is treated as 0, so an inactive effect never shows a time.
        long effectTime   = TimerSyncPacket.isClientEffectActive(sourceId)
                ? TimerSyncPacket.getClientRemainingEffectTime(sourceId) : 0L;
        long cooldownTime = PacketServerToClientSyncItemCooldown.getClientRemainingMillis(sourceId);

        // Nothing is added, not even the separator, when both values are zero or negative. For
        // example, effect 0 and cooldown 12000 ms skips the effect line but still adds the
        // separator and the cooldown line.
        if (effectTime <= 0 && cooldownTime <= 0) return;

        // Added once, before whichever timer lines follow, so it sits between the existing tooltip
        // text and the timers.
        event.getToolTip().add(Component.m_237119_());

        // Both lines can appear together: the effect line comes first, tagged AQUA, and the
        // cooldown line second, tagged GOLD.
        if (effectTime > 0) {
            event.getToolTip().add(
                Component.m_237110_("tooltip.aylelrpgdrops.remaining_time", formatTime(effectTime))
                    .m_130940_(ChatFormatting.AQUA));
        }
        if (cooldownTime > 0) {
            event.getToolTip().add(
                Component.m_237110_("tooltip.aylelrpgdrops.cooldown_remaining", formatTime(cooldownTime))
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    // ========== Client Logout — reset all client-side cached data ==========

    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs on LoggingOut so the next session starts with empty caches instead of timers and
        // slot or boots state from the previous server.
        PacketServerToClientSyncItemCooldown.clearClientCooldowns();  // clears all item cooldown timers
        PacketServerToClientSyncArtefactSlots.clearClientSnapshot();  // clears cached artefact slot snapshot
        PacketServerToClientBootsState.clearClient();                 // clears client boots state
        TimerSyncPacket.clearAllClientEffectData();                   // clears client effect timers
    }

    // ========== Time Formatting ==========

    private static String formatTime(long millis) {
        // Input is in milliseconds. Delegating keeps tooltip durations in the same format as other
        // callers of formatDuration.
        return PlayerItemRealTimeCooldownManager.formatDuration(millis);
    }
}
