/*
 * Holds one equipped collector pet card and, while it is in use, a 150-slot pet inventory read out
 * of that card. Callers open the inventory through getPetInventory, and edits to it flip a
 * pending-changes flag through the container listener. flushPetInventory then copies the contents
 * back into the card, and serializeNBT and copyEquippedCard flush first so the card they expose is
 * current. Swapping cards keeps the open inventory only for the same pet UUID, and deserializeNBT
 * always discards it. A separate dirty flag tells the owner that the saved form has changed.
 */
package com.calnotia.aylelrpgdrops.capability;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class CollectorPetEquipment {

    // -----------------------------------------------------------------------
    // Constants
    // -----------------------------------------------------------------------

    private static final int    DATA_VERSION  = 1;

    /**
     * Both keys name entries in the compound written by serializeNBT and read back by
     * deserializeNBT, so renaming either one stops older saved data from loading.
     */
    private static final String KEY_DATA_VERSION      = "collector_equipment_version";
    private static final String KEY_CARD              = "collector_equipped_card";

    // -----------------------------------------------------------------------
    // State
    // -----------------------------------------------------------------------

    private ItemStack  equippedCard = ItemStack.f_41583_;
    /**
     * Raised by any card change or flush and lowered only by clearDirty or deserializeNBT; it
     * tracks the saved form, so edits inside the open pet inventory only count once they are
     * flushed.
     */
    private boolean    dirty        = false;

    /**
     * Cache of the equipped card's pet inventory, opened on first use and
     * marked dirty through its change listener. {@link #setEquippedCard}
     * and {@link #deserializeNBT} drop it when it no longer belongs to the
     * equipped card.
     *
     * Persistence stays manual: {@link #serializeNBT} flushes the open
     * inventory back into the equipped card before it is written out.
     */
    private SimpleContainer petInventory         = null;
    /**
     * UUID of the pet whose inventory is open; setEquippedCard compares it with the incoming card
     * to decide whether the open container still belongs to the slot.
     */
    private UUID            petInventoryPetUuid = null;
    /**
     * True while the open container holds edits not yet written into the card; set by the
     * container listener or by a same-pet card swap, and cleared on flush or forget.
     */
    private boolean         petInventoryDirty   = false;

    // -----------------------------------------------------------------------
    // Card slot
    // -----------------------------------------------------------------------

    /** The card currently equipped. May be ItemStack.EMPTY if nothing is equipped. Treat as read-only — use setEquippedCard() to modify. */
    public ItemStack getEquippedCard() { return equippedCard; }

    /**
     * Sets the equipped card stack.
     * Pass ItemStack.EMPTY (or null) to clear the slot.
     * Always marks dirty.
     */
    public void setEquippedCard(ItemStack stack) {
        // Null is turned into the empty stack, so equippedCard is never null and the later calls
        // on it need no null check.
        ItemStack next = (stack == null) ? ItemStack.f_41583_ : stack;
        if (petInventory != null) {
            // An open inventory only stays bound when the incoming card is the
            // same pet; otherwise it is stale and gets dropped.
            UUID nextUuid = AbstractCollectorPetItem.readPetUuid(next);
            // A null UUID on the incoming card also drops the inventory, so two cards that both
            // lack a UUID are never treated as the same pet.
            if (nextUuid == null || !nextUuid.equals(petInventoryPetUuid)) {
                flushPetInventory();
                forgetPetInventory();
            } else {
                petInventoryDirty = true; // the next flush writes the open inventory into the incoming card
            }
        }
        // The card is replaced only after the check, so pending edits for a different pet are
        // flushed into the outgoing card and never into the incoming one.
        this.equippedCard = next;
        markDirty();
    }

    /**
     * Defensive copy of the equipped card for read-only use, taken after
     * flushing any open pet inventory into it.
     * Prefer this over getEquippedCard() when you need to inspect the card but not store it.
     */
    public ItemStack copyEquippedCard() {
        flushPetInventory();
        // The copy is taken after the flush, so it carries the latest inventory contents while the
        // caller cannot change the held card through it.
        return equippedCard.m_41777_();
    }

    /**
     * The equipped card's pet inventory, opened on first use and reused
     * afterwards. Saved back into the card by {@link #flushPetInventory}.
     * Null when the equipped card is not a pet card.
     */
    public SimpleContainer getPetInventory() {
        // Only the item type is checked, not the UUID: a pet card without a UUID still gets an
        // inventory, but petInventoryPetUuid is then null and any later setEquippedCard drops it.
        if (!(equippedCard.m_41720_() instanceof AbstractCollectorPetItem)) {
            return null;
        }
        if (petInventory == null) {
            SimpleContainer loaded = new SimpleContainer(AbstractCollectorPetItem.INVENTORY_MAX_SLOTS);
            AbstractCollectorPetItem.loadPetInventory(equippedCard, loaded);
            // The listener is attached after loading, and the flag is reset just below, so filling
            // the container from the card is never counted as an edit.
            loaded.m_19164_(changed -> petInventoryDirty = true);
            petInventory        = loaded;
            petInventoryPetUuid = AbstractCollectorPetItem.readPetUuid(equippedCard);
            petInventoryDirty   = false;
        }
        return petInventory;
    }

    /**
     * Writes an open, changed inventory back into the equipped card's stored data.
     * Called by {@link #serializeNBT} and {@link #copyEquippedCard}.
     */
    public void flushPetInventory() {
        // Does nothing when no inventory is open, nothing changed since the last flush, or the
        // slot holds the empty stack; in that last case the pending flag stays raised.
        if (petInventory != null && petInventoryDirty && !equippedCard.m_41619_()) {
            AbstractCollectorPetItem.savePetInventory(equippedCard, petInventory);
            petInventoryDirty = false;
            // Writing into the card changes what serializeNBT will produce, so the outer dirty
            // flag is raised as well.
            markDirty();
        }
    }

    /**
     * Drops the cache without writing it back; used whenever the open container may no longer
     * belong to the equipped card.
     */
    private void forgetPetInventory() {
        petInventory        = null;
        petInventoryPetUuid = null;
        petInventoryDirty   = false;
    }

    /** True if the equipped slot has a non-empty stack */
    public boolean hasEquippedCard() { return !equippedCard.m_41619_(); }

    // -----------------------------------------------------------------------
    // Dirty flag
    // -----------------------------------------------------------------------

    public boolean isDirty()  { return dirty; }
    public void    markDirty(){ dirty = true; }
    public void    clearDirty(){ dirty = false; }

    // -----------------------------------------------------------------------
    // NBT serialization
    // -----------------------------------------------------------------------

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();

        // Flushing first makes the written card include inventory edits made since the last save;
        // this can raise dirty even while the caller is serializing.
        flushPetInventory();

        tag.m_128405_(KEY_DATA_VERSION, DATA_VERSION);

        // An empty slot writes no card entry, which deserializeNBT reads back as the empty stack.
        if (!equippedCard.m_41619_()) {
            tag.m_128365_(KEY_CARD, equippedCard.m_41739_(new CompoundTag()));
        }

        return tag;
    }

    /**
     * Restores state from NBT. Sets the fields directly and resets the dirty flag.
     */
    public void deserializeNBT(CompoundTag tag) {
        // Anything open referred to the previous card's inventory and would
        // flush into a card that may no longer be the right one.
        forgetPetInventory();
        // A null tag resets to an empty slot rather than throwing.
        if (tag == null) {
            equippedCard = ItemStack.f_41583_;
            clearDirty();
            return;
        }

        int savedVersion = tag.m_128441_(KEY_DATA_VERSION) ? tag.m_128451_(KEY_DATA_VERSION) : 0;

        if (tag.m_128441_(KEY_CARD)) {
            // The card is rebuilt from its saved compound; its pet inventory stays closed until
            // getPetInventory reopens it from this card.
            equippedCard = ItemStack.m_41712_(tag.m_128469_(KEY_CARD));
        } else {
            equippedCard = ItemStack.f_41583_;
        }

        // Loaded state matches storage, so dirty is cleared even though the fields just changed.
        clearDirty();
    }
}
