/*
 * Records which key UUID locks which block positions in each dimension, and which player placed
 * which block, and saves both with the world. keys is the saved record of locks, while lockIndex
 * maps each packed position to its Lock for fast lookups and must stay in step with it, which
 * addLock, replacePositions, removeLock and load ensure through indexLock and unindexLock. placers
 * is a separate per-dimension map from packed position to player UUID with no link to the locks.
 * get caches the instance for the last server seen, and clearCache drops that cache.
 */
package com.calnotia.aylelrpgdrops.world;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent runtime state for locked blocks.
 *
 * <p>Locks record which key UUID may operate a set of positions.</p>
 *
 * <p>Locked positions are additionally kept in an in-memory per-dimension index rebuilt when the data is
 * loaded, so a position query answers in O(1) instead of scanning all persisted locks.</p>
 */
public class LockedBlocksData extends SavedData {
    public static final String DATA_NAME = "aylelrpgdrops_locked_blocks";

    /** One lock: a key's set of packed positions in a single dimension. */
    public record Lock(UUID keyId, ResourceKey<Level> dimension, long[] positions) {}

    /**
     * Holds every lock made with one key; ownerName is set only when the key's first lock is
     * added.
     */
    private static final class KeyRecord {
        String ownerName = "";
        final List<Lock> locks = new ArrayList<>();
    }

    /**
     * A key is kept only while it has at least one lock; removeLock and load both drop empty
     * records.
     */
    private final Map<UUID, KeyRecord> keys = new HashMap<>();
    /** Derived from {@link #keys}; rebuilt when a data instance is loaded and updated by add/replace/remove. */
    private final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<Lock>> lockIndex = new HashMap<>();
    /**
     * Not tied to any Lock; setPlacer and removePlacer maintain it on their own, and it is saved
     * separately.
     */
    private final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<UUID>> placers = new HashMap<>();

    /** Single-slot cache for the data instance, avoiding repeated data storage lookups. */
    private static LockedBlocksData cached;
    private static MinecraftServer cachedServer;

    public static LockedBlocksData get(MinecraftServer server) {
        // The server is compared by reference, so a different server object forces a fresh lookup
        // even without clearCache.
        if (cached != null && cachedServer == server) return cached;
        cached = server.m_129783_().m_8895_()
                .m_164861_(LockedBlocksData::load, LockedBlocksData::new, DATA_NAME);
        cachedServer = server;
        return cached;
    }

    /** Drop the cached instance. */
    public static void clearCache() {
        cached = null;
        cachedServer = null;
    }

    /** The lock covering {@code pos} in {@code dimension}, or {@code null} when unlocked. O(1) index hit. */
    public Lock getLock(ResourceKey<Level> dimension, BlockPos pos) {
        Long2ObjectOpenHashMap<Lock> index = lockIndex.get(dimension);
        // Positions are looked up in packed long form, the same form stored in each Lock.
        return index == null ? null : index.get(pos.m_121878_());
    }

    /**
     * The dimension's position index, or {@code null} when it holds no locks. Returned map is a live
     * view — callers must treat it as read-only and must not retain it.
     */
    public Long2ObjectOpenHashMap<Lock> indexFor(ResourceKey<Level> dimension) {
        Long2ObjectOpenHashMap<Lock> index = lockIndex.get(dimension);
        // unindexLock can leave an empty map behind, so an empty index is reported as null just
        // like a missing one.
        return index == null || index.isEmpty() ? null : index;
    }

    public int getLockCount(UUID keyId) {
        KeyRecord record = keyId == null ? null : keys.get(keyId);
        // A null or unknown key counts as having no locks.
        return record == null ? 0 : record.locks.size();
    }

    public String getOwnerName(UUID keyId) {
        KeyRecord record = keyId == null ? null : keys.get(keyId);
        return record == null ? "" : record.ownerName;
    }

    public List<Lock> getLocks(UUID keyId) {
        KeyRecord record = keyId == null ? null : keys.get(keyId);
        // A copy, so callers cannot add or remove locks without going through addLock and
        // removeLock.
        return record == null ? Collections.emptyList() : List.copyOf(record.locks);
    }

