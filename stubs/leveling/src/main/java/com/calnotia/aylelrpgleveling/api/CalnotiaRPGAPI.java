// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import com.calnotia.aylelrpgleveling.CalnotiaRPGLeveling;
import com.calnotia.aylelrpgleveling.LevelingData;
import com.calnotia.aylelrpgleveling.LevelingNetwork;
import com.calnotia.aylelrpgleveling.api.client.NotorietyClientCache;
import com.calnotia.aylelrpgleveling.api.type.MobRarity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The companion's API: registrations from other mods (grimoire tabs, HUD timers, notoriety pages,
 * letter cards, item sources, XP bonuses, block protection, drop pool) and answers computed from
 * the companion's own state (class XP, notoriety points, curves, rarity stamps).
 */
public final class CalnotiaRPGAPI {
    public static final String INVENTORY_SOURCE_ID = CalnotiaRPGLeveling.MOD_ID + ":inventory";
    /** Stack tag holding the rarity the companion stamped on an item. */
    public static final String RARITY_TAG = "aylelrpgleveling_rarity";
    /** Entity persistent-data key naming the player a loot drop is reserved to. */
    public static final String LOOT_OWNER_TAG = "aylelrpgleveling_loot_owner";

    // The companion's own settings.
    private static final double NOTORIETY_CURVE_FACTOR = 100.0;
    private static final double NOTORIETY_CURVE_EXPONENT = 1.5;
    private static final double CLASS_XP_CURVE_FACTOR = 100.0;
    private static final double CLASS_XP_CURVE_EXPONENT = 1.5;
    private static final int MAX_LEVEL = 1000;
    private static final int COLLECTOR_LEVELS_PER_TIER = 50;
    private static final double MAX_EXTERNAL_WALK_BONUS = 0.5;
    private static final UUID WALK_BONUS_MODIFIER = UUID.fromString("6f0c5a4e-3b7d-4c61-9a2e-7d1f0b2c4e11");

    /** Tie-aware ranking line of an NPC's notoriety. */
    public record NpcNotorietyRankingEntry(int rank, UUID playerId, String name, NpcNotorietySnapshot snapshot) {}

    /** A running timed effect shown on the HUD with its icon. */
    public record HudTimer(ItemStack icon, int remainingTicks) {}

    @FunctionalInterface
    public interface PetXpShareBonusProvider {
        double bonus(Player player, boolean deadPet);
    }

    private static final List<IGrimoirePage> GRIMOIRE_TABS = new CopyOnWriteArrayList<>();
    private static final Map<Supplier<? extends MobEffect>, Supplier<ItemStack>> HUD_TIMERS = new LinkedHashMap<>();
    private static final Map<String, NpcNotorietyPageProvider> NOTORIETY_PAGES = new LinkedHashMap<>();
    private static final Map<String, Function<String, List<ItemStack>>> LETTER_CARDS = new LinkedHashMap<>();
    private static final List<BiConsumer<ServerPlayer, List<IPlayerItemSource>>> ITEM_SOURCE_LISTERS = new CopyOnWriteArrayList<>();
    private static final Map<String, Predicate<ItemStack>> ITEM_SOURCE_FILTERS = new LinkedHashMap<>();
    private static final List<ToDoubleFunction<Player>> XP_BONUS_PROVIDERS = new CopyOnWriteArrayList<>();
    private static final List<PetXpShareBonusProvider> PET_XP_SHARE_PROVIDERS = new CopyOnWriteArrayList<>();
    private static final List<BiPredicate<ServerLevel, BlockPos>> BLOCK_PROTECTIONS = new CopyOnWriteArrayList<>();
    private static final Map<Item, DoubleSupplier> DROP_POOL = new LinkedHashMap<>();
    private static final Map<UUID, Map<String, Double>> EXTERNAL_WALK_BONUS = new HashMap<>();
    private static final AtomicInteger SNAPSHOT_REVISION = new AtomicInteger();

    static {
        CalnotiaRPGLeveling.ensureRegistered();
    }

    private CalnotiaRPGAPI() {}

    // ---------------------------------------------------------------- curves

