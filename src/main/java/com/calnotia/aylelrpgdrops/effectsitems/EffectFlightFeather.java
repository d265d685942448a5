/*
 * Grants timed free flight when a feather is used from an artefact slot, and keeps each flight's
 * state in the player's persistent data under the PLAYER_FLIGHT_* keys, mirroring it to the client
 * through TimerSyncPacket. activateFromArtefactSlot either toggles an active flight off, refuses
 * the use, or starts a new flight with a wall-clock deadline, a speed and a cooldown. On a new
 * flight it either shrinks the used stack or tags a last single feather as reserved so it can be
 * consumed later. The per-tick handler enforces the deadline, forbidden dimensions and the
 * presence of the source feather, and removes reserved feathers that no longer belong to a pending
 * consumption. Where a pending consumption must be settled, consumePendingFlightItem runs before
 * disableTemporaryFlight, because clearing the state removes the source and pending flag it needs.
 * The clone, login and respawn handlers carry the state over and resend it.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Shared flight logic for the flight feathers.
 *
 * Behaviour:
 *   - Using the item from an artefact slot toggles temporary free flight.
 *   - If consumeOnUse is true, one item from the activation stack is consumed.
 */
@Mod.EventBusSubscriber
public class EffectFlightFeather {

    /**
     * Keys in the player's persistent data; PLAYER_FLIGHT_ACTIVE is the flag every query and
     * handler checks first, and the other keys only mean something while it is true.
     */
    public static final String PLAYER_FLIGHT_ACTIVE = "CalnotiaFlightActive";
    public static final String PLAYER_FLIGHT_SOURCE  = "CalnotiaFlightSource";
    public static final String PLAYER_FLIGHT_END_TIME = "CalnotiaFlightEndTime";
    public static final String PLAYER_FLIGHT_MAX_SPEED = "CalnotiaFlightMaxSpeed";
    public static final String PLAYER_FLIGHT_PENDING_CONSUMPTION = "CalnotiaFlightPendingConsumption";
    /**
     * Wall-clock milliseconds at which the source feather was first found missing; 0 means it is
     * present or has not been checked yet.
     */
    public static final String PLAYER_FLIGHT_SOURCE_MISSING_SINCE = "CalnotiaFlightSourceMissingSince";
    /**
     * Every flight key, which onPlayerClone uses to copy the whole state; a new flight key must be
     * added here or it is lost on clone.
     */
    private static final String[] FLIGHT_STATE_KEYS = {
            PLAYER_FLIGHT_ACTIVE, PLAYER_FLIGHT_SOURCE, PLAYER_FLIGHT_END_TIME,
            PLAYER_FLIGHT_MAX_SPEED, PLAYER_FLIGHT_PENDING_CONSUMPTION, PLAYER_FLIGHT_SOURCE_MISSING_SINCE
    };
    /**
     * Tag keys written onto a single remaining feather stack whose consumption is deferred until
     * the flight ends; the source key ties the tag to one feather id.
     */
    public static final String FEATHER_RESERVED_NBT = "CalnotiaReservedFlightFeather";
    public static final String FEATHER_RESERVED_SOURCE_NBT = "CalnotiaReservedFlightSource";
    /**
     * With a value of 5, the inventory-dependent checks run on ticks 0, 5, 10 and so on of the
     * player's tick counter rather than on every tick.
     */
    private static final int INVENTORY_CHECK_INTERVAL_TICKS = 5;
    /**
     * Grace period before a missing source feather ends the flight, so a feather that is absent
     * only briefly does not cancel it.
     */
    private static final long MISSING_FEATHER_TOLERANCE_MS = 800L;
    /**
     * Evaluated once when the class loads; the null check on the mod list comes before isLoaded is
     * called.
     */
    private static final boolean LEVELING_LOADED = net.minecraftforge.fml.ModList.get() != null
        && net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling");

    // =========================================================================
    // ACTIVATION
    // =========================================================================

