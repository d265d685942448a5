/*
 * Runs a timed water-scale buff on the server. Using a scale from an artefact slot stores the
 * effect's source, end time, swim bonus and mining flag in the player's persistent tag. A per-tick
 * handler then keeps water breathing, underwater night vision and a swim-speed modifier in place
 * until that time passes. Those tag keys are the only shared state: every method reads them, and
 * disableWaterScaleEffect clears them all at once. A last single scale that must be consumed is
 * tagged as reserved and shrunk only when the effect ends or is toggled off. Each start and stop
 * is pushed to the client through TimerSyncPacket, which the client side of onBreakSpeed reads,
 * and the login, respawn and clone handlers carry the state across those events.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemRealTimeCooldownManager;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * All handlers are static and registered through the annotation, so the class holds no instance
 * state; everything lives in player and item tags.
 */
@Mod.EventBusSubscriber
public class EffectWaterScales {
    /**
     * Keys in the player's persistent tag; only one scale effect can be active at a time because
     * they are not indexed by source.
     */
    public static final String PLAYER_WATER_SCALE_ACTIVE = "CalnotiaWaterScaleActive";
    public static final String PLAYER_WATER_SCALE_SOURCE = "CalnotiaWaterScaleSource";
    public static final String PLAYER_WATER_SCALE_END_TIME = "CalnotiaWaterScaleEndTime";
    public static final String PLAYER_WATER_SCALE_SWIM_SPEED = "CalnotiaWaterScaleSwimSpeed";
    public static final String PLAYER_WATER_SCALE_PENDING_CONSUMPTION = "CalnotiaWaterScalePendingConsumption";
    public static final String PLAYER_WATER_SCALE_UNDERWATER_MINING = "CalnotiaWaterScaleUnderwaterMining";
    public static final String PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE = "CalnotiaWaterScaleSourceMissingSince";
    /**
     * Every key listed here is copied in onPlayerClone, so a new state key must be added here too
     * or it is lost when the player entity is replaced.
     */
    private static final String[] WATER_SCALE_STATE_KEYS = {
        PLAYER_WATER_SCALE_ACTIVE,
        PLAYER_WATER_SCALE_SOURCE,
        PLAYER_WATER_SCALE_END_TIME,
        PLAYER_WATER_SCALE_SWIM_SPEED,
        PLAYER_WATER_SCALE_PENDING_CONSUMPTION,
        PLAYER_WATER_SCALE_UNDERWATER_MINING,
        PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE
    };

    /**
     * Item-stack tag keys that mark a single scale as held back for later consumption and record
     * which source it belongs to.
     */
    public static final String SCALE_RESERVED_NBT = "CalnotiaReservedWaterScale";
    public static final String SCALE_RESERVED_SOURCE_NBT = "CalnotiaReservedWaterScaleSource";
    private static final int INVENTORY_CHECK_INTERVAL_TICKS = 5;
    /**
     * With checks every 5 ticks, this lets roughly three checks pass before a missing source scale
     * ends the effect.
     */
    private static final long MISSING_SCALE_TOLERANCE_MS = 800L;
    /**
     * A fixed UUID lets the same modifier be found and removed later, and keeps re-application
     * from stacking a second copy.
     */
    private static final UUID SWIM_SPEED_MODIFIER_UUID = UUID.fromString(
        "5cf7fd29-46b9-4d8a-a6a1-c8d97f6f1c31"
    );