    /** Points needed to go from level-1 to level: max(1, round(factor * level^exponent)). */
    private static long step(double factor, double exponent, int level) {
        return level <= 0 ? 0L : Math.max(1L, Math.round(factor * Math.pow(level, exponent)));
    }

    private static long total(double factor, double exponent, int level) {
        long sum = 0L;
        for (int l = 1; l <= level; l++) sum += step(factor, exponent, l);
        return sum;
    }

    private static int levelFor(double factor, double exponent, long points) {
        int level = 0;
        long sum = 0L;
        while (level < MAX_LEVEL && points >= sum + step(factor, exponent, level + 1)) {
            sum += step(factor, exponent, ++level);
        }
        return level;
    }

    public static double getNotorietyCurveFactor() {
        return NOTORIETY_CURVE_FACTOR;
    }

    public static double getNotorietyCurveExponent() {
        return NOTORIETY_CURVE_EXPONENT;
    }

    /** Snapshot of a notoriety total on the common curve. */
    public static NpcNotorietySnapshot notorietySnapshot(long points) {
        long safe = Math.max(0L, points);
        int level = levelFor(NOTORIETY_CURVE_FACTOR, NOTORIETY_CURVE_EXPONENT, safe);
        long start = total(NOTORIETY_CURVE_FACTOR, NOTORIETY_CURVE_EXPONENT, level);
        return new NpcNotorietySnapshot(level, safe - start,
                step(NOTORIETY_CURVE_FACTOR, NOTORIETY_CURVE_EXPONENT, level + 1), safe);
    }

    // ---------------------------------------------------------------- class XP and player level

    public static long getPlayerClassXp(ServerPlayer player) {
        return data(player).record(player.m_20148_(), name(player)).classXp;
    }

    /** Adds (or with a negative amount removes) class XP; the total never goes below 0. */
    public static long addPlayerClassXp(ServerPlayer player, long amount) {
        LevelingData data = data(player);
        LevelingData.Record r = data.record(player.m_20148_(), name(player));
        r.classXp = Math.max(0L, r.classXp + amount);
        data.m_77762_();
        return r.classXp;
    }

    /** Level 1 with no class XP, one more per step of the class curve. */
    public static int getPlayerLevel(ServerPlayer player) {
        return 1 + levelFor(CLASS_XP_CURVE_FACTOR, CLASS_XP_CURVE_EXPONENT, getPlayerClassXp(player));
    }

    /** Class XP earned past the start of the current level. */
    public static long getPlayerClassXpIntoLevel(ServerPlayer player) {
        return getPlayerClassXp(player) - total(CLASS_XP_CURVE_FACTOR, CLASS_XP_CURVE_EXPONENT, getPlayerLevel(player) - 1);
    }

    public static void registerPlayerXpBonusProvider(ToDoubleFunction<Player> provider) {
        XP_BONUS_PROVIDERS.add(provider);
    }

    public static void registerPetXpShareBonusProvider(PetXpShareBonusProvider provider) {
        PET_XP_SHARE_PROVIDERS.add(provider);
    }

    /** Sum of the registered XP bonus fractions for this player (0.1 = +10%). */
    public static double getPlayerXpBonusFraction(Player player) {
        double sum = 0.0;
        for (ToDoubleFunction<Player> p : XP_BONUS_PROVIDERS) sum += p.applyAsDouble(player);
        return sum;
    }

    /** Sum of the registered pet XP share bonuses for this player. */
    public static double getPetXpShareBonus(Player player, boolean deadPet) {
        double sum = 0.0;
        for (PetXpShareBonusProvider p : PET_XP_SHARE_PROVIDERS) sum += p.bonus(player, deadPet);
        return sum;
    }

    /** The companion announces an equipment repair pulse to the player (action bar). */
    public static void announcePlayerGearRepairPulse(ServerPlayer player, double fraction) {
        player.m_5661_(Component.m_237110_("message.aylelrpgleveling.gear_repair_pulse",
                Math.round(fraction * 100.0)), true);
    }

    // ---------------------------------------------------------------- collector levels and fusion