    public Lock addLock(UUID keyId, String ownerName, ResourceKey<Level> dimension, List<BlockPos> positions) {
        KeyRecord record = keys.computeIfAbsent(keyId, k -> new KeyRecord());
        // Later locks for the same key keep the first owner name even if a different name is
        // passed.
        if (record.locks.isEmpty()) record.ownerName = ownerName == null ? "" : ownerName;
        long[] packed = new long[positions.size()];
        for (int i = 0; i < packed.length; i++) packed[i] = positions.get(i).m_121878_();
        Lock lock = new Lock(keyId, dimension, packed);
        record.locks.add(lock);
        // If a position already belonged to another lock, indexLock points it at this new lock,
        // while the older lock still lists it.
        indexLock(lock);
        m_77762_();
        return lock;
    }

    /**
     * Replaces an existing lock's positions, preserving its key owner and dimension. The old {@link Lock}
     * object is invalidated by this call and must not be reused.
     */
    public Lock replacePositions(Lock lock, long[] positions) {
        KeyRecord record = keys.get(lock.keyId());
        if (record == null) return null;
        // Record equality compares the positions array by reference, so only the same Lock
        // instance or one sharing its array is found here; otherwise null is returned.
        int at = record.locks.indexOf(lock);
        if (at < 0) return null;
        // Unindexing before indexing means positions shared by the old and new arrays end up
        // pointing at updated.
        unindexLock(lock);
        // Cloning keeps a caller's later changes to its array from changing the stored positions
        // behind the index.
        Lock updated = new Lock(lock.keyId(), lock.dimension(), positions.clone());
        record.locks.set(at, updated);
        indexLock(updated);
        m_77762_();
        return updated;
    }

    public void removeLock(Lock lock) {
        KeyRecord record = keys.get(lock.keyId());
        if (record == null || !record.locks.remove(lock)) return;
        unindexLock(lock);
        // Removing a key's last lock also removes the key, so getOwnerName and getLockCount fall
        // back to their defaults.
        if (record.locks.isEmpty()) keys.remove(lock.keyId());
        m_77762_();
    }

    private void indexLock(Lock lock) {
        Long2ObjectOpenHashMap<Lock> index =
                lockIndex.computeIfAbsent(lock.dimension(), d -> new Long2ObjectOpenHashMap<>());
        // A later lock overwrites an earlier mapping for the same position.
        for (long pos : lock.positions()) index.put(pos, lock);
    }

    private void unindexLock(Lock lock) {
        Long2ObjectOpenHashMap<Lock> index = lockIndex.get(lock.dimension());
        if (index == null) return;
        // Conditional removal: positions now mapped to another lock stay indexed.
        for (long pos : lock.positions()) index.remove(pos, lock);
    }

    /** The player recorded as placer of the block at {@code pos}, or {@code null}. */
    public UUID getPlacer(ResourceKey<Level> dimension, BlockPos pos) {
        Long2ObjectOpenHashMap<UUID> map = placers.get(dimension);
        return map == null ? null : map.get(pos.m_121878_());
    }

    public void setPlacer(ResourceKey<Level> dimension, BlockPos pos, UUID placer) {
        // Overwrites any placer already recorded for the position and marks the data dirty even if
        // the value is unchanged.
        placers.computeIfAbsent(dimension, d -> new Long2ObjectOpenHashMap<>()).put(pos.m_121878_(), placer);
        m_77762_();
    }

    public void removePlacer(ResourceKey<Level> dimension, BlockPos pos) {
        Long2ObjectOpenHashMap<UUID> map = placers.get(dimension);
        // Only an entry that was actually present marks the data dirty.
        if (map != null && map.remove(pos.m_121878_()) != null) m_77762_();
    }

