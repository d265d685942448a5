/*
 * Stores a magic bag's contents inside the bag item's own tag data under MagicBagData, as a list
 * of per-slot compounds, and copies them to and from a Container. tryInsertIntoBag is the
 * automatic path: it loads the bag into a temporary container sized by the bag type, merges into
 * matching stacks, then fills empty slots, and saves back only if something moved. Each bag gets a
 * random unique id on first use. Ids registered in the process-wide open set through markBagOpen
 * are refused by tryInsertIntoBag until markBagClosed removes them.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Gestion de l'inventaire des sacs magiques, stocké dans le NBT de l'item.
 * Types NBT utilisés : 1 = byte, 8 = string, 9 = liste, 10 = compound.
 */
public class MagicBagInventoryHelper {
    private static final String MAGIC_BAG_DATA_TAG = "MagicBagData";
    private static final String ITEMS_TAG = "Items";
    private static final String SLOT_TAG = "Slot";
    private static final String BAG_UNIQUE_ID_TAG = "BagUniqueId";
    /**
     * A concurrent set shared across threads; an id stays here until markBagClosed is called with
     * it, and until then that bag takes nothing through tryInsertIntoBag.
     */
    private static final Set<String> OPEN_BAG_IDS = ConcurrentHashMap.newKeySet();

    private MagicBagInventoryHelper() {
    }

    public static void loadInventoryFromBag(ItemStack bagStack, Container targetContainer) {
        if (bagStack.m_41619_() || targetContainer == null) {
            return;
        }

        // The target is emptied first so slots missing from the saved list end up empty rather
        // than keeping old contents.
        clearContainer(targetContainer);
        CompoundTag bagData = bagStack.m_41737_(MAGIC_BAG_DATA_TAG);
        // Without data or an Items list, the container is left fully empty.
        if (bagData == null || !bagData.m_128425_(ITEMS_TAG, 9)) {
            return;
        }

        ListTag itemsList = bagData.m_128437_(ITEMS_TAG, 10);
        for (int i = 0; i < itemsList.size(); i++) {
            CompoundTag itemTag = itemsList.m_128728_(i);
            if (itemTag.m_128425_(SLOT_TAG, 1)) {
                // The slot is stored as a byte, so masking with 0xFF reads it unsigned: slot 200
                // saved as -56 reads back as 200. Entries beyond the container size are dropped.
                int slot = itemTag.m_128445_(SLOT_TAG) & 0xFF;
                if (slot >= 0 && slot < targetContainer.m_6643_()) {
                    ItemStack stack = ItemStack.m_41712_(itemTag);
                    targetContainer.m_6836_(slot, stack);
                }
            }
        }
    }

    public static void saveInventoryToBag(ItemStack bagStack, Container sourceContainer) {
        if (bagStack.m_41619_() || sourceContainer == null) {
            return;
        }

        CompoundTag bagData = bagStack.m_41698_(MAGIC_BAG_DATA_TAG);
        // A fresh list replaces the old one as a whole, so slots emptied in the container
        // disappear from the saved data. The unique id stored beside it in the same compound is
        // not touched.
        ListTag itemsList = new ListTag();
        for (int slot = 0; slot < sourceContainer.m_6643_(); slot++) {
            ItemStack stack = sourceContainer.m_8020_(slot);
            if (!stack.m_41619_()) {
                CompoundTag itemTag = new CompoundTag();
                // Stored as a byte and read back unsigned by loadInventoryFromBag, so slots 0..255
                // round-trip.
                itemTag.m_128344_(SLOT_TAG, (byte) slot);
                stack.m_41739_(itemTag);
                itemsList.add(itemTag);
            }
        }
        bagData.m_128365_(ITEMS_TAG, itemsList);
    }

