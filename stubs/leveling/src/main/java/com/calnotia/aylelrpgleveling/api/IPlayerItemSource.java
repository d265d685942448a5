// Replacement for the companion mod aylelrpgleveling's API (not the real mod): only what aylelrpgdrops calls.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** A place a player's items can be read from and taken from, with indexed slots. */
public interface IPlayerItemSource {
    String getId();

    Component getLabel();

    int getSlotCount();

    ItemStack getItem(int slot);

    ItemStack removeItem(int slot, int count);

    boolean setItem(int slot, ItemStack stack);
}
