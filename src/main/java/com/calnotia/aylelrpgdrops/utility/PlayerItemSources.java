/*
 * Presents every place a player's items can be taken from as a Source with an id, a label and
 * indexed slots: the main inventory, magic bags in the seven artefact slots, the equipped
 * collector pet, and magic bags and collector cards carried in the inventory. all and find build
 * fresh Source objects on each call. openReserves instead builds the non-inventory sources once
 * and returns a CardReserves that reads the inventory live and routes other ids to that snapshot.
 * Every write goes through the owning container and is then persisted: bag and card contents are
 * written back into their item stacks, capabilities are marked dirty, and changed inventory slots
 * are sent to the client. Writes only replace occupied slots with non-empty stacks, and removal
 * returns the removed items.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * One uniform abstraction over the places a player's items can be taken from: the main
 * inventory, magic bags in the artefact slots and in the inventory, the equipped collector pet
 * and collector cards in the inventory.
 *
 * {@link #openReserves} gathers the non-inventory sources once and addresses them by id
 * afterwards.
 */
public final class PlayerItemSources {
    public static final String INVENTORY_SOURCE_ID = "aylelrpgdrops:inventory";
    private static final int EXCLUDED_HOTBAR_SLOT = 0; // inventory slot never offered as a source
    /**
     * Only openReserves treats this id as another name for the inventory; find and all never
     * return a source with this id.
     */
    public static final String LEVELING_INVENTORY_SOURCE_ID = "aylelrpgleveling:inventory";

    private PlayerItemSources() {
    }

    /**
     * Slots are indexed from 0 to getSlotCount minus one. Every implementation here returns EMPTY
     * for an out-of-range read instead of throwing.
     */
    public interface Source {
        String getId();

        Component getLabel();

        int getSlotCount();

        ItemStack getItem(int slot);

        /**
         * Removes up to {@code count} items from the slot, returning exactly the removed items.
         * Returns {@link ItemStack#EMPTY} when nothing could be removed (locked containers,
         * missing card, etc.).
         */
        ItemStack removeItem(int slot, int count);

        /**
         * Overwrites the given slot; only an occupied slot accepts a non-empty stack.
         * Returns whether the slot was actually accepted.
         */
        boolean setItem(int slot, ItemStack stack);
    }

    /**
     * The player's item sources as gathered by {@link #openReserves}; the inventory is read
     * directly, all other sources are addressed by id.
     */
    public interface CardReserves {
        /** Reads the slot; {@link ItemStack#EMPTY} for unknown source ids. */
        ItemStack get(String sourceId, int slot);

        /**
         * Overwrites the slot. Returns {@code false} for unknown sources or
         * rejected writes (e.g. a locked bag).
         */
        boolean set(String sourceId, int slot, ItemStack stack);

        /** Removes one item from the slot. */
        ItemStack removeOne(String sourceId, int slot);
    }

    /**
     * The non-inventory sources are collected once, at call time, so bags or cards added or moved
     * later are not seen by the returned object. Each bag and card source keeps the contents it
     * loaded on first use for the whole life of the reserve. Inventory slots are read straight
     * from the player every time.
     */
    public static CardReserves openReserves(ServerPlayer player) {
        List<Source> dropsSources = new ArrayList<>();
        collectDropsSources(player, dropsSources);
        return new CardReserves() {
            // A null or empty id counts as the inventory, as do both the drops and the leveling
            // inventory ids.
            private boolean isInventory(String sourceId) {
                return sourceId == null || sourceId.isEmpty()
                        || sourceId.equals(INVENTORY_SOURCE_ID)
                        || sourceId.equals(PlayerItemSources.LEVELING_INVENTORY_SOURCE_ID);
            }

            // Linear search that returns the first source with a matching id, or null when none
            // matches. The callers below turn null into EMPTY or false.
            private Source find(String sourceId) {
                for (Source source : dropsSources) {
                    if (source.getId().equals(sourceId)) return source;
                }
                return null;
            }

            @Override
            public ItemStack get(String sourceId, int slot) {
                if (isInventory(sourceId)) {
                    var items = player.m_150109_().f_35974_;
                    // This path reads any index of the main item list, slot 0 included, and
                    // returns EMPTY outside the list.
                    return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
                }
                Source source = find(sourceId);
                return source == null ? ItemStack.f_41583_ : source.getItem(slot);
            }

            @Override
            public boolean set(String sourceId, int slot, ItemStack stack) {
                if (isInventory(sourceId)) {
                    // Going through get also rejects out-of-range slots, because they read as
                    // EMPTY. So only an occupied slot is replaced, and a null or empty stack is
                    // refused. The new stack is then sent to the client for that slot.
                    if (get(sourceId, slot).m_41619_() || stack == null || stack.m_41619_()) return false;
                    player.m_150109_().f_35974_.set(slot, stack);
                    player.m_150109_().m_6596_();
                    player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, slot, stack));
                    return true;
                }
                Source source = find(sourceId);
                return source != null && source.setItem(slot, stack);
            }

