/*
 * Keeps a saved leaderboard of collector pet cards, holding one Entry per pet UUID. record fills
 * or refreshes an entry from a card, and updateCollected, rename and remove change it later.
 * getPage filters the entries by species view and metric, sorts them with orderFor, cuts out one
 * page and resolves each master's display name through resolveMasterName. The level and tier
 * stamps move only when record sees that value rise, so ties rank whoever got there first above
 * later pets. load and m_7176_ convert the map to and from a "collectors" list of compound tags
 * that share the same field names.
 */
package com.calnotia.aylelrpgdrops.world;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Persistent leaderboard of collector pets, keyed by a unique per-pet UUID.
 */
public class CollectorPetRankingData extends SavedData {

    /**
     * The ranking values getPage can sort by; each one chooses both the value shown on a line and
     * the comparator from orderFor.
     */
    public enum Metric { LEVEL, COLLECTED, TIER }

    private static final String DATA_NAME = "aylelrpgdrops_collector_ranking";
    /**
     * View key that pools all species in getPage; any other key is compared with an entry's
     * registry id string.
     */
    public static final String KEY_GENERAL = "general";

    /**
     * Mutable per-pet snapshot; record overwrites every stat field on each call, while the two
     * reached-at stamps change only when their value climbs.
     */
    private static final class Entry {
        String speciesId;
        String name;
        int level;
        long collected;
        int tier;
        /** Game time at which the current level/tier was reached, so value ties break by who got there first. */
        long levelReachedAt;
        /**
         * Tier counterpart of levelReachedAt, set only by record and load.
         */
        long tierReachedAt;
        /**
         * Null until a card with a last master UUID is recorded; a later card without one leaves
         * the stored master unchanged.
         */
        @Nullable UUID masterId;
        String masterName; // last-known name; used when the master can't be resolved live

    }

    /**
     * Keyed by the UUID stored on the card, so the same pet always updates one row instead of
     * adding another.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /** Records (or refreshes) a card's stats. */
    public void record(ItemStack card, long gameTime) {
        // Other item types are ignored, and the pattern variable gives typed access to the pet
        // getters used below.
        if (!(card.m_41720_() instanceof AbstractCollectorPetItem item)) return;
        UUID petId = AbstractCollectorPetItem.readPetUuid(card);
        if (petId == null) return; // an uninitialized card (no UUID yet) is not tracked
        // An unregistered item has no species id and is skipped, since getPage matches views
        // against this id.
        String speciesId = speciesIdOf(card.m_41720_());
        if (speciesId == null) return;
        int level = item.getPetLevel(card);
        int tier = item.getTier(card);

        // Example: an entry at level 5 stamped at 100 and recorded at level 6 at time 400 gets
        // levelReachedAt 400; recorded again at level 6 at 900, the stamp stays 400, and a lower
        // level never restamps.
        Entry entry = entries.get(petId);
        if (entry == null) {
            entry = new Entry();
            entry.levelReachedAt = gameTime; // first sighting stamps both ages to now
            entry.tierReachedAt = gameTime;
            entries.put(petId, entry);
        } else {
            // Each age clock moves only when that value climbs past the recorded one.
            if (level > entry.level) entry.levelReachedAt = gameTime;
            if (tier > entry.tier) entry.tierReachedAt = gameTime;
        }

        entry.speciesId = speciesId;
        entry.name = item.getPetName(card);
        entry.level = level;
        entry.tier = tier;
        entry.collected = item.getCollectedCount(card);
        // A card with no last master keeps any master stored earlier; only an entry that never had
        // one gets the empty name, so masterName is never null after record.
        UUID lastMaster = item.getLastMasterUuid(card);
        if (lastMaster != null) {
            entry.masterId = lastMaster;
            entry.masterName = item.getLastMasterName(card);
        } else if (entry.masterName == null) entry.masterName = ""; // no master ever seen
        // Marks the data dirty on every call, even when no value changed, unlike updateCollected
        // and rename.
        m_77762_();
    }

    /**
     * Updates the collected count of a tracked card (so the {@link Metric#COLLECTED} rank stays current).
     * An unknown UUID is a no-op.
     */
    public void updateCollected(UUID petId, long collected) {
        if (petId == null) return;
        Entry entry = entries.get(petId);
        // Only a changed count marks the data dirty; neither reached-at stamp is touched here.
        if (entry != null && entry.collected != collected) {
            entry.collected = collected;
            m_77762_();
        }
    }