    /** Cheap signal for "are there any placer entries in this dimension". */
    public boolean hasPlacersIn(ResourceKey<Level> dimension) {
        Long2ObjectOpenHashMap<UUID> map = placers.get(dimension);
        return map != null && !map.isEmpty();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag keyList = new ListTag();
        for (Map.Entry<UUID, KeyRecord> entry : keys.entrySet()) {
            CompoundTag keyTag = new CompoundTag();
            keyTag.m_128362_("Key", entry.getKey());
            keyTag.m_128359_("Owner", entry.getValue().ownerName);
            ListTag lockList = new ListTag();
            for (Lock lock : entry.getValue().locks) {
                CompoundTag lockTag = new CompoundTag();
                lockTag.m_128359_("Dim", lock.dimension().m_135782_().toString());
                lockTag.m_128388_("Pos", lock.positions());
                lockList.add(lockTag);
            }
            keyTag.m_128365_("Locks", lockList);
            keyList.add(keyTag);
        }
        tag.m_128365_("Keys", keyList);

        ListTag placerList = new ListTag();
        for (Map.Entry<ResourceKey<Level>, Long2ObjectOpenHashMap<UUID>> entry : placers.entrySet()) {
            Long2ObjectOpenHashMap<UUID> map = entry.getValue();
            // Empty dimension maps are skipped, so they are not recreated after loading.
            if (map.isEmpty()) continue;
            long[] positions = new long[map.size()];
            // Each UUID takes four ints, so entry i fills ids[4i] to ids[4i+3] beside
            // positions[i]; load checks this four-to-one ratio.
            int[] ids = new int[map.size() * 4];
            int i = 0;
            for (Long2ObjectMap.Entry<UUID> placer : map.long2ObjectEntrySet()) {
                positions[i] = placer.getLongKey();
                System.arraycopy(UUIDUtil.m_235881_(placer.getValue()), 0, ids, i * 4, 4);
                i++;
            }
            CompoundTag dimTag = new CompoundTag();
            dimTag.m_128359_("Dim", entry.getKey().m_135782_().toString());
            dimTag.m_128388_("Pos", positions);
            dimTag.m_128385_("Ids", ids);
            placerList.add(dimTag);
        }
        tag.m_128365_("Placers", placerList);
        return tag;
    }

    public static LockedBlocksData load(CompoundTag tag) {
        LockedBlocksData data = new LockedBlocksData();
        // Locks are rebuilt and indexed as they load, and a key with no loadable lock is not kept.
        for (Tag rawKey : tag.m_128437_("Keys", 10)) {
            CompoundTag keyTag = (CompoundTag) rawKey;
            if (!keyTag.m_128403_("Key")) continue;
            UUID keyId = keyTag.m_128342_("Key");
            KeyRecord record = new KeyRecord();
            record.ownerName = keyTag.m_128461_("Owner");
            for (Tag rawLock : keyTag.m_128437_("Locks", 10)) {
                CompoundTag lockTag = (CompoundTag) rawLock;
                ResourceKey<Level> dim = parseDimension(lockTag.m_128461_("Dim"));
                long[] positions = lockTag.m_128467_("Pos");
                // A lock with an unparseable dimension or no positions is dropped.
                if (dim == null || positions.length == 0) continue;
                Lock lock = new Lock(keyId, dim, positions);
                record.locks.add(lock);
                data.indexLock(lock);
            }
            if (!record.locks.isEmpty()) data.keys.put(keyId, record);
        }

        for (Tag rawDim : tag.m_128437_("Placers", 10)) {
            CompoundTag dimTag = (CompoundTag) rawDim;
            ResourceKey<Level> dim = parseDimension(dimTag.m_128461_("Dim"));
            long[] positions = dimTag.m_128467_("Pos");
            int[] ids = dimTag.m_128465_("Ids");
            // A dimension whose arrays disagree in size is dropped whole; for example, 3 positions
            // need exactly 12 ints.
            if (dim == null || ids.length != positions.length * 4) continue;
            Long2ObjectOpenHashMap<UUID> map = new Long2ObjectOpenHashMap<>(positions.length);
            for (int i = 0; i < positions.length; i++) {
                map.put(positions[i], UUIDUtil.m_235885_(new int[]{ids[i * 4], ids[i * 4 + 1], ids[i * 4 + 2], ids[i * 4 + 3]}));
            }
            // A later tag for the same dimension replaces the map stored by an earlier one.
            data.placers.put(dim, map);
        }
        return data;
    }

    private static ResourceKey<Level> parseDimension(String id) {
        // An id that yields no location gives null, and the caller skips that lock or placer
        // block.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null : ResourceKey.m_135785_(Registries.f_256858_, location);
    }
}