            @Override
            public ItemStack removeOne(String sourceId, int slot) {
                if (isInventory(sourceId)) {
                    if (get(sourceId, slot).m_41619_()) return ItemStack.f_41583_;
                    // Takes a single item. The packet carries what is left in the slot after the
                    // removal, which is EMPTY when the last item was taken.
                    ItemStack removed = player.m_150109_().m_7407_(slot, 1);
                    player.m_150109_().m_6596_();
                    player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, slot,
                            player.m_150109_().f_35974_.get(slot)));
                    return removed;
                }
                Source source = find(sourceId);
                return source == null ? ItemStack.f_41583_ : source.removeItem(slot, 1);
            }
        };
    }

    /**
     * The inventory source always comes first, followed by the drops sources in
     * collectDropsSources order. Each call builds new source objects that load their contents
     * afresh.
     */
    public static List<Source> all(ServerPlayer player) {
        List<Source> out = new ArrayList<>();
        out.add(new InventorySource(player));
        collectDropsSources(player, out);
        return out;
    }

    /**
     * Rebuilds the full list on every call, so each lookup reloads bag and card contents. A null
     * id returns null before anything is built.
     */
    public static Source find(ServerPlayer player, String sourceId) {
        if (sourceId == null) return null;
        for (Source source : all(player)) {
            if (source.getId().equals(sourceId)) return source;
        }
        return null;
    }

    /**
     * Appends in a fixed order: bags in artefact slots 0 to 6, the collector pet when a card is
     * equipped, magic bags in the inventory, then collector cards in the inventory. Both inventory
     * passes skip the excluded hotbar slot. A collector card whose pet UUID reads as null is not
     * offered.
     */
    public static void collectDropsSources(ServerPlayer player, List<Source> out) {
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
        if (slots != null) {
            for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
                if (EffectMagicBag.isMagicBag(slots.getStack(i))) {
                    out.add(new EquippedBagSource(slots, i));
                }
            }
        }
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(player);
        if (equipment != null && equipment.hasEquippedCard()) {
            out.add(new EquippedCollectorSource(equipment));
        }
        List<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            if (i != EXCLUDED_HOTBAR_SLOT && EffectMagicBag.isMagicBag(items.get(i))) {
                out.add(new StoredBagSource(player, i, items.get(i)));
            }
        }
        for (int i = 0; i < items.size(); i++) {
            if (i != EXCLUDED_HOTBAR_SLOT && items.get(i).m_41720_() instanceof AbstractCollectorPetItem) {
                java.util.UUID petId = AbstractCollectorPetItem.readPetUuid(items.get(i));
                if (petId != null) out.add(new CollectorCardSource(player, i, petId));
            }
        }
    }

    /**
     * Reads and writes the player's main item list directly, with no cached copy.
     */
    private record InventorySource(ServerPlayer player) implements Source {
        @Override
        public String getId() {
            return INVENTORY_SOURCE_ID;
        }

        @Override
        public Component getLabel() {
            return Component.m_237115_("gui.aylelrpgdrops.item_source.inventory");
        }

        @Override
        public int getSlotCount() {
            return player.m_150109_().f_35974_.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            // removeItem and setItem check through getItem, so the excluded slot can never be
            // taken from or written through this source.
            if (slot == EXCLUDED_HOTBAR_SLOT || slot < 0 || slot >= getSlotCount()) return ItemStack.f_41583_;
            return player.m_150109_().f_35974_.get(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            if (getItem(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
            ItemStack removed = player.m_150109_().m_7407_(slot, count);
            player.m_150109_().m_6596_();
            // After removal, the slot's current contents, not the removed stack, are sent to the
            // client.
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, slot, player.m_150109_().m_8020_(slot)));
            return removed;
        }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            if (getItem(slot).m_41619_() || stack == null || stack.m_41619_()) return false;
            player.m_150109_().f_35974_.set(slot, stack);
            player.m_150109_().m_6596_();
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, slot, stack));
            return true;
        }
    }

    /** The stack while it is still the magic bag with this unique id; otherwise EMPTY. */
    private static ItemStack sameBag(ItemStack stack, String bagUniqueId) {
        if (!EffectMagicBag.isMagicBag(stack)) return ItemStack.f_41583_;
        return bagUniqueId.equals(MagicBagInventoryHelper.getBagUniqueId(stack)) ? stack : ItemStack.f_41583_;
    }

    /**
     * Keeps the artefact slot index plus the bag's unique id read when the source was built, and
     * reads the bag stack from the capability again on each call.
     */
    private static final class EquippedBagSource implements Source {
        private final PlayerArtefactSlots slots;
        private final int artefactSlot;
        private final String bagUniqueId;
        private SimpleContainer contents;

        EquippedBagSource(PlayerArtefactSlots slots, int artefactSlot) {
            this.slots = slots;
            this.artefactSlot = artefactSlot;
            this.bagUniqueId = MagicBagInventoryHelper.getBagUniqueId(slots.getStack(artefactSlot));
        }

        private ItemStack bag() {
            return sameBag(slots.getStack(artefactSlot), bagUniqueId);
        }

        private SimpleContainer contents() {
            if (contents == null) {
                // The bag is loaded once and cached, and later reads and writes through this
                // object use the cached container rather than the bag's stored data. The container
                // has at least one slot even if the bag reports zero, while getItem still bounds
                // reads by getSlotCount.
                contents = new SimpleContainer(Math.max(1, getSlotCount()));
                ItemStack bag = bag();
                if (!bag.m_41619_()) MagicBagInventoryHelper.loadInventoryFromBag(bag, contents);
            }
            return contents;
        }

        @Override
        public String getId() {
            return "aylelrpgdrops:artefact/" + artefactSlot;
        }

        @Override
        public Component getLabel() {
            ItemStack bag = bag();
            // The slot is shown counting from 1, so artefact slot 0 appears as 1.
            return Component.m_237110_("gui.aylelrpgdrops.item_source.bag", artefactSlot + 1, bag.m_41786_());
        }

        @Override
        public int getSlotCount() {
            ItemStack bag = bag();
            return bag.m_41619_() ? 0 : EffectMagicBag.getBagSlotCount(EffectMagicBag.getBagIdFromStack(bag));
        }

        @Override
        public ItemStack getItem(int slot) {
            return slot < 0 || slot >= getSlotCount() ? ItemStack.f_41583_ : contents().m_8020_(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            // Nothing is removed while the bag with this unique id is reported open. The bag stack
            // and the capability are only updated when something was actually removed.
            if (bag().m_41619_() || MagicBagInventoryHelper.isBagOpen(bagUniqueId)) return ItemStack.f_41583_;
            if (getItem(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
            ItemStack removed = contents().m_7407_(slot, count);
            if (!removed.m_41619_()) {
                MagicBagInventoryHelper.saveInventoryToBag(bag(), contents());
                slots.markDirty();
            }
            return removed;
        }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            if (bag().m_41619_() || MagicBagInventoryHelper.isBagOpen(bagUniqueId)) return false;
            if (getItem(slot).m_41619_() || stack == null || stack.m_41619_()) return false;
            // The whole cached container is written back into the bag stack, then the artefact
            // slots are marked dirty.
            contents().m_6836_(slot, stack);
            MagicBagInventoryHelper.saveInventoryToBag(bag(), contents());
            slots.markDirty();
            return true;
        }
    }

    /**
     * Identifies its bag by inventory slot plus the unique id read when the source was built. A
     * bag with no id is recorded with an empty id.
     */
    private static final class StoredBagSource implements Source {
        private final ServerPlayer player;
        private final int inventorySlot;
        private final String bagUniqueId;
        private SimpleContainer contents;

        StoredBagSource(ServerPlayer player, int inventorySlot, ItemStack bag) {
            this.player = player;
            this.inventorySlot = inventorySlot;
            String id = MagicBagInventoryHelper.getBagUniqueId(bag);
            this.bagUniqueId = id == null ? "" : id;
        }

        /**
         * Returns the stack at the recorded slot only if it is still the bag with this source's
         * unique id; otherwise EMPTY.
         */
        private ItemStack bag() {
            // Checked on every call, so a bag that was moved away or swapped for another makes
            // this source report zero slots and refuse writes.
            return sameBag(player.m_150109_().f_35974_.get(inventorySlot), bagUniqueId);
        }

        private SimpleContainer contents() {
            if (contents == null) {
                contents = new SimpleContainer(Math.max(1, getSlotCount()));
                ItemStack bag = bag();
                // If the bag is already gone at first use, the cache stays an empty container.
                if (!bag.m_41619_()) MagicBagInventoryHelper.loadInventoryFromBag(bag, contents);
            }
            return contents;
        }

        /**
         * Whether the bag may not be written through this source - no longer at the stored slot,
         * or currently open.
         */
        private boolean locked(ItemStack bag) {
            // When no unique id was recorded, only the presence check applies.
            return bag.m_41619_() || (!bagUniqueId.isEmpty()
                    && MagicBagInventoryHelper.isBagOpen(bagUniqueId));
        }

        @Override
        public String getId() {
            // The unique id is part of this id, so a different bag later placed in the same slot
            // gets a different id and is not matched by an old one.
            return "aylelrpgdrops:stored_bag/" + inventorySlot + "/" + bagUniqueId;
        }

        @Override
        public Component getLabel() {
            ItemStack bag = bag();
            return Component.m_237110_("gui.aylelrpgdrops.item_source.stored_bag",
                    bag.m_41619_() ? Component.m_237119_() : bag.m_41786_(), inventorySlot + 1);
        }

        @Override
        public int getSlotCount() {
            ItemStack bag = bag();
            return bag.m_41619_() ? 0 : EffectMagicBag.getBagSlotCount(EffectMagicBag.getBagIdFromStack(bag));
        }

        @Override
        public ItemStack getItem(int slot) {
            return slot < 0 || slot >= getSlotCount() ? ItemStack.f_41583_ : contents().m_8020_(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            ItemStack bag = bag();
            // The lock test uses the same bag stack that save writes into afterwards.
            if (locked(bag) || getItem(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
            ItemStack removed = contents().m_7407_(slot, count);
            if (!removed.m_41619_()) save(bag);
            return removed;
        }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            ItemStack bag = bag();
            if (locked(bag) || getItem(slot).m_41619_() || stack == null || stack.m_41619_()) return false;
            contents().m_6836_(slot, stack);
            save(bag);
            return true;
        }

        /**
         * Writes the cached contents into the bag stack, marks the inventory changed and sends the
         * bag's slot to the client, since the bag item's own data changed.
         */
        private void save(ItemStack bag) {
            MagicBagInventoryHelper.saveInventoryToBag(bag, contents());
            player.m_150109_().m_6596_();
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, inventorySlot, bag));
        }
    }

    /**
     * Reads the capability's pet inventory on every call instead of caching it. A null inventory
     * means zero slots.
     */
    private record EquippedCollectorSource(CollectorPetEquipment equipment) implements Source {
        @Override
        public String getId() {
            return "aylelrpgdrops:collector/equipped";
        }

        @Override
        public Component getLabel() {
            ItemStack card = equipment.getEquippedCard();
            String name = card.m_41720_() instanceof AbstractCollectorPetItem petItem ? petItem.getPetName(card) : "";
            return Component.m_237110_("gui.aylelrpgdrops.item_source.collector", name);
        }

        @Override
        public int getSlotCount() {
            SimpleContainer inventory = equipment.getPetInventory();
            return inventory == null ? 0 : inventory.m_6643_();
        }

        @Override
        public ItemStack getItem(int slot) {
            SimpleContainer inventory = equipment.getPetInventory();
            return inventory == null || slot < 0 || slot >= inventory.m_6643_() ? ItemStack.f_41583_ : inventory.m_8020_(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            if (getItem(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
            // getItem has already confirmed that the inventory is present and the slot is in
            // range, so it is fetched again without a null check.
            ItemStack removed = equipment.getPetInventory().m_7407_(slot, count);
            if (!removed.m_41619_()) equipment.markDirty();
            return removed;
        }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            if (getItem(slot).m_41619_() || stack == null || stack.m_41619_()) return false;
            equipment.getPetInventory().m_6836_(slot, stack);
            equipment.markDirty();
            return true;
        }
    }

    /**
     * Works like StoredBagSource, but is keyed by the pet UUID read from the card and always
     * offers 150 slots.
     */
    private static final class CollectorCardSource implements Source {
        private final ServerPlayer player;
        private final int inventorySlot;
        private final java.util.UUID petId;
        private SimpleContainer contents;

        CollectorCardSource(ServerPlayer player, int inventorySlot, java.util.UUID petId) {
            this.player = player;
            this.inventorySlot = inventorySlot;
            this.petId = petId;
        }

        /**
         * Returns the stack at the recorded slot only if it still carries this source's pet
         * UUID; otherwise EMPTY.
         */
        private ItemStack card() {
            ItemStack stack = player.m_150109_().f_35974_.get(inventorySlot);
            // Checked on every call. If the slot no longer holds a card with this UUID, getItem
            // returns EMPTY and writes are refused.
            return petId.equals(AbstractCollectorPetItem.readPetUuid(stack)) ? stack : ItemStack.f_41583_;
        }

        private SimpleContainer contents() {
            if (contents == null) {
                // The card is loaded once and cached, with the same 150-slot size that
                // getSlotCount reports.
                contents = new SimpleContainer(AbstractCollectorPetItem.INVENTORY_MAX_SLOTS);
                AbstractCollectorPetItem.loadPetInventory(card(), contents);
            }
            return contents;
        }

        @Override
        public String getId() {
            return "aylelrpgdrops:collector_card/" + inventorySlot + "/" + petId;
        }

        @Override
        public Component getLabel() {
            ItemStack card = card();
            String name = card.m_41720_() instanceof AbstractCollectorPetItem petItem ? petItem.getPetName(card) : "";
            return Component.m_237110_("gui.aylelrpgdrops.item_source.collector_card", name);
        }

        @Override
        public int getSlotCount() {
            return AbstractCollectorPetItem.INVENTORY_MAX_SLOTS;
        }

        @Override
        public ItemStack getItem(int slot) {
            if (card().m_41619_() || slot < 0 || slot >= getSlotCount()) return ItemStack.f_41583_;
            return contents().m_8020_(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int count) {
            ItemStack card = card();
            if (card.m_41619_() || getItem(slot).m_41619_() || count <= 0) return ItemStack.f_41583_;
            ItemStack removed = contents().m_7407_(slot, count);
            // Only when something was removed is the cached container saved into the card and the
            // card's slot resent to the client.
            if (!removed.m_41619_()) {
                AbstractCollectorPetItem.savePetInventory(card, contents());
                player.m_150109_().m_6596_();
                player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, inventorySlot, card));
            }
            return removed;
        }

        @Override
        public boolean setItem(int slot, ItemStack stack) {
            ItemStack card = card();
            if (card.m_41619_() || getItem(slot).m_41619_() || stack == null || stack.m_41619_()) return false;
            contents().m_6836_(slot, stack);
            AbstractCollectorPetItem.savePetInventory(card, contents());
            player.m_150109_().m_6596_();
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(-2, 0, inventorySlot, card));
            return true;
        }
    }

    /**
     * Pairs a stack with the source id and slot that CardReserves.get, set and removeOne take,
     * plus a display label.
     */
    public record StoredCard(String sourceId, Component label, int slot, ItemStack stack) {
    }
}