    /** Updates a card's stored name; only marks the data dirty when the name changed. */
    public void rename(UUID petId, String name) {
        if (petId == null) return;
        Entry entry = entries.get(petId);
        // A null name is stored as the empty string, so renaming an entry that already has an
        // empty name to null is a no-op.
        String safe = name == null ? "" : name;
        if (entry != null && !safe.equals(entry.name)) {
            entry.name = safe;
            m_77762_();
        }
    }

    /** Removes a card's entry. */
    public void remove(UUID petId) {
        // Only an entry that was actually present marks the data dirty.
        if (petId != null && entries.remove(petId) != null) m_77762_();
    }

    /**
     * rank is the 1-based position in the whole sorted list, not within the page.
     */
    public record RankingLine(String name, String speciesId, String masterName, long value, int rank) {}

    /**
     * page is the clamped page that was actually returned, which may differ from the page
     * requested.
     */
    public record RankingPage(List<RankingLine> lines, int page, int totalPages, int totalEntries) {}

    /**
     * Sorts the entries by {@code metric} (descending, ties broken by the {@link #orderFor ordering comparator})
     * and returns the requested page, with collectors-only filtering applied for {@link Metric#COLLECTED}.
     * A {@link #KEY_GENERAL general} view pools every species, while a concrete {@code viewKey} restricts
     * to that one species.
     */
    public RankingPage getPage(Metric metric, String viewKey, int page, int pageSize, MinecraftServer server) {
        boolean general = KEY_GENERAL.equals(viewKey);
        List<Entry> sorted = new ArrayList<>();
        for (Entry entry : entries.values()) {
            // A non-general view keeps only entries whose species id equals the key exactly.
            if (!general && !entry.speciesId.equals(viewKey)) continue;
            // The collected ranking only counts pets that have collected something.
            if (metric == Metric.COLLECTED && entry.collected <= 0) continue;
            sorted.add(entry);
        }
        sorted.sort(orderFor(metric));

        int total = sorted.size();
        // A pageSize of 0 or less acts as 1. Example: 23 entries at size 10 give totalPages 3, and
        // a request for page 7 clamps to 2, giving from 20 and to 23; with no entries totalPages
        // is still 1 and page 0 comes back empty.
        int size = Math.max(1, pageSize);
        int totalPages = Math.max(1, (total + size - 1) / size);
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = safePage * size;
        int to = Math.min(from + size, total);

        List<RankingLine> lines = new ArrayList<>(Math.max(0, to - from));
        for (int i = from; i < to; i++) {
            Entry entry = sorted.get(i);
            long value = switch (metric) {
                case LEVEL -> entry.level;
                case COLLECTED -> entry.collected;
                case TIER -> entry.tier;
            };
            lines.add(new RankingLine(entry.name, entry.speciesId,
                    resolveMasterName(server, entry.masterId, entry.masterName), value, i + 1));
        }
        return new RankingPage(lines, safePage, totalPages, total);
    }

    /**
     * Ranking order per metric: primary value descending, then a deterministic secondary, then name
     * ascending (case-insensitive).
     */
    private static Comparator<Entry> orderFor(Metric metric) {
        // A null name sorts as the empty string, so the tie-breaker never fails on a missing name.
        Comparator<Entry> byName =
                Comparator.comparing((Entry e) -> e.name == null ? "" : e.name, String.CASE_INSENSITIVE_ORDER);
        // Each primary value is negated so the ascending comparator puts the highest value first.
        return switch (metric) {
            // Ties: whoever hit the level first (lowest stamp), then name.
            case LEVEL ->
                    Comparator.<Entry>comparingInt(e -> -e.level).thenComparingLong(e -> e.levelReachedAt).thenComparing(byName);
            // Collected has no reached-at stamp, so equal counts fall back to the higher level and
            // then to the name.
            case COLLECTED ->
                    Comparator.<Entry>comparingLong(e -> -e.collected).thenComparingInt(e -> -e.level).thenComparing(byName);
            // Ties: whoever reached the tier first, then name.
            case TIER ->
                    Comparator.<Entry>comparingInt(e -> -e.tier).thenComparingLong(e -> e.tierReachedAt).thenComparing(byName);
        };
    }

