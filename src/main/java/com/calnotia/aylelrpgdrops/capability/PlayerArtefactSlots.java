/*
 * Stores seven artefact item stacks for a player, indexed 0 to 6, and converts them to and from a
 * compound tag. Every slot always holds a non-null stack, with the shared empty stack marking a
 * free slot, so readers need no null checks. Writes go through setStack or clearEmptied and raise
 * a dirty flag for the owner to poll. deserializeNBT rebuilds all slots from a list of stacks,
 * each tagged with its own slot index, and clears the flag.
 */
package com.calnotia.aylelrpgdrops.capability;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class PlayerArtefactSlots {

    /**
     * Bounds every index check and the array length; saved slot indices of this value or higher
     * are ignored on load.
     */
    public static final int SLOT_COUNT = 7;

    private static final int    DATA_VERSION = 1;

    private static final String KEY_DATA_VERSION = "artefact_slots_version";
    private static final String KEY_SLOTS        = "artefact_slots";
    private static final String KEY_SLOT_INDEX   = "slot";

    /**
     * Filled with the empty stack by the constructor and by deserializeNBT, and setStack never
     * stores null, so no element is ever null.
     */
    private final ItemStack[] stacks = new ItemStack[SLOT_COUNT];
    // Starts false; any real write flips this true.
    private boolean dirty = false;

    public PlayerArtefactSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            stacks[i] = ItemStack.f_41583_;
        }
    }

    // -----------------------------------------------------------------------
    // Slot access
    // -----------------------------------------------------------------------

    /** Whether {@code slot} is a real artefact slot (0..6). */
    public static boolean isValidSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    /** The stack in {@code slot}. Returns EMPTY for an out-of-range slot rather than throwing. */
    public ItemStack getStack(int slot) {
        return isValidSlot(slot) ? stacks[slot] : ItemStack.f_41583_;
    }

    /**
     * Sets {@code slot}. No-op for an out-of-range slot. A null or empty
     * stack is stored as EMPTY.
     */
    public void setStack(int slot, ItemStack stack) {
        if (!isValidSlot(slot)) return;
        // Storing the shared empty stack for a cleared slot is what lets clearEmptied tell a freed
        // slot apart from a stack that was used up in place.
        stacks[slot] = (stack == null || stack.m_41619_()) ? ItemStack.f_41583_ : stack;
        markDirty();
    }

    public boolean hasStack(int slot) {
        return !getStack(slot).m_41619_();
    }

    /**
     * Replaces stacks that have become empty with EMPTY.
     * Returns true if anything was cleared.
     */
    public boolean clearEmptied() {
        boolean changed = false;
        for (int i = 0; i < SLOT_COUNT; i++) {
            // An identity check: slots already holding the shared empty stack are skipped, so only
            // stacks that shrank to nothing count, e.g. a stack of 1 consumed to 0 is swapped out
            // and the method returns true.
            if (stacks[i] != ItemStack.f_41583_ && stacks[i].m_41619_()) {
                stacks[i] = ItemStack.f_41583_;
                changed = true;
            }
        }
        if (changed) markDirty();
        return changed;
    }

    // -----------------------------------------------------------------------
    // Dirty flag
    // -----------------------------------------------------------------------

    public boolean isDirty()   { return dirty; }
    public void    markDirty() { dirty = true; }
    public void    clearDirty(){ dirty = false; }

    // -----------------------------------------------------------------------
    // NBT serialization
    // -----------------------------------------------------------------------

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(KEY_DATA_VERSION, DATA_VERSION);

        ListTag list = new ListTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            // Empty slots are skipped, so the list holds only occupied slots and each entry has to
            // carry its own index.
            if (stacks[i].m_41619_()) continue;
            CompoundTag entry = stacks[i].m_41739_(new CompoundTag());
            // The index is stored as a byte inside the stack's own compound; with seven slots it
            // always fits.
            entry.m_128344_(KEY_SLOT_INDEX, (byte) i);
            list.add(entry);
        }
        tag.m_128365_(KEY_SLOTS, list);

        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        // All slots are reset first, so any slot missing from the list loads as empty.
        for (int i = 0; i < SLOT_COUNT; i++) {
            stacks[i] = ItemStack.f_41583_;
        }

        // A null tag, a missing list or a key holding a different tag type leaves every slot
        // empty.
        if (tag != null && tag.m_128425_(KEY_SLOTS, 9)) {
            ListTag list = tag.m_128437_(KEY_SLOTS, 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.m_128728_(i);
                // Masked to 0..255 so a negative byte cannot become a negative index; anything
                // from 7 upward is then skipped by isValidSlot.
                int slot = entry.m_128445_(KEY_SLOT_INDEX) & 0xFF;
                if (!isValidSlot(slot)) continue;
                ItemStack stack = ItemStack.m_41712_(entry);
                // A later entry with the same slot index overwrites an earlier one.
                stacks[slot] = stack.m_41619_() ? ItemStack.f_41583_ : stack;
            }
        }

        // The loaded state matches storage, so the flag is cleared.
        clearDirty();
    }
}
