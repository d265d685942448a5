// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** One stack of a player's item-source snapshot: where it lies and a copy of it. */
public record PlayerItemSourceSnapshotEntry(String sourceId, Component sourceLabel, int slot, ItemStack stack) {
    public boolean isInInventory() {
        return CalnotiaRPGAPI.INVENTORY_SOURCE_ID.equals(sourceId);
    }
}
