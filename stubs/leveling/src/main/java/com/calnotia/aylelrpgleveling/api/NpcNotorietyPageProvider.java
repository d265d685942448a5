// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Supplies one NPC's notoriety page: the player's snapshot, the page spec and the ranking. */
public interface NpcNotorietyPageProvider {
    NpcNotorietySnapshot snapshot(ServerPlayer player);

    NpcNotorietyPageSpec page(ServerPlayer player);

    List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> ranking(MinecraftServer server);
}
