/*
 * Routes one item stack across three destinations (the player's own inventory, magic bags in
 * artefact slots, and a pet's container) in one of six player-chosen orders, shrinking that same
 * stack as each destination takes part of it. tryInsertItem picks the order row and hands the
 * stack to each destination in turn. It stops as soon as the stack is used up. The bag path goes
 * through MagicBagInventoryHelper.tryInsertIntoBag and the pet path through
 * insertIntoPetInventory. The caller's stack is the shared state: whatever is left in it
 * afterwards was not placed, and the return value counts what was.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class CollectorPetInsertMagicBag {

    /** Inventaire principal du joueur. */
    public static final int DESTINATION_PLAYER = 0;
    /**
     * These values are both the entries of STORAGE_ORDERS rows and the switch cases in
     * tryInsertItem, so the three constants must stay distinct.
     */
    public static final int DESTINATION_BAGS = 1;
    public static final int DESTINATION_PET = 2;

    private CollectorPetInsertMagicBag() {}

    /**
     * Les 6 ordres de distribution possibles (permutations des trois destinations).
     */
    private static final int[][] STORAGE_ORDERS = {
            { DESTINATION_PLAYER, DESTINATION_BAGS, DESTINATION_PET },
            { DESTINATION_PLAYER, DESTINATION_PET, DESTINATION_BAGS },
            { DESTINATION_BAGS, DESTINATION_PLAYER, DESTINATION_PET },
            { DESTINATION_BAGS, DESTINATION_PET, DESTINATION_PLAYER },
            { DESTINATION_PET, DESTINATION_PLAYER, DESTINATION_BAGS },
            { DESTINATION_PET, DESTINATION_BAGS, DESTINATION_PLAYER }
    };

    /**
     * Any int storageOrder is folded into 0..5 with floorMod, so negatives wrap too: -1 gives row
     * 5 (pet, bags, player) and 7 gives row 1. position is not folded and must be 0..2, or the
     * array access throws.
     */
    public static int getStorageDestination(int storageOrder, int position) {
        return STORAGE_ORDERS[Math.floorMod(storageOrder, STORAGE_ORDERS.length)][position];
    }

    /**
     * Essaie d'insérer un stack dans les destinations suivant
     * l'ordre de distribution du joueur. Le stack passé en paramètre est modifié.
     *
     * @param player le joueur
     * @param stackToInsert le stack à insérer (modifié en place)
     * @param storageOrder ordre de distribution (ramené modulo 6)
     * @param petInventory inventaire du pet, ou null si aucun pet actif
     * @param petOpenSlots nombre de slots ouverts du pet (0 = aucun)
     * @return nombre d'items réellement insérés
     */
    public static int tryInsertItem(ServerPlayer player, ItemStack stackToInsert, int storageOrder, Supplier<? extends Container> petInventory, int petOpenSlots) {
        // A null or already-empty stack inserts nothing and no destination is touched.
        if (player == null || stackToInsert == null || stackToInsert.m_41619_()) {
            return 0;
        }
        // Captured before any destination runs, since every step shrinks stackToInsert in place
        // and the result is worked out as a difference.
        int initialCount = stackToInsert.m_41613_();

        // Same folding as getStorageDestination, e.g. storageOrder 8 uses row 2: bags, then
        // player, then pet.
        int[] order = STORAGE_ORDERS[Math.floorMod(storageOrder, STORAGE_ORDERS.length)];
        for (int destination : order) {
            // No branch's return value is read; progress is measured only through the stack's
            // count after each step.
            switch (destination) {
                case DESTINATION_PLAYER -> player.m_150109_().m_36054_(stackToInsert);
                case DESTINATION_BAGS -> tryInsertIntoEquippedBags(player, stackToInsert);
                case DESTINATION_PET -> {
                    // A null supplier or zero open slots skips the pet step, and the supplier is
                    // only invoked once both checks pass.
                    if (petInventory != null && petOpenSlots > 0) {
                        insertIntoPetInventory(petInventory.get(), petOpenSlots, stackToInsert);
                    }
                }
            }
            // Returning here avoids offering an exhausted stack to later destinations; the full
            // initial count is reported.
            if (stackToInsert.m_41619_()) {
                return initialCount;
            }
        }

        // Partial placement, e.g. 64 in, 40 taken across the three destinations, 24 left in the
        // stack, returns 40.
        return initialCount - stackToInsert.m_41613_();
    }

    /**
     * Insère un stack dans l'inventaire du pet si les slots ouverts le permettent.
     * Refuse les stacks qui contiennent eux-mêmes d'autres items
     * ({@link AbstractCollectorPetItem#holdsOtherItems}).
     *
     * @return nombre d'items réellement insérés
     */
    public static int insertIntoPetInventory(Container petInventory, int openSlots, ItemStack stackToInsert) {
        // Zero or negative openSlots means the pet exposes no room, so nothing moves.
        if (petInventory == null || stackToInsert == null || stackToInsert.m_41619_() || openSlots <= 0) {
            return 0;
        }
        // Règle : un item contenant lui-même d'autres items n'est jamais inséré
        if (AbstractCollectorPetItem.holdsOtherItems(stackToInsert)) {
            return 0;
        }
        // Only the first openSlots slots are usable, capped by the container's real size:
        // openSlots 9 on a 6-slot container scans slots 0..5, openSlots 3 scans only 0..2.
        int limit = Math.min(openSlots, petInventory.m_6643_());
        int initialCount = stackToInsert.m_41613_();

        // 1) Stack sur les slots existants pouvant accueillir le même item
        for (int slot = 0; slot < limit && !stackToInsert.m_41619_(); slot++) {
            ItemStack existing = petInventory.m_8020_(slot);
            if (existing.m_41619_() || !ItemStack.m_150942_(existing, stackToInsert)) {
                continue;
            }
            // The per-slot ceiling is the lower of the item's own limit and the container's limit,
            // so a container with a smaller cap stops merging earlier.
            int maxStackSize = Math.min(existing.m_41741_(), petInventory.m_6893_());
            // toMove is zero or less when the slot is already at the ceiling, which the next check
            // skips; e.g. ceiling 64, existing 50, incoming 20 moves 14 and leaves 6 for later
            // slots.
            int toMove = Math.min(maxStackSize - existing.m_41613_(), stackToInsert.m_41613_());
            if (toMove > 0) {
                existing.m_41769_(toMove);
                stackToInsert.m_41774_(toMove);
            }
        }

        // 2) Slot vide
        for (int slot = 0; slot < limit && !stackToInsert.m_41619_(); slot++) {
            if (petInventory.m_8020_(slot).m_41619_()) {
                int maxStackSize = Math.min(stackToInsert.m_41741_(), petInventory.m_6893_());
                // Merging ran first, so empty slots are taken only after matching partial stacks.
                // This loop then keeps filling empty slots inside the open range until the stack
                // is used up or the range ends.
                petInventory.m_6836_(slot, stackToInsert.m_41620_(maxStackSize));
            }
        }

        int insertedCount = initialCount - stackToInsert.m_41613_();
        // The container is only flagged as changed when something actually moved.
        if (insertedCount > 0) {
            petInventory.m_6596_();
        }
        return insertedCount;
    }

    /**
     * Essaie d'insérer un stack dans les sacs magiques équipés dans les slots d'artefacts.
     */
    private static void tryInsertIntoEquippedBags(ServerPlayer player, ItemStack stackToInsert) {
        if (player == null || stackToInsert == null || stackToInsert.m_41619_()) {
            return;
        }

        // Without the capability there are no artefact slots to search, so the stack passes on
        // unchanged.
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots == null) return;

        // Slots 0 to 6 are scanned in order, so an earlier bag is filled before a later one.
        for (int slot = 0; slot < PlayerArtefactSlots.SLOT_COUNT; slot++) {
            if (stackToInsert.m_41619_()) {
                break;
            }

            ItemStack bagStack = slots.getStack(slot);
            // Non-bag artefacts are skipped. A bag can still refuse on its own terms (open,
            // invalid id, an item that holds items), in which case inserted is 0.
            if (!bagStack.m_41619_() && EffectMagicBag.isMagicBag(bagStack)) {
                int inserted = MagicBagInventoryHelper.tryInsertIntoBag(bagStack, stackToInsert);
                if (inserted > 0) {
                    // The capability is marked dirty only when a bag actually took items.
                    slots.markDirty();
                }
            }
        }
    }
}
