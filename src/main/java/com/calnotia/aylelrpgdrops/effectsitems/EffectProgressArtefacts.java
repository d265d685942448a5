/*
 * Implements two timed XP-bonus consumables, two pet XP-share artefacts and a periodic gear repair
 * for players wearing Brann's hammer. Potion timers are absolute wall-clock end times stored under
 * the player's "PlayerPersisted" compound, so they keep running while the player is offline. The
 * visible mob effects only mirror those timers: they are rebuilt on login and respawn, and any other
 * removal is cancelled while a timer is still running. The hammer schedule lives in a UUID-keyed
 * map that refresh fills. The server tick handler drains it every 100 ticks, and logout or an
 * unequipped hammer removes the entry.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Progression artefacts: wisdom elixir, gleaner candy, pet XP share bonuses, Brann's hammer. */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public final class EffectProgressArtefacts {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "aylelrpgdrops");

    public static final RegistryObject<MobEffect> WISDOM = MOB_EFFECTS.register("wisdom",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0xE8B83A) {});
    public static final RegistryObject<MobEffect> GLEANER = MOB_EFFECTS.register("gleaner",
            () -> new MobEffect(MobEffectCategory.BENEFICIAL, 0x4FD1C5) {});

    private static final String TAG_WISDOM_END = "CalnotiaDropsWisdomEnd";
    private static final String TAG_GLEANER_END = "CalnotiaDropsGleanerEnd";

    /**
     * Checked once at class load; when false, LevelingArtefactCompat is never called.
     */
    private static final boolean LEVELING_LOADED =
            ModList.get() != null && ModList.get().isLoaded("aylelrpgleveling");

    /**
     * Maps a player UUID to the wall-clock millisecond time of the next repair; a player is absent
     * here whenever the hammer is not equipped.
     */
    private static final Map<UUID, Long> HAMMER_NEXT_REPAIR = new ConcurrentHashMap<>();
    /**
     * The due check runs only every 100 server ticks, so a repair can land up to that many ticks
     * after its due time.
     */
    private static final int HAMMER_CHECK_TICKS = 100;
    /** Set while showEffect removes the old instance, so onEffectRemove lets that removal through. */
    private static boolean replacingEffect;

    private EffectProgressArtefacts() {}

    // --- wisdom elixir.
    public static void drinkElixir(ServerPlayer player, ItemStack stack) {
        drink(player, stack, TAG_WISDOM_END, WISDOM.get(),
                JsonConfigManager.getWisdomElixirDurationSeconds(),
                JsonConfigManager.getWisdomElixirXpBonusPercent(),
                "wisdom_elixir");
    }

    // --- gleaner candy.
    public static void eatGleanerCandy(ServerPlayer player, ItemStack stack) {
        drink(player, stack, TAG_GLEANER_END, GLEANER.get(),
                JsonConfigManager.getGleanerCandyDurationSeconds(),
                JsonConfigManager.getGleanerCandyXpBonusPercent(),
                "gleaner_candy");
    }

    // --- shared potion drinking logic.
    private static void drink(ServerPlayer player, ItemStack stack, String tag, MobEffect effect,
                               int durationSeconds, double percent, String id) {
        // Using again while active is refused rather than stacking or extending, and the item is
        // not consumed in that case.
        if (remainingMillis(player, tag) > 0L) {
            player.m_5661_(
                    Component.m_237115_("message.aylelrpgdrops." + id + ".already_active")
                            .m_130940_(ChatFormatting.GOLD), true);
            return;
        }
        // Stores an absolute end time, e.g. 600 s started at time T gives T + 600000, so logging
        // out does not pause the timer.
        long end = System.currentTimeMillis() + (long) durationSeconds * 1000L;
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128356_(tag, end);
        // The compound is put back under the same key so the new end time is kept in persistent
        // data whether or not the compound existed before.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        showEffect(player, tag, effect);

        // One item is used up unless the m_150110_().f_35937_ flag is set.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        player.m_5661_(
                Component.m_237110_("message.aylelrpgdrops." + id + ".activated", formatNumber(percent))
                        .m_130940_(ChatFormatting.YELLOW), true);
    }

    // --- timers.
    public static long wisdomRemainingMillis(Player player) {
        return remainingMillis(player, TAG_WISDOM_END);
    }

    public static long gleanerRemainingMillis(Player player) {
        return remainingMillis(player, TAG_GLEANER_END);
    }

    private static long remainingMillis(Player player, String tag) {
        long end = player.getPersistentData().m_128469_("PlayerPersisted").m_128454_(tag);
        // A missing tag reads as 0 and counts as inactive; a past end time clamps to 0 instead of
        // going negative.
        return end <= 0L ? 0L : Math.max(0L, end - System.currentTimeMillis());
    }

    public static double gleanerXpBonusFraction(Player player) {
        // Returns a fraction, e.g. a configured 25 percent gives 0.25 while the timer runs and 0.0
        // otherwise.
        return gleanerRemainingMillis(player) > 0L
                ? JsonConfigManager.getGleanerCandyXpBonusPercent() / 100.0
                : 0.0;
    }

    // --- effect icons.
    private static void showAllEffects(ServerPlayer player) {
        showEffect(player, TAG_WISDOM_END, WISDOM.get());
        showEffect(player, TAG_GLEANER_END, GLEANER.get());
    }

    private static void showEffect(ServerPlayer player, String tag, MobEffect effect) {
        long remaining = remainingMillis(player, tag);
        // An expired or missing timer clears its stale tag and any leftover effect, so a relog
        // after expiry shows no icon.
        if (remaining <= 0L) {
            CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
            if (persisted.m_128441_(tag)) {
                persisted.m_128473_(tag);
                player.getPersistentData().m_128365_("PlayerPersisted", persisted);
            }
            if (player.m_21023_(effect)) player.m_21195_(effect);
            return;
        }
        // Rounds milliseconds up to 50 ms ticks, e.g. 120000 ms gives 2400 ticks and 1 ms still
        // gives 1 tick; the clamp keeps very long timers from overflowing the int.
        int ticks = (int) Math.min(Integer.MAX_VALUE, (remaining + 49L) / 50L);
        // The old instance is removed first so the new duration replaces it; onEffectRemove lets
        // this removal through.
        replacingEffect = true;
        player.m_21195_(effect);
        replacingEffect = false;
        player.m_7292_(new MobEffectInstance(effect, ticks, 0, false, true, true));
    }

    // --- XP bonus helpers.
    public static double playerXpBonusFraction(Player player) {
        return wisdomRemainingMillis(player) > 0L
                ? JsonConfigManager.getWisdomElixirXpBonusPercent() / 100.0
                : 0.0;
    }

    public static double petXpShareBonus(Player player, boolean deadPet) {
        // Dead pets use the soul lantern's share bonus and living pets use the companion
        // medallion's; without the matching artefact the bonus is 0.0.
        if (deadPet) {
            return EffectArtefactSlots.hasEquipped(player, ModItems.SOUL_LANTERN.get())
                    ? JsonConfigManager.getPetXpShareBonus("soul_lantern")
                    : 0.0;
        }
        return EffectArtefactSlots.hasEquipped(player, ModItems.COMPANION_MEDALLION.get())
                ? JsonConfigManager.getPetXpShareBonus("companion_medallion")
                : 0.0;
    }

    // --- event hooks.

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || replacingEffect) return;
        // While a stored timer is still running, removing its effect is cancelled, so the
        // persistent timer, not the effect instance, decides when the bonus ends.
        if (event.getEffect() == WISDOM.get() && wisdomRemainingMillis(player) > 0L
                || event.getEffect() == GLEANER.get() && gleanerRemainingMillis(player) > 0L) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) showAllEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) showAllEffects(player);
    }

    // --- Brann's hammer tracking.
    public static void refresh(ServerPlayer player) {
        if (EffectArtefactSlots.hasEquipped(player, ModItems.BRANN_HAMMER.get())) {
            // putIfAbsent keeps an existing due time, so calling refresh repeatedly does not keep
            // pushing the first repair back.
            HAMMER_NEXT_REPAIR.putIfAbsent(player.m_20148_(), System.currentTimeMillis() + intervalMillis());
        } else {
            HAMMER_NEXT_REPAIR.remove(player.m_20148_());
        }
    }

    private static long intervalMillis() {
        return (long) JsonConfigManager.getBrannHammerIntervalSeconds() * 1000L;
    }

    private static void repairPulse(ServerPlayer player) {
        double fraction = JsonConfigManager.getBrannHammerRepairPercent() / 100.0;
        boolean repaired = false;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every equipment slot is tried and any single repair marks the pass as changed.
            repaired |= repairByFraction(player.m_6844_(slot), fraction);
        }
        ItemStack slotOne = player.m_150109_().m_8020_(0);
        // The identity check keeps inventory slot 0 from being repaired a second time when it is
        // the same stack instance that m_21205_ returns.
        if (slotOne != player.m_21205_()) repaired |= repairByFraction(slotOne, fraction);
        if (repaired) {
            // Only called when at least one stack changed.
            player.f_36095_.m_38946_();
            if (JsonConfigManager.isBrannHammerRepairAnnounced()) {
                player.m_5661_(
                        Component.m_237110_("message.aylelrpgdrops.brann_hammer.repaired",
                                        formatPercent(JsonConfigManager.getBrannHammerRepairPercent()))
                                .m_130940_(ChatFormatting.GOLD), true);
            }
        }
        if (LEVELING_LOADED) {
            // Called on every pulse, even when nothing needed repairing.
            LevelingArtefactCompat.announceGearRepairPulse(player, fraction);
        }
    }

    private static String formatPercent(double percent) {
        // Whole values drop the decimal part, e.g. 10.0 gives "10" while 12.5 stays "12.5".
        return percent == Math.rint(percent) ? String.valueOf((long) percent) : String.valueOf(percent);
    }

    private static boolean repairByFraction(ItemStack stack, double fraction) {
        if (stack.m_41619_() || !stack.m_41763_() || !stack.m_41768_()) return false;
        // At least 1 point is always restored, e.g. m_41776_ of 250 at fraction 0.05 rounds 12.5
        // to 13. Damage is clamped so it never drops below 0.
        int amount = Math.max(1, (int) Math.round(stack.m_41776_() * fraction));
        stack.m_41721_(Math.max(0, stack.m_41773_() - amount));
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // An empty map means no hammer wearers, so the server lookup is skipped on every tick.
        if (event.phase != TickEvent.Phase.END || HAMMER_NEXT_REPAIR.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % HAMMER_CHECK_TICKS != 0) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<UUID, Long>> it = HAMMER_NEXT_REPAIR.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Long> entry = it.next();
            // Due times are wall-clock milliseconds and are not counted in ticks, so intervals
            // stay in real time even if the server lags.
            if (entry.getValue() > now) continue;
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            // Players no longer on the server are dropped from the schedule.
            if (player == null) { it.remove(); continue; }
            // setValue writes through to the ConcurrentHashMap entry, so the next due time is set
            // even when the player is not alive and gets no repair this time.
            entry.setValue(now + intervalMillis());
            if (player.m_6084_()) repairPulse(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        HAMMER_NEXT_REPAIR.remove(event.getEntity().m_20148_());
    }

    public static String formatNumber(double value) {
        // Values within 0.000001 of a whole number print without decimals, e.g. 3.0000001 gives
        // "3". Others are formatted to two places and trailing zeros are trimmed, e.g. 12.5 gives
        // "12.50", which becomes "12.5".
        if (Math.abs(value - Math.rint(value)) < 0.000001D) return Long.toString(Math.round(value));
        String text = String.format(Locale.ROOT, "%.2f", value);
        while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
        if (text.endsWith(".")) text = text.substring(0, text.length() - 1);
        return text;
    }
}