    private static boolean isFlightForbiddenHere(ServerPlayer player) {
        // The && short-circuit keeps the compat call from running at all when the leveling mod is
        // absent, and in that case flight is never forbidden.
        return LEVELING_LOADED && LevelingArtefactCompat.isFlightForbiddenIn(player.m_9236_());
    }

    public static void activateFromArtefactSlot(ServerPlayer serverPlayer, ItemStack stack, String itemId) {
        // While a flight is running, using a feather never starts a second one: the same source
        // may toggle the flight off, and any other source is refused.
        if (isFlightActive(serverPlayer)) {
            String activeSource = getActiveFlightSource(serverPlayer);
            if (itemId.equals(activeSource)) {
                // A consumable feather cannot end its flight early; using it again only reports
                // that flight is already active.
                if (JsonConfigManager.getConsumeOnUse(itemId)) {
                    serverPlayer.m_5661_(
                            Component.m_237115_("message.aylelrpgdrops.flight_feather.already_active")
                                    .m_130940_(ChatFormatting.GOLD), true);
                    return;
                }

                // Order matters: the reserved feather must be consumed while the source and
                // pending flag still exist, because disableTemporaryFlight removes both.
                consumePendingFlightItem(serverPlayer);
                disableTemporaryFlight(serverPlayer, true);
                syncFlightStateToClient(serverPlayer, false);
                serverPlayer.m_213846_(
                        Component.m_237115_("message.aylelrpgdrops.flight_feather.deactivated")
                                .m_130940_(ChatFormatting.GOLD));
                return;
            }

            serverPlayer.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.other_active")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        // The checks run in the order forbidden dimension, cooldown, configured duration, so a
        // refused use starts no cooldown and consumes nothing.
        if (isFlightForbiddenHere(serverPlayer)) {
            serverPlayer.m_5661_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.forbidden_dimension")
                            .m_130940_(ChatFormatting.RED), true);
            return;
        }

        if (!PlayerItemRealTimeCooldownManager.checkReadyOrWarn(serverPlayer, itemId)) return;

        int flightDurationSeconds = JsonConfigManager.getFlightDurationSeconds(itemId);
        boolean consumeOnUse      = JsonConfigManager.getConsumeOnUse(itemId);
        double maxFlightSpeed     = JsonConfigManager.getMaxFlightSpeed(itemId);

        // A zero or negative duration would give an end time at or before now and end the flight
        // on the next tick, so it is rejected before any state is written.
        if (flightDurationSeconds <= 0) {
            serverPlayer.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.invalid_config")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        activateTemporaryFlight(serverPlayer, itemId, flightDurationSeconds, maxFlightSpeed);
        PlayerItemRealTimeCooldownManager.startCooldown(serverPlayer, itemId);

        // Consumption is skipped while the abilities flag f_35937_ is set. A stack of several
        // items loses one at once. A last single item is instead tagged as reserved and kept,
        // because consuming it now would leave no source feather, and handleActiveSourcePresence
        // would then end the flight after the tolerance.
        if (consumeOnUse && !serverPlayer.m_150110_().f_35937_) {
            if (stack.m_41613_() > 1) {
                stack.m_41774_(1);
                serverPlayer.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, false);
            } else {
                markReservedFeather(stack, itemId);
                serverPlayer.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, true);
            }
        } else {
            // Non-consuming use, so nothing is left to consume when the flight ends.
            serverPlayer.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, false);
        }

        serverPlayer.getPersistentData().m_128356_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE, 0L);

        // The client is told only after all server state is written, so the packet carries the new
        // source and end time.
        syncFlightStateToClient(serverPlayer, true);

        serverPlayer.m_213846_(
                Component.m_237115_("message.aylelrpgdrops.flight_feather.activated")
                        .m_130940_(ChatFormatting.AQUA));
    }

    /**
     * Activates temporary flight for the given player.
     *
     * @param player           the server player to grant flight to
     * @param itemRegistryPath the item registry path (e.g. "angel_feather")
     * @param durationSeconds  how long the flight should last in seconds
     * @param maxFlightSpeed   the flying speed to apply
     */
    private static void activateTemporaryFlight(
            ServerPlayer player,
            String itemRegistryPath,
            int durationSeconds,
            double maxFlightSpeed) {
        // Deadline in wall-clock milliseconds; for example, 30 seconds gives now + 30000. The long
        // cast happens before the multiplication, so large durations do not overflow int
        // arithmetic.
        long endTime = System.currentTimeMillis() + ((long) durationSeconds * 1000L);

        // These writes form the state every other method reads; the missing-since timestamp is
        // reset so a stale value from an earlier flight cannot trigger an immediate shutdown.
        player.getPersistentData().m_128379_(PLAYER_FLIGHT_ACTIVE, true);
        player.getPersistentData().m_128359_(PLAYER_FLIGHT_SOURCE, itemRegistryPath);
        player.getPersistentData().m_128356_(PLAYER_FLIGHT_END_TIME, endTime);
        player.getPersistentData().m_128347_(PLAYER_FLIGHT_MAX_SPEED, maxFlightSpeed);
        player.getPersistentData().m_128356_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE, 0L);

        player.m_150110_().f_35936_ = true;
        player.m_150110_().m_35943_((float) maxFlightSpeed);
        player.m_6885_();
    }

    /**
     * Settles a deferred consumption by removing one item from the first reserved stack for the
     * active source, searching the equipped artefact slots before the main inventory.
     */
    private static void consumePendingFlightItem(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(PLAYER_FLIGHT_PENDING_CONSUMPTION)) return;

        String sourceId = getActiveFlightSource(player);
        if (EffectArtefactSlots.shrinkFirstEquipped(player, (stack) -> isReservedFeatherForSource(stack, sourceId), 1)) {
            player.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, false);
            return;
        }

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inventoryStack = player.m_150109_().m_8020_(i);
            if (isReservedFeatherForSource(inventoryStack, sourceId)) {
                inventoryStack.m_41774_(1);
                player.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, false);
                return;
            }
        }

        // If no reserved stack is found anywhere, the flag is still cleared, so the search is not
        // repeated on a later call.
        player.getPersistentData().m_128379_(PLAYER_FLIGHT_PENDING_CONSUMPTION, false);
    }

    // =========================================================================
    // DEACTIVATION
    // =========================================================================

    /**
     * Ends the temporary flight for the given player and clears all flight state.
     *
     * @param player          the player to strip of temporary flight
     * @param forceStopFlying if true, the player is forced to land immediately
     */
    public static void disableTemporaryFlight(ServerPlayer player, boolean forceStopFlying) {
        // Abilities are only touched when both m_7500_ and m_5833_ are false; the stored flight
        // state below is cleared in every case.
        if (!player.m_7500_() && !player.m_5833_()) {
            player.m_150110_().f_35936_ = false;
            // Without forceStopFlying, the permission is removed but f_35935_ is left unchanged.
            if (forceStopFlying) {
                player.m_150110_().f_35935_ = false;
            }

            // 0.05 is the same fallback speed that getFlightMaxSpeed returns when no speed is
            // stored.
            player.m_150110_().m_35943_(0.05F);
            player.m_6885_();
        }

        // Removing PLAYER_FLIGHT_ACTIVE makes isFlightActive false, which stops the tick handler's
        // flight branch from the next tick onward.
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_ACTIVE);
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_SOURCE);
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_END_TIME);
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_MAX_SPEED);
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_PENDING_CONSUMPTION);
        player.getPersistentData().m_128473_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE);
    }

    // =========================================================================
    // QUERIES
    // =========================================================================

    public static boolean isFlightActive(Player player) {
        return player.getPersistentData().m_128471_(PLAYER_FLIGHT_ACTIVE);
    }

    public static String getActiveFlightSource(Player player) {
        return player.getPersistentData().m_128461_(PLAYER_FLIGHT_SOURCE);
    }

    public static long getFlightEndTime(Player player) {
        return player.getPersistentData().m_128454_(PLAYER_FLIGHT_END_TIME);
    }

    /**
     * Falls back to 0.05 when no speed is stored, for example after disableTemporaryFlight has
     * removed the key.
     */
    public static double getFlightMaxSpeed(Player player) {
        if (!player.getPersistentData().m_128441_(PLAYER_FLIGHT_MAX_SPEED)) {
            return 0.05D;
        }

        return player.getPersistentData().m_128459_(PLAYER_FLIGHT_MAX_SPEED);
    }

    /** Returns the number of milliseconds remaining on the active flight, or 0 if expired. */
    public static long getRemainingFlightTime(Player player) {
        // Example: an end time of 50000 and a current time of 47500 give 2500. Once the end time
        // has passed, the result stays at 0 instead of going negative, and the tick handler treats
        // 0 as expired.
        long endTime = getFlightEndTime(player);
        return Math.max(0L, endTime - System.currentTimeMillis());
    }

    /**
     * Writes the reserved flag and the source id onto this exact stack's tag, so it can be found
     * again when the flight ends.
     */
    private static void markReservedFeather(ItemStack stack, String sourceId) {
        net.minecraft.nbt.CompoundTag tag = stack.m_41784_();
        tag.m_128379_(FEATHER_RESERVED_NBT, true);
        tag.m_128359_(FEATHER_RESERVED_SOURCE_NBT, sourceId);
    }

    /**
     * A stack counts only if it is non-empty, carries the reserved flag with the same source id,
     * and is the item that source maps to, so a tag found on a different item does not match.
     */
    private static boolean isReservedFeatherForSource(ItemStack stack, String sourceId) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return false;
        }

        net.minecraft.nbt.CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return false;
        }

        return tag.m_128471_(FEATHER_RESERVED_NBT)
                && sourceId.equals(tag.m_128461_(FEATHER_RESERVED_SOURCE_NBT))
            && stackMatchesSource(stack, sourceId);
    }

        /**
         * An unknown source maps to null, so it never matches any stack.
         */
        private static boolean stackMatchesSource(ItemStack stack, String sourceId) {
        Item expectedItem = getItemBySource(sourceId);
        return expectedItem != null && stack.m_150930_(expectedItem);
    }

        /**
         * Only these three ids map to items; any other source yields null, which makes both the
         * reserved-feather match and the presence check fail.
         */
        private static Item getItemBySource(String sourceId) {
        return switch (sourceId) {
            case "angel_feather" -> ModItems.ANGEL_FEATHER.get();
            case "seraphin_feather" -> ModItems.SERAPHIN_FEATHER.get();
            case "michael_feather" -> ModItems.MICHAEL_FEATHER.get();
            default -> null;
        };
    }

        /**
         * Any stack of the expected item counts here, reserved or not, so an ordinary second
         * feather of the same kind keeps a flight alive.
         */
        private static boolean hasMatchingSourceFeatherInInventory(ServerPlayer player, String sourceId) {
        Item expectedItem = getItemBySource(sourceId);
        if (expectedItem == null) {
            return false;
        }

        if (EffectArtefactSlots.hasEquipped(player, expectedItem)) {
            return true;
        }

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inventoryStack = player.m_150109_().m_8020_(i);
            if (inventoryStack.m_150930_(expectedItem)) {
                return true;
            }
        }

        return false;
        }

    /**
     * Runs every fifth tick. It removes one item from each reserved-tagged stack in the main
     * inventory and the artefact slots, unless that stack is the feather still held for the
     * current pending consumption. A reserved stack that is still present once no consumption is
     * pending is therefore shrunk.
     */
    private static void cleanupOrphanReservedFeathers(ServerPlayer player) {
        boolean flightActive = isFlightActive(player);
        String activeSource = getActiveFlightSource(player);
        boolean pendingConsumption = player.getPersistentData().m_128471_(PLAYER_FLIGHT_PENDING_CONSUMPTION);

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inventoryStack = player.m_150109_().m_8020_(i);
            if (inventoryStack.m_41619_() || !inventoryStack.m_41782_()) {
                continue;
            }

            net.minecraft.nbt.CompoundTag tag = inventoryStack.m_41783_();
            if (tag == null || !tag.m_128471_(FEATHER_RESERVED_NBT)) {
                continue;
            }

            String reservedSource = tag.m_128461_(FEATHER_RESERVED_SOURCE_NBT);
            // All four conditions must hold; a reserved stack from a different source, or any
            // reserved stack while flight is off or nothing is pending, is treated as an orphan.
            boolean isCurrentReservedFeather = flightActive
                    && pendingConsumption
                    && reservedSource.equals(activeSource)
                    && stackMatchesSource(inventoryStack, reservedSource);
            if (!isCurrentReservedFeather) {
                inventoryStack.m_41774_(1);
            }
        }

        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) {
            return;
        }

        boolean slotChanged = false;
        // Scans slot indices 0 to 6 of the artefact slots capability.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            ItemStack slotStack = slots.getStack(i);
            // Empty stacks are treated as untagged and skipped.
            net.minecraft.nbt.CompoundTag tag = slotStack.m_41619_() ? null : slotStack.m_41783_();
            if (tag == null || !tag.m_128471_(FEATHER_RESERVED_NBT)) {
                continue;
            }

            String reservedSource = tag.m_128461_(FEATHER_RESERVED_SOURCE_NBT);
            boolean isCurrentReservedFeather = flightActive
                    && pendingConsumption
                    && reservedSource.equals(activeSource)
                    && stackMatchesSource(slotStack, reservedSource);
            if (!isCurrentReservedFeather) {
                slotStack.m_41774_(1);
                slotChanged = true;
            }
        }

        // Slot changes are marked and pushed to the client only when something shrank, which
        // avoids a sync every fifth tick.
        if (slotChanged) {
            slots.markDirty();
            PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
        }
    }

    /** Source last sent as active per player, so the inactive update can name it once the state is cleared. */
    private static final java.util.Map<java.util.UUID, String> SYNCED_FLIGHT_SOURCES = new java.util.HashMap<>();

    /**
     * An inactive update sends the source last sent as active and an end time of 0 instead of
     * reading the state, which has normally just been cleared.
     */
    private static void syncFlightStateToClient(ServerPlayer player, boolean active) {
        String source = active ? getActiveFlightSource(player) : SYNCED_FLIGHT_SOURCES.getOrDefault(player.m_20148_(), "");
        if (active) SYNCED_FLIGHT_SOURCES.put(player.m_20148_(), source); else SYNCED_FLIGHT_SOURCES.remove(player.m_20148_());
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
            new TimerSyncPacket(
                active,
                source,
                active ? getFlightEndTime(player) : 0L,
                false
            ));
    }

    /**
     * Tracks how long the source feather has been absent: presence resets the timestamp to 0, the
     * first absence records now, and the flight ends once the absence reaches the tolerance.
     * Example: first found missing at 1000, a check at 1700 keeps the flight, and a check at 1850
     * (850 ms) ends it.
     */
    private static void handleActiveSourcePresence(ServerPlayer player, String activeSource) {
        boolean hasSourceFeather = hasMatchingSourceFeatherInInventory(player, activeSource);
        long now = System.currentTimeMillis();
        long missingSince = player.getPersistentData().m_128454_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE);

        if (hasSourceFeather) {
            if (missingSince != 0L) {
                player.getPersistentData().m_128356_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE, 0L);
            }
            return;
        }

        if (missingSince == 0L) {
            player.getPersistentData().m_128356_(PLAYER_FLIGHT_SOURCE_MISSING_SINCE, now);
            return;
        }

        if (now - missingSince >= MISSING_FEATHER_TOLERANCE_MS) {
            // Unlike expiry, this path does not call consumePendingFlightItem; if a reserved
            // feather returns to the player later, cleanupOrphanReservedFeathers shrinks it
            // because no consumption is pending anymore.
            disableTemporaryFlight(player, true);
            syncFlightStateToClient(player, false);
            player.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.expired")
                            .m_130940_(ChatFormatting.RED));
        }
    }

    // =========================================================================
    // FORGE EVENTS
    // =========================================================================

    /**
     * Server-side tick handler that checks for expired flight on every player tick.
     * If the flight timer has expired, this disables flight and notifies the player.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per player tick, only in the END phase and only for server players, so every
        // state change happens on the server.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer serverPlayer)) return;

        // Example: tick counts 10 and 15 run the inventory checks, while 11 to 14 do not.
        boolean shouldRunInventoryChecks = serverPlayer.f_19797_ % INVENTORY_CHECK_INTERVAL_TICKS == 0;
        if (shouldRunInventoryChecks) {
            // Cleanup runs before the active check, so leftover reserved feathers are removed even
            // when no flight is running.
            cleanupOrphanReservedFeathers(serverPlayer);
        }

        if (!isFlightActive(serverPlayer)) return;

        // The dimension rule is only checked again on inventory-check ticks, so after the player
        // enters a forbidden place, flight can continue for up to four more ticks.
        if (shouldRunInventoryChecks && isFlightForbiddenHere(serverPlayer)) {
            consumePendingFlightItem(serverPlayer);
            disableTemporaryFlight(serverPlayer, true);
            syncFlightStateToClient(serverPlayer, false);
            // f_19789_ is reset to zero alongside the forced landing here, which the expiry branch
            // does not do.
            serverPlayer.f_19789_ = 0.0F;
            serverPlayer.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.forbidden_dimension")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        long remainingTime = getRemainingFlightTime(serverPlayer);
        if (remainingTime <= 0L) {
            // Expiry settles a deferred consumption first, so a single reserved feather is used up
            // only when its flight ends.
            consumePendingFlightItem(serverPlayer);
            disableTemporaryFlight(serverPlayer, true);
            syncFlightStateToClient(serverPlayer, false);
            serverPlayer.m_213846_(
                    Component.m_237115_("message.aylelrpgdrops.flight_feather.expired")
                            .m_130940_(ChatFormatting.RED));
            return;
        }

        if (shouldRunInventoryChecks) {
            String activeSource = getActiveFlightSource(serverPlayer);
            handleActiveSourcePresence(serverPlayer, activeSource);

            // handleActiveSourcePresence may have ended the flight; returning here keeps the lines
            // below from granting it again.
            if (!isFlightActive(serverPlayer)) {
                return;
            }
        }

        // Keep flying allowed while the timer still has time left.
        serverPlayer.m_150110_().f_35936_ = true;

        // The stored speed is applied again only when it differs, which restores it if the flight
        // speed was changed during the flight.
        float maxSpeed = (float) getFlightMaxSpeed(serverPlayer);
        if (serverPlayer.m_150110_().m_35942_() != maxSpeed) {
            serverPlayer.m_150110_().m_35943_(maxSpeed);
        }

        serverPlayer.m_6885_();
    }

    /**
     * Restores the active flight state to the client when a player logs in.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only an active flight is resent; a client with no flight is not sent a clearing packet
        // on login.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && isFlightActive(serverPlayer)) {
            syncFlightStateToClient(serverPlayer, true);
        }
    }

    /**
     * Copies active flight state from the original player to the cloned player.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        net.minecraft.nbt.CompoundTag oldData = event.getOriginal().getPersistentData();
        // State is copied only when a flight was active, so the clone of a player who was not
        // flying gets no flight keys.
        if (!oldData.m_128471_(PLAYER_FLIGHT_ACTIVE)) return;

        net.minecraft.nbt.CompoundTag newData = event.getEntity().getPersistentData();
        for (String key : FLIGHT_STATE_KEYS) {
            net.minecraft.nbt.Tag tag = oldData.m_128423_(key);
            // Each key present on the old player is written into the new data; absent keys are
            // skipped rather than written empty.
            if (tag != null) newData.m_128365_(key, tag.m_6426_());
        }
    }

    /**
     * Resends the flight state to the client on respawn.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Respawn resends the state that onPlayerClone copied; the flight permission and speed are
        // applied again by onPlayerTick on the following ticks.
        if (event.getEntity() instanceof ServerPlayer serverPlayer && isFlightActive(serverPlayer)) {
            syncFlightStateToClient(serverPlayer, true);
        }
    }
}