    /**
     * Using the same source again either refuses (for consume-on-use items) or toggles the effect
     * off, a different source is refused, and otherwise the effect starts after cooldown and
     * config checks.
     */
    public static void activateFromArtefactSlot(ServerPlayer serverPlayer, ItemStack stack, String itemId) {
        if (isWaterScaleActive(serverPlayer)) {
            String activeSource = getActiveWaterScaleSource(serverPlayer);

            if (itemId.equals(activeSource)) {
                if (JsonConfigManager.getWaterScaleConsumeOnUse(itemId)) {
                    serverPlayer.m_5661_(Component.m_237115_("message.aylelrpgdrops.water_scales.already_active"),
                        true);
                    return;
                }

                // Must run before disableWaterScaleEffect, which removes the source and pending
                // keys that consumePendingWaterScaleItem reads.
                consumePendingWaterScaleItem(serverPlayer);
                disableWaterScaleEffect(serverPlayer);
                syncWaterScaleStateToClient(serverPlayer, false);
                serverPlayer.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.deactivated"));
                return;
            } else {
                serverPlayer.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.other_active"));
                return;
            }
        }

        // The cooldown only starts at the startCooldown call below, so a refused or misconfigured
        // use does not put the item on cooldown.
        if (!PlayerItemRealTimeCooldownManager.checkReadyOrWarn(serverPlayer, itemId)) {
            return;
        }

        int durationSeconds = JsonConfigManager.getWaterScaleDurationSeconds(itemId);
        boolean consumeOnUse = JsonConfigManager.getWaterScaleConsumeOnUse(itemId);
        double swimSpeedBonus = JsonConfigManager.getWaterScaleSwimSpeedBonus(itemId);
        boolean underwaterMiningEnabled = JsonConfigManager.isWaterScaleUnderwaterMiningEnabled(itemId);

        // A zero or negative duration would set an end time already in the past, and the next tick
        // would end the effect at once.
        if (durationSeconds <= 0) {
            serverPlayer.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.invalid_config"));
            return;
        }

        activateWaterScaleEffect(serverPlayer, itemId, durationSeconds, swimSpeedBonus,
            underwaterMiningEnabled);
        PlayerItemRealTimeCooldownManager.startCooldown(serverPlayer, itemId);

        // Nothing is consumed in creative (instant build) mode, and the pending flag is then
        // always false.
        if (consumeOnUse && !serverPlayer.m_150110_().f_35937_) {
            // Removing the last scale now would leave no source scale for
            // handleActiveSourcePresence, which would end the effect. So a stack of 3 drops to 2
            // immediately, while a stack of 1 is tagged as reserved and shrunk when the effect
            // ends.
            if (stack.m_41613_() > 1) {
                stack.m_41774_(1);
                serverPlayer.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, false);
            } else {
                markReservedScale(stack, itemId);
                serverPlayer.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, true);
            }
        } else {
            serverPlayer.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, false);
        }

        serverPlayer.getPersistentData().m_128356_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE, 0L);

        syncWaterScaleStateToClient(serverPlayer, true);
        serverPlayer.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.activated"));
    }

    private static void activateWaterScaleEffect(
        ServerPlayer player,
        String itemId,
        int durationSeconds,
        double swimSpeedBonus,
        boolean underwaterMiningEnabled
    ) {
        // The 1000L keeps the multiplication in long arithmetic. For example, 90 seconds gives an
        // end time of now + 90000 ms. Because this is wall-clock time, the effect keeps counting
        // down while the player is offline.
        long endTime = System.currentTimeMillis() + durationSeconds * 1000L;

        player.getPersistentData().m_128379_(PLAYER_WATER_SCALE_ACTIVE, true);
        player.getPersistentData().m_128359_(PLAYER_WATER_SCALE_SOURCE, itemId);
        player.getPersistentData().m_128356_(PLAYER_WATER_SCALE_END_TIME, endTime);
        player.getPersistentData().m_128347_(PLAYER_WATER_SCALE_SWIM_SPEED, swimSpeedBonus);
        player.getPersistentData().m_128379_(PLAYER_WATER_SCALE_UNDERWATER_MINING, underwaterMiningEnabled);
        player.getPersistentData().m_128356_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE, 0L);

        applySwimSpeedModifier(player, swimSpeedBonus);
    }

    /**
     * Takes one reserved scale of the active source, first from the artefact slots and then from
     * the main inventory. The pending flag is cleared in every path, including when no reserved
     * stack is found.
     */
    private static void consumePendingWaterScaleItem(ServerPlayer player) {
        if (!player.getPersistentData().m_128471_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION)) {
            return;
        }

        String sourceId = getActiveWaterScaleSource(player);

        // The predicate demands the reserved flag, the same source id and the matching item type,
        // so an unrelated reserved stack is never used.
        if (EffectArtefactSlots.shrinkFirstEquipped(player,
            stack -> isReservedScaleForSource(stack, sourceId), 1)) {
            player.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, false);
            return;
        }

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inventoryStack = player.m_150109_().m_8020_(i);
            if (isReservedScaleForSource(inventoryStack, sourceId)) {
                inventoryStack.m_41774_(1);
                player.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, false);
                return;
            }
        }

        player.getPersistentData().m_128379_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION, false);
    }

    /**
     * Sends nothing to the client; each caller follows this with
     * syncWaterScaleStateToClient(player, false).
     */
    public static void disableWaterScaleEffect(ServerPlayer player) {
        removeSwimSpeedModifier(player);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_ACTIVE);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_SOURCE);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_END_TIME);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_SWIM_SPEED);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_UNDERWATER_MINING);
        player.getPersistentData().m_128473_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE);
    }

    public static boolean isWaterScaleActive(Player player) {
        return player.getPersistentData().m_128471_(PLAYER_WATER_SCALE_ACTIVE);
    }

    public static String getActiveWaterScaleSource(Player player) {
        return player.getPersistentData().m_128461_(PLAYER_WATER_SCALE_SOURCE);
    }

    public static long getWaterScaleEndTime(Player player) {
        return player.getPersistentData().m_128454_(PLAYER_WATER_SCALE_END_TIME);
    }

    public static double getWaterScaleSwimSpeed(Player player) {
        // A missing key yields 0, which applySwimSpeedModifier treats as no bonus.
        if (!player.getPersistentData().m_128441_(PLAYER_WATER_SCALE_SWIM_SPEED)) {
            return 0.0D;
        }

        return player.getPersistentData().m_128459_(PLAYER_WATER_SCALE_SWIM_SPEED);
    }

    public static boolean isUnderwaterMiningEnabled(Player player) {
        return player.getPersistentData().m_128471_(PLAYER_WATER_SCALE_UNDERWATER_MINING);
    }

    /**
     * With no end-time key stored, the end time reads as 0 and the result is clamped to 0 rather
     * than going negative.
     */
    public static long getRemainingWaterScaleTime(Player player) {
        long endTime = getWaterScaleEndTime(player);
        return Math.max(0L, endTime - System.currentTimeMillis());
    }

    private static void markReservedScale(ItemStack stack, String sourceId) {
        // Creates the stack's tag if it has none, so the marker can always be written.
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(SCALE_RESERVED_NBT, true);
        tag.m_128359_(SCALE_RESERVED_SOURCE_NBT, sourceId);
    }

    private static boolean isReservedScaleForSource(ItemStack stack, String sourceId) {
        if (stack.m_41619_() || !stack.m_41782_()) {
            return false;
        }

        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return false;
        }

        // The item-type check means a tag naming one source on a different scale item does not
        // count as reserved for that source.
        return tag.m_128471_(SCALE_RESERVED_NBT)
            && sourceId.equals(tag.m_128461_(SCALE_RESERVED_SOURCE_NBT))
            && stackMatchesSource(stack, sourceId);
    }

    private static boolean stackMatchesSource(ItemStack stack, String sourceId) {
        Item expectedItem = getItemBySource(sourceId);
        return expectedItem != null && stack.m_150930_(expectedItem);
    }

    /**
     * Only these three ids map to items; any other id yields null, which makes both source checks
     * below fail.
     */
    private static Item getItemBySource(String sourceId) {
        return switch (sourceId) {
            case "mermaid_scale" -> ModItems.MERMAID_SCALE.get();
            case "naga_scale" -> ModItems.NAGA_SCALE.get();
            case "leviathan_scale" -> ModItems.LEVIATHAN_SCALE.get();
            default -> null;
        };
    }

    /**
     * Any stack of the expected item counts here, reserved or not. Equipped artefact slots are
     * checked before the main inventory.
     */
    private static boolean hasMatchingSourceScaleInInventory(ServerPlayer player, String sourceId) {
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

    // Removes reserved scales that no longer belong to a running, pending-consumption effect.
    private static void cleanupOrphanReservedScales(ServerPlayer player) {
        boolean waterScaleActive = isWaterScaleActive(player);
        String activeSource = getActiveWaterScaleSource(player);
        boolean pendingConsumption = player.getPersistentData().m_128471_(PLAYER_WATER_SCALE_PENDING_CONSUMPTION);

        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack inventoryStack = player.m_150109_().m_8020_(i);
            if (inventoryStack.m_41619_() || !inventoryStack.m_41782_()) {
                continue;
            }

            CompoundTag tag = inventoryStack.m_41783_();
            if (tag == null || !tag.m_128471_(SCALE_RESERVED_NBT)) {
                continue;
            }

            String reservedSource = tag.m_128461_(SCALE_RESERVED_SOURCE_NBT);
            // A reserved stack survives only while an effect of the same source is active and
            // still awaiting consumption. Otherwise one item is removed per pass, so a reserved
            // single scale left over after the effect ends disappears within 5 ticks.
            boolean isCurrentReservedScale = waterScaleActive
                && pendingConsumption
                && reservedSource.equals(activeSource)
                && stackMatchesSource(inventoryStack, reservedSource);

            if (!isCurrentReservedScale) {
                inventoryStack.m_41774_(1);
            }
        }

        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) {
            return;
        }

        boolean slotChanged = false;

        // Walks artefact slot indices 0 through 6 with the same keep-or-shrink rule as the
        // inventory loop.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            ItemStack slotStack = slots.getStack(i);
            CompoundTag tag = slotStack.m_41619_() ? null : slotStack.m_41783_();
            if (tag == null || !tag.m_128471_(SCALE_RESERVED_NBT)) {
                continue;
            }

            String reservedSource = tag.m_128461_(SCALE_RESERVED_SOURCE_NBT);
            boolean isCurrentReservedScale = waterScaleActive
                && pendingConsumption
                && reservedSource.equals(activeSource)
                && stackMatchesSource(slotStack, reservedSource);

            if (!isCurrentReservedScale) {
                slotStack.m_41774_(1);
                slotChanged = true;
            }
        }

        // Marks the slots dirty and syncs them only when a stack was shrunk, so an idle pass sends
        // no packet.
        if (slotChanged) {
            slots.markDirty();
            PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
        }
    }

    /** Source last sent as active per player, so the inactive update can name it once the state is cleared. */
    private static final java.util.Map<UUID, String> SYNCED_WATER_SCALE_SOURCES = new java.util.HashMap<>();

    /**
     * An inactive state is sent under the source last sent as active, with a zero end time and
     * mining disabled.
     */
    private static void syncWaterScaleStateToClient(ServerPlayer player, boolean active) {
        String source = active ? getActiveWaterScaleSource(player) : SYNCED_WATER_SCALE_SOURCES.getOrDefault(player.m_20148_(), "");
        if (active) SYNCED_WATER_SCALE_SOURCES.put(player.m_20148_(), source); else SYNCED_WATER_SCALE_SOURCES.remove(player.m_20148_());
        NetworkHandler.INSTANCE.send(
            PacketDistributor.PLAYER.with(() -> player),
            new TimerSyncPacket(
                active,
                source,
                active ? getWaterScaleEndTime(player) : 0L,
                active && isUnderwaterMiningEnabled(player)
            )
        );
    }

    /**
     * Ends the effect once the source scale has been missing from both slots and inventory for at
     * least 800 ms. For example, if it is first missed at t=1000, checks near 1250, 1500 and 1750
     * pass, and the check at about 2000 (elapsed 1000) disables it.
     */
    private static void handleActiveSourcePresence(ServerPlayer player, String activeSource) {
        boolean hasSourceScale = hasMatchingSourceScaleInInventory(player, activeSource);
        long now = System.currentTimeMillis();
        long missingSince = player.getPersistentData().m_128454_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE);

        if (hasSourceScale) {
            // Finding the scale again resets the timer, so brief moves between containers do not
            // end the effect.
            if (missingSince != 0L) {
                player.getPersistentData().m_128356_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE, 0L);
            }
            return;
        }

        // Zero means "not missing"; a real wall-clock timestamp is never 0, so the first miss only
        // records the time.
        if (missingSince == 0L) {
            player.getPersistentData().m_128356_(PLAYER_WATER_SCALE_SOURCE_MISSING_SINCE, now);
            return;
        }

        if (now - missingSince >= MISSING_SCALE_TOLERANCE_MS) {
            disableWaterScaleEffect(player);
            syncWaterScaleStateToClient(player, false);
            player.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.expired"));
        }
    }

    private static void applySwimSpeedModifier(ServerPlayer player, double swimSpeedBonus) {
        // If the player has no swim-speed attribute, the bonus is skipped silently.
        AttributeInstance swimSpeedAttribute = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (swimSpeedAttribute == null) {
            return;
        }

        // The modifier is removed before it is added, because the attribute rejects a second
        // modifier with the same UUID.
        removeSwimSpeedModifier(player);

        // MULTIPLY_TOTAL scales the final value by 1 + bonus; a bonus of 0.5 turns a swim speed of
        // 1.0 into 1.5. A bonus of 0 or less adds nothing.
        if (swimSpeedBonus > 0.0D) {
            swimSpeedAttribute.m_22118_(new AttributeModifier(
                SWIM_SPEED_MODIFIER_UUID,
                "Calnotia water scales swim speed bonus",
                swimSpeedBonus,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static void removeSwimSpeedModifier(ServerPlayer player) {
        AttributeInstance swimSpeedAttribute = player.m_21051_(ForgeMod.SWIM_SPEED.get());
        if (swimSpeedAttribute == null) {
            return;
        }

        AttributeModifier existingModifier = swimSpeedAttribute.m_22111_(SWIM_SPEED_MODIFIER_UUID);
        if (existingModifier != null) {
            swimSpeedAttribute.m_22130_(existingModifier);
        }
    }

    private static void handleUnderwaterNightVision(ServerPlayer player) {
        // Night vision is granted only while the player's eyes are in water.
        if (!player.m_204029_(FluidTags.f_13131_)) {
            return;
        }

        MobEffectInstance currentNightVision = player.m_21124_(MobEffects.f_19611_);
        // The effect is refreshed to 220 ticks only when it is missing or down to 40 ticks, so it
        // is re-added about every 180 ticks rather than every tick.
        if (currentNightVision == null || currentNightVision.m_19557_() <= 40) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0, false, false, true));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the logic executes once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player instanceof ServerPlayer serverPlayer) {
            // True on every fifth tick, which is four checks per second at 20 ticks per second.
            boolean shouldRunInventoryChecks = serverPlayer.f_19797_ % INVENTORY_CHECK_INTERVAL_TICKS == 0;

            if (shouldRunInventoryChecks) {
                // Runs even when no effect is active, so stale reserved stacks are cleaned up
                // after an effect ends.
                cleanupOrphanReservedScales(serverPlayer);
            }

            if (!isWaterScaleActive(serverPlayer)) {
                return;
            }

            long remainingTime = getRemainingWaterScaleTime(serverPlayer);
            if (remainingTime <= 0L) {
                // Consumption runs before disabling so the source and pending keys are still
                // present when it reads them.
                consumePendingWaterScaleItem(serverPlayer);
                disableWaterScaleEffect(serverPlayer);
                syncWaterScaleStateToClient(serverPlayer, false);
                serverPlayer.m_213846_(Component.m_237115_("message.aylelrpgdrops.water_scales.expired"));
                return;
            }

            if (shouldRunInventoryChecks) {
                String activeSource = getActiveWaterScaleSource(serverPlayer);

                handleActiveSourcePresence(serverPlayer, activeSource);
                // handleActiveSourcePresence may have ended the effect, and returning here keeps
                // the buffs below from being re-applied afterwards.
                if (!isWaterScaleActive(serverPlayer)) {
                    return;
                }
            }

            MobEffectInstance currentWaterBreathing = serverPlayer.m_21124_(MobEffects.f_19608_);
            if (currentWaterBreathing == null || currentWaterBreathing.m_19557_() <= 40) {
                serverPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 220, 0, false, false, true));
            }

            handleUnderwaterNightVision(serverPlayer);

            // Re-applies the stored bonus whenever the modifier is absent, for example on a new
            // player entity whose tag keys were copied by onPlayerClone.
            AttributeInstance swimSpeedAttribute = serverPlayer.m_21051_(ForgeMod.SWIM_SPEED.get());
            if (swimSpeedAttribute != null &&
                swimSpeedAttribute.m_22111_(SWIM_SPEED_MODIFIER_UUID) == null) {
                applySwimSpeedModifier(serverPlayer, getWaterScaleSwimSpeed(serverPlayer));
            }
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        boolean active;
        boolean underwaterMiningEnabled;
        // On the client, the persistent tag is not consulted. Any of the three sources counts as
        // active, using the state received through TimerSyncPacket, while the server reads its own
        // tag.
        if (player.m_9236_().f_46443_) {
            boolean mermaidActive = TimerSyncPacket.isClientEffectActive("mermaid_scale");
            boolean nagaActive = TimerSyncPacket.isClientEffectActive("naga_scale");
            boolean leviathanActive = TimerSyncPacket.isClientEffectActive("leviathan_scale");
            active = mermaidActive || nagaActive || leviathanActive;
            underwaterMiningEnabled =
                TimerSyncPacket.isClientUnderwaterMiningEnabled("mermaid_scale")
                    || TimerSyncPacket.isClientUnderwaterMiningEnabled("naga_scale")
                    || TimerSyncPacket.isClientUnderwaterMiningEnabled("leviathan_scale");
        } else {
            active = isWaterScaleActive(player);
            underwaterMiningEnabled = isUnderwaterMiningEnabled(player);
        }

        if (!active || !underwaterMiningEnabled) {
            return;
        }

        // The bonus applies only while the player's eyes are in water.
        if (!player.m_204029_(FluidTags.f_13131_)) {
            return;
        }

        float speed = event.getOriginalSpeed();

        // Each factor cancels one fivefold slowdown that the game applies underwater: one without
        // the enchantment checked here, and one when not on the ground. For example, an original
        // speed of 2.0 becomes 50.0 for an unenchanted swimmer off the ground, or 10.0 if only one
        // condition holds.
        if (EnchantmentHelper.m_44836_(Enchantments.f_44971_, player) <= 0) {
            speed *= 5.0F;
        }
        if (!player.m_20096_()) {
            speed *= 5.0F;
        }

        event.setNewSpeed(speed);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Resends the active state after login so the client-side copy read by onBreakSpeed
        // matches the stored end time and mining flag.
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            if (isWaterScaleActive(serverPlayer)) {
                syncWaterScaleStateToClient(serverPlayer, true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        CompoundTag oldData = event.getOriginal().getPersistentData();
        // Nothing is copied unless an effect was active, so inactive players get no leftover keys.
        if (!oldData.m_128471_(PLAYER_WATER_SCALE_ACTIVE)) {
            return;
        }

        CompoundTag newData = event.getEntity().getPersistentData();
        for (String key : WATER_SCALE_STATE_KEYS) {
            Tag value = oldData.m_128423_(key);
            if (value != null) {
                // Each value is copied, so the old and new entities never share the same tag
                // objects.
                newData.m_128365_(key, value.m_6426_());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            // After respawn, the state copied by onPlayerClone is resent so the client shows the
            // running effect again.
            if (isWaterScaleActive(serverPlayer)) {
                syncWaterScaleStateToClient(serverPlayer, true);
            }
        }
    }

}