    public static int tryInsertIntoBag(ItemStack bagStack, ItemStack stackToInsert) {
        if (bagStack.m_41619_() || stackToInsert == null || stackToInsert.m_41619_()) {
            return 0;
        }
        if (!EffectMagicBag.isMagicBag(bagStack)) {
            return 0;
        }
        // Règle : un item contenant lui-même d'autres items n'est jamais stocké dans le sac
        if (AbstractCollectorPetItem.holdsOtherItems(stackToInsert)) {
            return 0;
        }

        String bagId = EffectMagicBag.getBagIdFromStack(bagStack);
        // These checks run before an id is created, so a bag of unknown type or with no slots
        // takes nothing and gains no id.
        if (!EffectMagicBag.isValidBagId(bagId)) {
            return 0;
        }
        int bagSlotCount = EffectMagicBag.getBagSlotCount(bagId);
        if (bagSlotCount <= 0) {
            return 0;
        }

        // The id is created here even if the insert then fails, so the bag's tag data can change
        // on a call that inserts nothing.
        String bagUniqueId = getOrCreateBagUniqueId(bagStack);
        if (isBagOpen(bagUniqueId)) {
            return 0; // Le joueur a le sac ouvert, on fait pas de merge pour éviter de perdre/trasher les items.
        }

        // The bag's contents are copied into a temporary container sized by the bag type, changed
        // there, then written back, so the stored list is the only bag state that changes.
        SimpleContainer tempInventory = new SimpleContainer(bagSlotCount);
        loadInventoryFromBag(bagStack, tempInventory);

        int initialCount = stackToInsert.m_41613_();
        for (int slot = 0; slot < tempInventory.m_6643_() && !stackToInsert.m_41619_(); slot++) {
            ItemStack existing = tempInventory.m_8020_(slot);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stackToInsert)) {
                int maxStackSize = Math.min(existing.m_41741_(), tempInventory.m_6893_());
                if (existing.m_41613_() < maxStackSize) {
                    int space = maxStackSize - existing.m_41613_();
                    // e.g. a slot capped at 64 holding 60, with 10 incoming, moves 4 and leaves 6
                    // for later slots.
                    int toMove = Math.min(space, stackToInsert.m_41613_());
                    if (toMove > 0) {
                        existing.m_41769_(toMove);
                        stackToInsert.m_41774_(toMove);
                        tempInventory.m_6836_(slot, existing);
                    }
                }
            }
        }

        // Empty slots are used only after every matching partial stack, so the bag tops up
        // existing stacks before starting new ones.
        for (int slot = 0; slot < tempInventory.m_6643_() && !stackToInsert.m_41619_(); slot++) {
            ItemStack existing = tempInventory.m_8020_(slot);
            if (existing.m_41619_()) {
                int maxStackSize = Math.min(stackToInsert.m_41741_(), tempInventory.m_6893_());
                int toMove = Math.min(maxStackSize, stackToInsert.m_41613_());
                if (toMove > 0) {
                    ItemStack insertedStack = stackToInsert.m_41777_();
                    insertedStack.m_41764_(toMove);
                    tempInventory.m_6836_(slot, insertedStack);
                    stackToInsert.m_41774_(toMove);
                }
            }
        }

        int insertedCount = initialCount - stackToInsert.m_41613_();
        // The bag's list is only rewritten when at least one item went in.
        if (insertedCount > 0) {
            saveInventoryToBag(bagStack, tempInventory);
        }
        return insertedCount;
    }

    public static boolean hasItems(ItemStack bagStack) {
        if (bagStack == null || bagStack.m_41619_()) {
            return false;
        }
        CompoundTag bagData = bagStack.m_41737_(MAGIC_BAG_DATA_TAG);
        if (bagData == null) {
            return false;
        }
        // A bag with data but no Items list reads as empty.
        return !bagData.m_128437_(ITEMS_TAG, 10).isEmpty();
    }

    /**
     * Retire le contenu NBT d'une copie de sac destinée à l'affichage.
     */
    public static void stripContentsForDisplay(ItemStack copy) {
        if (copy == null || copy.m_41619_()) {
            return;
        }
        CompoundTag bagData = copy.m_41737_(MAGIC_BAG_DATA_TAG);
        if (bagData != null) {
            // Only the Items list is removed, so the display copy keeps its unique id and other
            // bag data.
            bagData.m_128473_(ITEMS_TAG);
        }
    }

    /**
     * Retourne l'UUID d'un sac, ou en crée un si encore absent.
     */
    public static String getOrCreateBagUniqueId(ItemStack bagStack) {
        if (bagStack.m_41619_()) {
            // An empty stack gets a blank id, which markBagOpen, markBagClosed and isBagOpen all
            // treat as no bag.
            return "";
        }
        CompoundTag bagData = bagStack.m_41698_(MAGIC_BAG_DATA_TAG);
        if (!bagData.m_128425_(BAG_UNIQUE_ID_TAG, 8)) {
            // A random UUID is written once; later calls return the stored value, so the id stays
            // stable as long as the item's data does.
            bagData.m_128359_(BAG_UNIQUE_ID_TAG, UUID.randomUUID().toString());
        }
        return bagData.m_128461_(BAG_UNIQUE_ID_TAG);
    }

    /**
     * Retourne l'UUID du sac ou une chaîne vide s'il n'a pas encore été initialisé.
     */
    public static String getBagUniqueId(ItemStack bagStack) {
        // Unlike getOrCreateBagUniqueId, this does not create an id, so it returns a blank id for
        // a bag never used before.
        if (bagStack.m_41619_()) {
            return "";
        }
        CompoundTag bagData = bagStack.m_41737_(MAGIC_BAG_DATA_TAG);
        if (bagData != null && bagData.m_128425_(BAG_UNIQUE_ID_TAG, 8)) {
            return bagData.m_128461_(BAG_UNIQUE_ID_TAG);
        }
        return "";
    }

    public static void markBagOpen(String bagUniqueId) {
        // Blank ids are ignored, so a bag without an id can never be marked open.
        if (bagUniqueId == null || bagUniqueId.isBlank()) {
            return;
        }
        OPEN_BAG_IDS.add(bagUniqueId);
    }

    public static void markBagClosed(String bagUniqueId) {
        if (bagUniqueId == null || bagUniqueId.isBlank()) {
            return;
        }
        OPEN_BAG_IDS.remove(bagUniqueId);
    }

    public static boolean isBagOpen(String bagUniqueId) {
        if (bagUniqueId == null || bagUniqueId.isBlank()) {
            return false;
        }
        return OPEN_BAG_IDS.contains(bagUniqueId);
    }

    private static void clearContainer(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            // Every slot is reset, including those the saved data will refill right after.
            container.m_6836_(i, ItemStack.f_41583_);
        }
    }
}
