/*
 * Static helpers that find, count, take and give one item type across the f_35974_ list of a
 * player's m_150109_ inventory. Stacks match by item identity, and stacks for which m_41619_ is
 * true are skipped. removeItem calls countItem first, so it either removes the full amount or
 * changes nothing.
 */
package com.calnotia.aylelrpgdrops.utility;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class InventoryManagement {
    public static boolean hasItem(Player player, Item item) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                return true;
            }
        }
        return false;
    }

    public static int countItem(Player player, Item item) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    public static boolean removeItem(Player player, Item item, int amount) {
        // A shortfall returns false before any stack is touched; asking for 10 while holding 7
        // leaves all 7 in place.
        if (countItem(player, item) < amount) {
            return false;
        }
        int remaining = amount;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_41720_() == item) {
                int stackCount = stack.m_41613_();
                // A stack larger than what is still owed is shrunk by that amount and the loop
                // ends; otherwise the whole stack is zeroed and its count subtracted. Owing 5
                // against stacks of 3 and 4 zeros the first stack and leaves 2 in the second.
                if (stackCount > remaining) {
                    stack.m_41774_(remaining);
                    return true;
                } else {
                    remaining -= stackCount;
                    stack.m_41764_(0);
                    if (remaining <= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void addItem(Player player, Item item, int amount) {
        ItemStack stack = new ItemStack(item, amount);
        player.m_150109_().m_36054_(stack);
        // Whatever m_36054_ leaves in the stack is passed on to m_36176_ rather than discarded.
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }
}
