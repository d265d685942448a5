// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calnotia.aylelrpgleveling.LevelingNetwork;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;

/** Client copy of the item-source snapshots the server sent, per filter id, with their revision. */
public final class PlayerItemSourceSnapshotClientCache {
    private record Cached(int revision, List<PlayerItemSourceSnapshotEntry> entries) {}

    private static final Map<String, Cached> CACHE = new ConcurrentHashMap<>();

    private PlayerItemSourceSnapshotClientCache() {}

    /** Asks the server for a fresh snapshot filtered by {@code filterId}. */
    public static void request(String filterId) {
        LevelingNetwork.toServer(new LevelingNetwork.SnapshotRequest(filterId));
    }

    /** Revision of the last snapshot received for this filter; 0 before any. */
    public static int getRevision(String filterId) {
        Cached c = CACHE.get(filterId);
        return c == null ? 0 : c.revision();
    }

    public static List<PlayerItemSourceSnapshotEntry> getEntries(String filterId) {
        Cached c = CACHE.get(filterId);
        return c == null ? List.of() : c.entries();
    }

    /** Stores a snapshot received from the server. */
    public static void accept(String filterId, int revision, List<PlayerItemSourceSnapshotEntry> entries) {
        CACHE.put(filterId, new Cached(revision, List.copyOf(entries)));
    }
}
