// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.NpcNotorietyRankingEntry;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.NpcNotorietySnapshot;

/** Client copy of the notoriety the server synced and of the pages it sent, per NPC type. */
public final class NotorietyClientCache {
    /** A page as received: the player's snapshot, the spec and the ranking. */
    public record PageData(NpcNotorietySnapshot snapshot, NpcNotorietyPageSpec spec, List<NpcNotorietyRankingEntry> ranking) {}

    private static final Map<String, NpcNotorietySnapshot> SNAPSHOTS = new ConcurrentHashMap<>();
    private static final Map<String, PageData> PAGES = new ConcurrentHashMap<>();

    private NotorietyClientCache() {}

    public static NpcNotorietySnapshot snapshot(String npcType) {
        return SNAPSHOTS.get(npcType);
    }

    public static PageData page(String npcType) {
        return PAGES.get(npcType);
    }

    public static void acceptSnapshot(String npcType, NpcNotorietySnapshot snapshot) {
        SNAPSHOTS.put(npcType, snapshot);
    }

    public static void acceptPage(String npcType, NpcNotorietySnapshot snapshot, NpcNotorietyPageSpec spec,
                                  List<NpcNotorietyRankingEntry> ranking) {
        SNAPSHOTS.put(npcType, snapshot);
        PAGES.put(npcType, new PageData(snapshot, spec, List.copyOf(ranking)));
    }
}