    /**
     * The master's best-known name: the online player's current name, else the cached profile's name,
     * else the stored {@code fallback}. Only reads the player list and the {@link GameProfileCache}.
     */
    private static String resolveMasterName(@Nullable MinecraftServer server, @Nullable UUID masterId, String fallback) {
        String safeFallback = fallback == null ? "" : fallback;
        // getPage passes its server straight through, so a null server or an unknown master always
        // ends on the stored name.
        if (server == null || masterId == null) return safeFallback;
        // The lookup order is online player, then profile cache, then the stored fallback.
        ServerPlayer online = server.m_6846_().m_11259_(masterId);
        if (online != null) return online.m_36316_().getName();
        GameProfileCache cache = server.m_129927_();
        if (cache != null) {
            Optional<GameProfile> profile = cache.m_11002_(masterId);
            if (profile.isPresent() && profile.get().getName() != null) return profile.get().getName();
        }
        return safeFallback;
    }

    /** The registry id of an item, or {@code null} when it is not registered. */
    @Nullable
    public static String speciesIdOf(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key == null ? null : key.toString();
    }

    /**
     * Shared by all instances and never reset, so it reflects the item registry as of the first
     * call.
     */
    private static List<String> cachedSpecies = null;

    /**
     * Every registered {@link AbstractCollectorPetItem} species id. Cached, so the registry scan runs once.
     */
    public static List<String> allSpeciesIds() {
        // Read into a local so the null check and the return use the same list reference.
        List<String> cached = cachedSpecies;
        if (cached == null) {
            List<String> ids = new ArrayList<>();
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                if (item instanceof AbstractCollectorPetItem) {
                    String id = speciesIdOf(item);
                    if (id != null) ids.add(id);
                }
            }
            // An immutable copy, so callers cannot change the shared cached list.
            cached = List.copyOf(ids);
            cachedSpecies = cached;
        }
        return cached;
    }

    /**
     * Returns the single stored instance for the world, loaded by load or created empty when
     * nothing is saved under DATA_NAME.
     */
    public static CollectorPetRankingData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
                .m_164861_(CollectorPetRankingData::load, CollectorPetRankingData::new, DATA_NAME);
    }

    public static CollectorPetRankingData load(CompoundTag tag) {
        CollectorPetRankingData data = new CollectorPetRankingData();
        ListTag list = tag.m_128437_("collectors", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // A tag without a pet UUID cannot be keyed and is skipped.
            if (!c.m_128403_("pet")) continue;
            Entry entry = new Entry();
            entry.speciesId = c.m_128461_("species");
            entry.name = c.m_128461_("name");
            // Level and tier are clamped to at least 1 and collected to at least 0, so a missing
            // or negative field loads as the lowest valid value.
            entry.level = Math.max(1, c.m_128451_("level"));
            entry.collected = Math.max(0L, c.m_128454_("collected"));
            entry.tier = Math.max(1, c.m_128451_("tier"));
            entry.levelReachedAt = c.m_128454_("level_at");
            entry.tierReachedAt = c.m_128454_("tier_at");
            entry.masterId = c.m_128403_("master") ? c.m_128342_("master") : null;
            entry.masterName = c.m_128461_("master_name");
            // An empty species id means the field was absent, and such an entry is dropped rather
            // than kept without a species.
            if (!entry.speciesId.isEmpty()) {
                data.entries.put(c.m_128342_("pet"), entry);
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            Entry entry = e.getValue();
            CompoundTag c = new CompoundTag();
            c.m_128362_("pet", e.getKey());
            c.m_128359_("species", entry.speciesId);
            c.m_128359_("name", entry.name == null ? "" : entry.name);
            c.m_128405_("level", entry.level);
            c.m_128356_("collected", entry.collected);
            c.m_128405_("tier", entry.tier);
            c.m_128356_("level_at", entry.levelReachedAt);
            c.m_128356_("tier_at", entry.tierReachedAt);
            if (entry.masterId != null) c.m_128362_("master", entry.masterId);
            c.m_128359_("master_name", entry.masterName == null ? "" : entry.masterName);
            list.add(c);
        }
        tag.m_128365_("collectors", list);
        return tag;
    }
}