    public static int getMaxLevelForTier(int tier) {
        return Math.max(0, tier) * COLLECTOR_LEVELS_PER_TIER;
    }

    /** 10% plus 10% per rarity step plus 5% per tier past the first, within [0, 0.9]. */
    public static double getFusionFailureChance(String rarityName, int tier) {
        MobRarity rarity = MobRarity.byName(rarityName);
        int index = rarity == null ? 0 : rarity.ordinal();
        return Math.max(0.0, Math.min(0.9, 0.1 + 0.1 * index + 0.05 * (Math.max(1, tier) - 1)));
    }

    // ---------------------------------------------------------------- rarities

    /** The rarity stamped on the stack by the companion, or null. */
    public static String getItemRarityName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(RARITY_TAG)) return null;
        MobRarity rarity = MobRarity.byName(tag.m_128461_(RARITY_TAG));
        return rarity == null ? null : rarity.name();
    }

    /** The rarity an inventory entry of this stack carries: its stamp, or null when unstamped. */
    public static String getItemRarityNameOnInventoryEntry(ItemStack stack) {
        return stack.m_41619_() ? null : getItemRarityName(stack);
    }

    // ---------------------------------------------------------------- notoriety

    /** The companion's points per item of a rarity: 2^rank (1 for an item without rarity). */
    public static long rarityPoints(String rarityName) {
        MobRarity rarity = MobRarity.byName(rarityName);
        return rarity == null ? 1L : 1L << rarity.ordinal();
    }

    public static long notorietyPointsForItems(String npcType, String rarityName, int count) {
        return rarityPoints(rarityName) * Math.max(0, count);
    }

    /** A fusion earns the rarity's points times the tier aimed at; a failure earns half (at least 1). */
    public static long notorietyPointsForFusion(String npcType, String rarityName, int tier, boolean success) {
        long points = rarityPoints(rarityName) * Math.max(1, tier);
        return success ? points : Math.max(1L, points / 2);
    }

    public static void registerNpcNotorietyPage(String npcType, NpcNotorietyPageProvider provider) {
        NOTORIETY_PAGES.put(npcType, provider);
    }

    public static NpcNotorietyPageProvider getNpcNotorietyPageProvider(String npcType) {
        return NOTORIETY_PAGES.get(npcType);
    }

    /** A provider whose snapshot and ranking come from the companion's notoriety store. */
    public static NpcNotorietyPageProvider commonNotorietyPage(String npcType,
                                                               Function<ServerPlayer, NpcNotorietyPageSpec> page) {
        return new NpcNotorietyPageProvider() {
            @Override
            public NpcNotorietySnapshot snapshot(ServerPlayer player) {
                return storedNotoriety(player, npcType);
            }

            @Override
            public NpcNotorietyPageSpec page(ServerPlayer player) {
                return page.apply(player);
            }

            @Override
            public List<NpcNotorietyRankingEntry> ranking(MinecraftServer server) {
                return storedRanking(server, npcType);
            }
        };
    }

    /** The player's notoriety with the NPC: from its registered provider, else from the store. */
    public static NpcNotorietySnapshot getNpcNotoriety(ServerPlayer player, String npcType) {
        NpcNotorietyPageProvider provider = NOTORIETY_PAGES.get(npcType);
        return provider != null ? provider.snapshot(player) : storedNotoriety(player, npcType);
    }

    /** Adds points to the store, syncs the player's client and answers the new snapshot. */
    public static NpcNotorietySnapshot addNpcNotorietyPoints(ServerPlayer player, String npcType, long points) {
        LevelingData data = data(player);
        LevelingData.Record r = data.record(player.m_20148_(), name(player));
        r.notoriety.merge(npcType, Math.max(0L, points), Long::sum);
        data.m_77762_();
        NpcNotorietySnapshot snapshot = notorietySnapshot(r.notoriety.get(npcType));
        LevelingNetwork.toPlayer(player, new LevelingNetwork.NotorietySync(npcType, getNpcNotoriety(player, npcType)));
        return snapshot;
    }

    public static void syncNpcNotoriety(ServerPlayer player, String npcType) {
        LevelingNetwork.toPlayer(player, new LevelingNetwork.NotorietySync(npcType, getNpcNotoriety(player, npcType)));
    }

    /** Client side: the last synced notoriety with this NPC (level 0 before any sync). */
    public static NpcNotorietySnapshot getClientNpcNotoriety(String npcType) {
        NpcNotorietySnapshot s = NotorietyClientCache.snapshot(npcType);
        return s != null ? s : notorietySnapshot(0L);
    }

    private static NpcNotorietySnapshot storedNotoriety(ServerPlayer player, String npcType) {
        return player.m_20194_() == null ? notorietySnapshot(0L)
                : notorietySnapshot(LevelingData.get(player.m_20194_()).notoriety(player.m_20148_(), npcType));
    }

    private static List<NpcNotorietyRankingEntry> storedRanking(MinecraftServer server, String npcType) {
        List<Map.Entry<UUID, LevelingData.Record>> all = new ArrayList<>();
        for (Map.Entry<UUID, LevelingData.Record> e : LevelingData.get(server).records().entrySet()) {
            if (e.getValue().notoriety.getOrDefault(npcType, 0L) > 0L) all.add(e);
        }
        all.sort(Comparator.comparingLong((Map.Entry<UUID, LevelingData.Record> e) -> -e.getValue().notoriety.get(npcType))
                .thenComparing(e -> e.getValue().name));
        List<NpcNotorietyRankingEntry> out = new ArrayList<>(all.size());
        int rank = 0;
        long previous = -1L;
        for (int i = 0; i < all.size(); i++) {
            long points = all.get(i).getValue().notoriety.get(npcType);
            if (points != previous) {
                rank = i + 1;
                previous = points;
            }
            out.add(new NpcNotorietyRankingEntry(rank, all.get(i).getKey(), all.get(i).getValue().name, notorietySnapshot(points)));
        }
        return out;
    }

    public static void registerNotorietyLetterCardOptions(String npcType, Function<String, List<ItemStack>> options) {
        LETTER_CARDS.put(npcType, options);
    }

    /** The cards a notoriety letter of this NPC offers at a rarity (fresh stacks). */
    public static List<ItemStack> getNotorietyLetterCardOptions(String npcType, String rarityName) {
        Function<String, List<ItemStack>> options = LETTER_CARDS.get(npcType);
        if (options == null) return List.of();
        List<ItemStack> out = new ArrayList<>();
        for (ItemStack stack : options.apply(rarityName)) out.add(stack.m_41777_());
        return out;
    }

    // ---------------------------------------------------------------- item sources

    public static void registerPlayerItemSourceLister(BiConsumer<ServerPlayer, List<IPlayerItemSource>> lister) {
        ITEM_SOURCE_LISTERS.add(lister);
    }

    public static void registerPlayerItemSourceFilter(String filterId, Predicate<ItemStack> filter) {
        ITEM_SOURCE_FILTERS.put(filterId, filter);
    }

    /** The player's main inventory followed by every registered lister's sources. */
    public static List<IPlayerItemSource> getPlayerItemSources(ServerPlayer player) {
        List<IPlayerItemSource> out = new ArrayList<>();
        out.add(new InventorySource(player.m_150109_()));
        for (BiConsumer<ServerPlayer, List<IPlayerItemSource>> lister : ITEM_SOURCE_LISTERS) lister.accept(player, out);
        return out;
    }

    /** Every non-empty stack of the player's sources passing the filter (all when the id is unknown). */
    public static List<PlayerItemSourceSnapshotEntry> buildPlayerItemSourceSnapshot(ServerPlayer player, String filterId) {
        Predicate<ItemStack> filter = ITEM_SOURCE_FILTERS.getOrDefault(filterId, stack -> true);
        List<PlayerItemSourceSnapshotEntry> out = new ArrayList<>();
        for (IPlayerItemSource source : getPlayerItemSources(player)) {
            for (int slot = 0; slot < source.getSlotCount(); slot++) {
                ItemStack stack = source.getItem(slot);
                if (stack.m_41619_() || !filter.test(stack)) continue;
                out.add(new PlayerItemSourceSnapshotEntry(source.getId(), source.getLabel(), slot, stack.m_41777_()));
            }
        }
        return out;
    }

    /** Sends the filtered snapshot to the player's client cache under a new revision. */
    public static void sendPlayerItemSourceSnapshot(ServerPlayer player, String filterId) {
        LevelingNetwork.toPlayer(player, new LevelingNetwork.Snapshot(filterId, SNAPSHOT_REVISION.incrementAndGet(),
                buildPlayerItemSourceSnapshot(player, filterId)));
    }

    private record InventorySource(Inventory inventory) implements IPlayerItemSource {
        @Override public String getId() { return INVENTORY_SOURCE_ID; }
        @Override public Component getLabel() { return Component.m_237115_("gui.aylelrpgleveling.source.inventory"); }
        @Override public int getSlotCount() { return inventory.f_35974_.size(); }
        @Override public ItemStack getItem(int slot) { return inventory.f_35974_.get(slot); }
        @Override public ItemStack removeItem(int slot, int count) { return inventory.m_7407_(slot, count); }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            if (slot < 0 || slot >= getSlotCount()) return false;
            inventory.m_6836_(slot, stack);
            return true;
        }
    }

    // ---------------------------------------------------------------- loot

    /** Loot reserved to a player (LOOT_OWNER_TAG) may only be picked up for that player. */
    public static boolean canPickUpLoot(ItemEntity item, ServerPlayer player) {
        CompoundTag data = item.getPersistentData();
        return !data.m_128403_(LOOT_OWNER_TAG) || data.m_128342_(LOOT_OWNER_TAG).equals(player.m_20148_());
    }

    /** Gives loot reserved to another online player to that player; true when it all went. */
    public static boolean handOverPartyLoot(ItemEntity item, ServerPlayer player) {
        CompoundTag data = item.getPersistentData();
        if (!data.m_128403_(LOOT_OWNER_TAG) || player.m_20194_() == null) return false;
        UUID owner = data.m_128342_(LOOT_OWNER_TAG);
        if (owner.equals(player.m_20148_())) return false;
        ServerPlayer ownerPlayer = player.m_20194_().m_6846_().m_11259_(owner);
        if (ownerPlayer == null) return false;
        ownerPlayer.m_150109_().m_36054_(item.m_32055_());
        if (!item.m_32055_().m_41619_()) return false;
        item.m_146870_();
        return true;
    }

    // ---------------------------------------------------------------- drop pool

    /** Puts the item in the companion's mob drop pool (weight 1, kept if already there); false for no item. */
    public static boolean registerDroppableItem(Item item) {
        if (item == null) return false;
        synchronized (DROP_POOL) {
            DROP_POOL.putIfAbsent(item, () -> 1.0);
            return true;
        }
    }

    /** Multiplies a pooled item's weight by the factor read at each roll. */
    public static void setDropWeightFactor(Item item, DoubleSupplier factor) {
        synchronized (DROP_POOL) {
            DROP_POOL.replace(item, factor);
        }
    }

    public static Map<Item, DoubleSupplier> getDropPool() {
        synchronized (DROP_POOL) {
            return Map.copyOf(DROP_POOL);
        }
    }

    /** One weighted pick from the pool, or null when it is empty or every weight is 0. */
    public static Item rollDropPool(RandomSource random) {
        Map<Item, Double> weights = new LinkedHashMap<>();
        double sum = 0.0;
        synchronized (DROP_POOL) {
            for (Map.Entry<Item, DoubleSupplier> e : DROP_POOL.entrySet()) {
                double w = Math.max(0.0, e.getValue().getAsDouble());
                if (w > 0.0) weights.put(e.getKey(), w);
                sum += w;
            }
        }
        if (sum <= 0.0) return null;
        double pick = random.m_188500_() * sum;
        for (Map.Entry<Item, Double> e : weights.entrySet()) {
            pick -= e.getValue();
            if (pick < 0.0) return e.getKey();
        }
        return null;
    }

    // ---------------------------------------------------------------- blocks, dimensions, movement

    public static void registerBlockProtection(BiPredicate<ServerLevel, BlockPos> protection) {
        BLOCK_PROTECTIONS.add(protection);
    }

    /** True when a registered hook protects the block (the companion's own block changes skip it). */
    public static boolean isBlockProtected(ServerLevel level, BlockPos pos) {
        for (BiPredicate<ServerLevel, BlockPos> p : BLOCK_PROTECTIONS) if (p.test(level, pos)) return true;
        return false;
    }

    private static Set<String> flightForbidden = Set.of();
    private static long flightRulesStamp = Long.MIN_VALUE;

    /** Reads "flight_forbidden_dimensions" from config/aylelrpgleveling/dimension_rules.json (reloaded when it changes). */
    public static synchronized boolean isFlightForbiddenInDimension(Level level) {
        Path file = FMLPaths.CONFIGDIR.get().resolve(CalnotiaRPGLeveling.MOD_ID).resolve("dimension_rules.json");
        long stamp = -1L;
        try {
            if (Files.exists(file)) stamp = Files.getLastModifiedTime(file).toMillis();
        } catch (Exception ignored) {
        }
        if (stamp != flightRulesStamp) {
            flightRulesStamp = stamp;
            Set<String> ids = new HashSet<>();
            if (stamp >= 0L) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    if (root.has("flight_forbidden_dimensions")) {
                        for (JsonElement e : root.getAsJsonArray("flight_forbidden_dimensions")) ids.add(e.getAsString());
                    }
                } catch (Exception ignored) {
                }
            }
            flightForbidden = ids;
        }
        return flightForbidden.contains(level.m_46472_().m_135782_().toString());
    }

    /** Sets one source's walk-speed bonus; the capped sum is applied as a movement-speed modifier. */
    public static void setPlayerExternalWalkBonus(ServerPlayer player, String source, double bonus) {
        double total;
        synchronized (EXTERNAL_WALK_BONUS) {
            Map<String, Double> sources = EXTERNAL_WALK_BONUS.computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
            if (bonus == 0.0) sources.remove(source); else sources.put(source, bonus);
            total = sources.values().stream().mapToDouble(Double::doubleValue).sum();
            if (sources.isEmpty()) EXTERNAL_WALK_BONUS.remove(player.m_20148_());
        }
        total = Math.max(0.0, Math.min(MAX_EXTERNAL_WALK_BONUS, total));
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        speed.m_22120_(WALK_BONUS_MODIFIER);
        if (total > 0.0) {
            speed.m_22118_(new AttributeModifier(WALK_BONUS_MODIFIER, "Calnotia external walk bonus", total,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    /** The replacement has no skill tree, so no glide skill adds a bonus. */
    public static double getGlideBonusPercent() {
        return 0.0;
    }

    // ---------------------------------------------------------------- client registrations

    /** Adds a tab to the grimoire (one per tab id), kept in sort order. */
    public static void registerGrimoireTab(IGrimoirePage page) {
        GRIMOIRE_TABS.removeIf(p -> p.getTabId().equals(page.getTabId()));
        GRIMOIRE_TABS.add(page);
        GRIMOIRE_TABS.sort(Comparator.comparingInt(IGrimoirePage::getSortOrder));
    }

    public static List<IGrimoirePage> getGrimoireTabs() {
        return List.copyOf(GRIMOIRE_TABS);
    }

    public static void registerHudTimerEffect(Supplier<? extends MobEffect> effect, Supplier<ItemStack> icon) {
        HUD_TIMERS.put(effect, icon);
    }

    /** The registered timed effects the entity has now, with their icons and remaining ticks. */
    public static List<HudTimer> getHudTimers(LivingEntity entity) {
        List<HudTimer> out = new ArrayList<>();
        for (Map.Entry<Supplier<? extends MobEffect>, Supplier<ItemStack>> e : HUD_TIMERS.entrySet()) {
            MobEffectInstance instance = entity.m_21124_(e.getKey().get());
            if (instance != null) out.add(new HudTimer(e.getValue().get(), instance.m_19557_()));
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static LevelingData data(ServerPlayer player) {
        return LevelingData.get(player.m_20194_());
    }

    private static String name(ServerPlayer player) {
        return player.m_36316_().getName();
    }
}
