// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

/** A player's notoriety with one NPC: level, points past that level, cost of the next step, total. */
public record NpcNotorietySnapshot(int level, long progress, long nextStep, long total) {
}
