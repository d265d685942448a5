/*
 * Builds the container menu for the collector pet equipped by a player: a 10 by 6 grid of pet
 * cells, followed by the player's 27 main slots and 9 hotbar slots. openFor resolves the equipped
 * card on the server and builds the menu on the live pet inventory, then sends name, item id, tier
 * and unlock tier to the client constructor. On the server, each pet cell maps to storage index
 * scrollRow * 10 + cell, and ServerData reads the card on every poll to feed the synced data
 * slots. The button handler changes scrollRow and the card options, quick move routes stacks
 * between the two areas, and closing flushes the pet inventory.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Container menu for an equipped collector pet. On the server the grid slots are bound to the live pet
 * inventory; the client works on a plain view container of the visible slots.
 *
 * <p>The grid shows a scrollable window of the pet storage. Slots beyond the unlocked rows are inactive and
 * slots beyond the open slot count refuse items. Pet attributes the GUI needs (level, XP, options) are synced
 * to the client through {@link ContainerData}.</p>
 */
public class CollectorPetMenu extends AbstractContainerMenu {

    /** Fixed window footprint in pixels. */
    public static final int WINDOW_WIDTH = 278;
    public static final int WINDOW_HEIGHT = 246;

    /** Pitch of a slot cell. */
    public static final int SLOT_SIZE = 18;

    /** Slots shown per row. */
    public static final int COLUMNS = 10;

    /** Visible rows at once; the rest of the storage is reached by scrolling. */
    public static final int VISIBLE_ROWS = 6;

    /** Total grid slots bound to the menu, one per visible cell. */
    public static final int VIEW_SLOTS = COLUMNS * VISIBLE_ROWS;

    /** Slot grid position, relative to the window's top-left corner. */
    public static final int GRID_X = 76;
    public static final int GRID_Y = 18;

    /** Player inventory area: main rows start at y=164, the hotbar sits at y=222 (slot positions). */
    public static final int PLAYER_INV_X = 58;
    public static final int PLAYER_INV_Y = 163;
    public static final int HOTBAR_Y = 221;

    /** Option button ids. Id 0 cycles the storage order of this pet; id 1 cycles the sort/filter scheme. */
    public static final int BUTTON_STORAGE_ORDER = 0;
    public static final int BUTTON_SORT_FILTER = 1;

    /** Button ids 20 and up scroll to the row with the matching offset (id - 20). */
    public static final int BUTTON_SCROLL_BASE = 20;

    /**
     * Indices into the synced data slots; DATA_COUNT sizes both the client SimpleContainerData and
     * ServerData, so adding a value means raising it too.
     */
    private static final int DATA_OPEN_SLOTS = 0;
    private static final int DATA_UNLOCKED_ROWS = 1;
    private static final int DATA_SCROLL_ROW = 2;
    private static final int DATA_STORAGE_ORDER = 3;
    private static final int DATA_SORT_FILTER = 4;
    private static final int DATA_LEVEL_LOW = 5;
    private static final int DATA_LEVEL_HIGH = 6;
    private static final int DATA_XP_LOW = 7;
    private static final int DATA_XP_HIGH = 8;
    private static final int DATA_COUNT = 9;

    /** Minimum ticks between two server side refusal messages, throttling fast mouse interaction. */
    private static final int REFUSAL_MESSAGE_COOLDOWN_TICKS = 20;

    /** The pet storage bound to the grid slots. */
    private final Container slotContainer;

    /**
     * On the server this is a ServerData that reads live values from the card; on the client it is
     * a plain SimpleContainerData filled by sync.
     */
    private final ContainerData data;

    // Server-side resolution context. All of these are null on the client: the client side menu is a passive
    // view, populated by the constructor arguments and the synced data slots.
    private final ServerPlayer serverOwner;
    private final CollectorPetEquipment equipment;
    /**
     * Compared against the equipped card's UUID in the validity check, so swapping in a different
     * pet closes the menu.
     */
    private final UUID openedPetUuid;

    /** Top visible storage row, server authoritative and synced to the client through {@link #DATA_SCROLL_ROW}. */
    private int scrollRow = 0;

    /**
     * Starts one cooldown in the past so the very first refusal is shown: at tick 0, 0 - (-20) =
     * 20 is not below 20.
     */
    private int lastRefusalMessageTick = -REFUSAL_MESSAGE_COOLDOWN_TICKS;

    /** Construction-time pet info, handed to the client through the open buffer. */
    private final String petName;
    private final ResourceLocation cardItemId;
    private final int tier;
    private final int sortFilterUnlockTier;

    /** Client-side constructor; reads the pet info from the packet buffer. */
    public CollectorPetMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // The reads must mirror the writes in openFor in the same order: name, item id, tier, then
        // unlock tier.
        this(containerId, playerInventory, new SimpleContainer(VIEW_SLOTS), new SimpleContainerData(DATA_COUNT),
                null, null, null,
                buf.m_130277_(), buf.m_130281_(), buf.m_130242_(), buf.m_130242_());
    }

    private CollectorPetMenu(int containerId, Inventory playerInventory, Container slotContainer, ContainerData clientData,
                             ServerPlayer serverOwner, CollectorPetEquipment equipment, UUID openedPetUuid,
                             String petName, ResourceLocation cardItemId, int tier, int sortFilterUnlockTier) {
        // The server passes null for clientData and the client passes null for the three server
        // fields; isServerSide relies on that split.
        super(ModMenuTypes.COLLECTOR_PET_MENU.get(), containerId);
        this.slotContainer = slotContainer;
        this.serverOwner = serverOwner;
        this.equipment = equipment;
        this.openedPetUuid = openedPetUuid;
        this.petName = petName;
        this.cardItemId = cardItemId;
        this.tier = tier;
        this.sortFilterUnlockTier = sortFilterUnlockTier;
        // Fields are assigned before any slot is built because the slots call getScrollRow,
        // getUnlockedRows and getOpenSlots, which read data and serverOwner.
        this.data = clientData != null ? clientData : new ServerData();

        // Pet grid: 10 columns by the visible rows; scrolling shifts which storage slots they show.
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            for (int col = 0; col < COLUMNS; col++) {
                // Cell x runs from GRID_X + 1 = 77 for column 0 to 77 + 9 * 18 = 239 for column 9;
                // menu slots 0 to 59 are the pet cells.
                m_38897_(new CollectorPetSlot(slotContainer, col + row * COLUMNS,
                        GRID_X + 1 + col * SLOT_SIZE, GRID_Y + 1 + row * SLOT_SIZE));
            }
        }

        // Player inventory rows followed by the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 become menu slots 60 to 86; the hotbar (inventory 0 to
                // 8) follows as menu slots 87 to 95.
                m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                        PLAYER_INV_X + 1 + col * SLOT_SIZE, PLAYER_INV_Y + 1 + row * SLOT_SIZE));
            }
        }
        for (int col = 0; col < 9; col++) {
            m_38897_(new Slot(playerInventory, col, PLAYER_INV_X + 1 + col * SLOT_SIZE, HOTBAR_Y + 1));
        }

        // Registers the data slots last, after data is set, so the client receives the values.
        m_38884_(this.data);
    }

    /**
     * Opens the collector pet GUI for a player, or does nothing when no collector pet is equipped or its
     * inventory, UUID or item id cannot be resolved.
     */
    public static void openFor(ServerPlayer player) {
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(player);
        if (equipment == null || !equipment.hasEquippedCard()) {
            return;
        }
        ItemStack card = equipment.getEquippedCard();
        // The pattern variable petItem supplies the name, tier and registry key used below.
        if (!(card.m_41720_() instanceof AbstractCollectorPetItem petItem)) {
            return;
        }
        SimpleContainer liveInventory = equipment.getPetInventory();
        UUID petUuid = AbstractCollectorPetItem.readPetUuid(card);
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(petItem);
        // Any unresolved part aborts silently, so a card without a UUID never opens a menu.
        if (liveInventory == null || petUuid == null || itemId == null) {
            return;
        }
        String name = petItem.getPetName(card);
        int tier = petItem.getTier(card);
        // The unlock tier is read from config once and sent to the client, so the client's lock
        // state reflects the config at open time, while the button handler re-reads config on each
        // press.
        int unlock = JsonConfigManager.getCollectorSortFilterUnlockTier();
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (containerId, playerInventory, opener) -> new CollectorPetMenu(containerId, playerInventory,
                        liveInventory, null, player, equipment, petUuid, name, itemId, tier, unlock),
                Component.m_237113_(name)),
                buf -> {
                    // Write order must match the reads in the buffer constructor.
                    buf.m_130070_(name);
                    buf.m_130085_(itemId);
                    buf.m_130130_(tier);
                    buf.m_130130_(unlock);
                });
    }

    /**
     * Only the openFor path supplies a non-null owner, so this is the menu's one test for running
     * on the server.
     */
    private boolean isServerSide() {
        return serverOwner != null;
    }

    public String getPetName() {
        return petName;
    }

    public ResourceLocation getCardItemId() {
        return cardItemId;
    }

    public int getTier() {
        return tier;
    }

    public int getSortFilterUnlockTier() {
        return sortFilterUnlockTier;
    }

    public int getOpenSlots() {
        return data.m_6413_(DATA_OPEN_SLOTS);
    }

    public int getUnlockedRows() {
        return data.m_6413_(DATA_UNLOCKED_ROWS);
    }

    public int getScrollRow() {
        // The server uses its own field directly; the client sees the value most recently synced
        // through the scroll data slot.
        return isServerSide() ? scrollRow : data.m_6413_(DATA_SCROLL_ROW);
    }

    public int getStorageOrder() {
        return data.m_6413_(DATA_STORAGE_ORDER);
    }

    public int getSortFilter() {
        return data.m_6413_(DATA_SORT_FILTER);
    }

    public int getPetLevel() {
        // Each data slot carries 16 bits, so the level is split in halves; level 70000 arrives as
        // low 4464 and high 1, and 4464 | (1 << 16) gives 70000 back.
        return (data.m_6413_(DATA_LEVEL_LOW) & 0xFFFF) | ((data.m_6413_(DATA_LEVEL_HIGH) & 0xFFFF) << 16);
    }

    public long getPetXp() {
        // Masks with long constants so a high half of 0xFFFF does not turn negative; the largest
        // result is 4294967295, the cap applied in ServerData.
        return (data.m_6413_(DATA_XP_LOW) & 0xFFFFL) | ((data.m_6413_(DATA_XP_HIGH) & 0xFFFFL) << 16);
    }

    public int getMaxScrollRow() {
        // With 9 unlocked rows the top row can move down to row 3; with 6 or fewer rows no
        // scrolling is possible and the result is 0.
        return Math.max(0, getUnlockedRows() - VISIBLE_ROWS);
    }

    /** True when the pet's tier reaches the sort/filter unlock threshold. */
    public boolean isSortFilterUnlocked() {
        return tier >= sortFilterUnlockTier;
    }

    /**
     * Applies a server-bound option from the view buttons. Unknown ids and ids for locked buttons are ignored
     * on the server.
     */
    @Override
    public boolean m_6366_(Player player, int id) {
        // Only the server changes options, since the client holds no equipment or card.
        if (!isServerSide()) {
            return false;
        }
        ItemStack card = equipment.getEquippedCard();
        if (!(card.m_41720_() instanceof AbstractCollectorPetItem petItem)) {
            return false;
        }
        if (id == BUTTON_STORAGE_ORDER) {
            // Adds one to the stored order; wrapping past the last value is left to
            // setStorageOrder.
            petItem.setStorageOrder(card, petItem.getStorageOrder(card) + 1);
            equipment.markDirty();
            return true;
        }
        if (id == BUTTON_SORT_FILTER) {
            // The tier check uses current config, not the snapshot taken at open, so a config
            // change takes effect without reopening.
            if (petItem.getTier(card) < JsonConfigManager.getCollectorSortFilterUnlockTier()) {
                return false;
            }
            petItem.setSortFilter(card, petItem.getSortFilter(card) + 1);
            equipment.markDirty();
            // After the scheme changes, clears the set-aside items tracked for this player through
            // EffectCollectorPet.
            EffectCollectorPet.forgetSetAsideItems(serverOwner);
            return true;
        }
        if (id >= BUTTON_SCROLL_BASE) {
            int wanted = id - BUTTON_SCROLL_BASE;
            // Id 25 asks for row 5; with a maximum of 3 it is clamped to 3, and a request for the
            // current row returns false.
            int clamped = Math.max(0, Math.min(wanted, getMaxScrollRow()));
            if (clamped == scrollRow) {
                return false;
            }
            // Only the field changes; the cells resolve their storage index from it on each access
            // and the new value reaches the client through the scroll data slot.
            scrollRow = clamped;
            return true;
        }
        return false;
    }

    /**
     * Shift-click quick move. Pet items go to the player inventory; player items go into the pet's open slots
     * on the server, while containers holding other items are refused and stay in the player's inventory.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Menu slots 0 to 59 are pet cells; every later index belongs to the player area.
        Slot source = f_38839_.get(index);
        if (source == null || !source.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = source.m_7993_();
        if (index < VIEW_SLOTS) {
            // Pet -> player inventory.
            ItemStack original = stack.m_41777_();
            // Merges into menu slots 60 to 95 from the end backwards, so the hotbar fills first;
            // if nothing fits the empty result stops the move.
            if (!m_38903_(stack, VIEW_SLOTS, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                source.m_5852_(ItemStack.f_41583_);
            } else {
                source.m_6654_();
            }
            return original;
        }

        // Player inventory -> pet, handled by the server only.
        if (!isServerSide()) {
            // The client cannot know the scrolled storage, so it leaves player-to-pet moves to the
            // server.
            return ItemStack.f_41583_;
        }
        if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
            warnFilledContainerRefused();
            return ItemStack.f_41583_;
        }
        // Insertion goes straight into the live storage up to the open slot count, not through the
        // visible cells, so items can land in rows that are scrolled out of view.
        int moved = CollectorPetInsertMagicBag.insertIntoPetInventory(this.slotContainer, getOpenSlots(), stack);
        if (moved > 0) {
            if (stack.m_41619_()) {
                source.m_5852_(ItemStack.f_41583_);
            } else {
                source.m_6654_();
            }
        }
        // Always returns empty, even after a partial move, so the caller gets no stack to repeat
        // the move with.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The client never closes the menu on its own; the server checks that the player is alive and the same
        // pet with the same live inventory is still equipped.
        if (!isServerSide()) {
            return true;
        }
        // A dead player, an empty card slot, a different pet UUID or a replaced inventory object
        // each make the menu invalid on the server.
        if (!player.m_6084_()) {
            return false;
        }
        ItemStack card = equipment.getEquippedCard();
        if (card.m_41619_()) {
            return false;
        }
        // Uses identity rather than equality: the menu holds the inventory object that was live at
        // open time, and only that one.
        return openedPetUuid.equals(AbstractCollectorPetItem.readPetUuid(card))
                && equipment.getPetInventory() == slotContainer;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        // Inventory edits belong to the live pet storage; force the save on close.
        if (isServerSide()) {
            // Runs after the base close handling so that any changes from that handling are
            // included in the forced save.
            equipment.flushPetInventory();
        }
    }

    private void warnFilledContainerRefused() {
        if (!isServerSide()) {
            return;
        }
        int now = serverOwner.f_19797_;
        // Fast shift-clicks or drags can trigger many refusals in one second; only one message per
        // 20 ticks reaches the player.
        if (now - lastRefusalMessageTick < REFUSAL_MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        lastRefusalMessageTick = now;
        // The second argument true shows the message above the hotbar rather than in chat.
        serverOwner.m_5661_(Component.m_237115_("message.aylelrpgdrops.collector_pet.container_not_empty")
                .m_130940_(ChatFormatting.RED), true);
    }

    /**
     * One visible cell of the pet grid. On the server it maps to the absolute storage index for the current
     * scroll row; on the client it maps to its view index. A slot is active only within the unlocked rows and
     * accepts items only below the open slot count.
     */
    private final class CollectorPetSlot extends Slot {

        /**
         * The fixed cell number 0 to 59; the storage index shown by the cell is derived from it
         * and the scroll row.
         */
        private final int viewIndex;

        CollectorPetSlot(Container container, int viewIndex, int x, int y) {
            super(container, viewIndex, x, y);
            this.viewIndex = viewIndex;
        }

        /** Absolute storage index this cell currently shows. */
        private int petIndex() {
            // With scroll row 2, cell 15 shows storage index 2 * 10 + 15 = 35.
            return getScrollRow() * COLUMNS + viewIndex;
        }

        private int backingIndex() {
            // The client view container only has the 60 visible cells, so there the cell number
            // itself is the index.
            return isServerSide() ? petIndex() : viewIndex;
        }

        @Override
        public ItemStack m_7993_() {
            int index = backingIndex();
            // Guards against scrolled indices beyond the storage size; such cells read as empty.
            return index < f_40218_.m_6643_() ? f_40218_.m_8020_(index) : ItemStack.f_41583_;
        }

        @Override
        public void m_5852_(ItemStack stack) {
            int index = backingIndex();
            // Writes past the storage size are dropped, and the change notification still runs.
            if (index < f_40218_.m_6643_()) {
                f_40218_.m_6836_(index, stack);
            }
            m_6654_();
        }

        @Override
        public ItemStack m_6201_(int amount) {
            int index = backingIndex();
            // Out-of-range cells yield an empty stack, so nothing can be taken from them.
            return index < f_40218_.m_6643_() ? f_40218_.m_7407_(index, amount) : ItemStack.f_41583_;
        }

        @Override
        public int m_150661_() {
            // Reports the index actually used in the backing container, which changes with
            // scrolling on the server.
            return backingIndex();
        }

        @Override
        public boolean m_6659_() {
            // With 7 unlocked rows and scroll row 1, cell 59 maps to index 69, below 70, and stays
            // active.
            return petIndex() < getUnlockedRows() * COLUMNS;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // With 65 open slots and scroll row 1, cell 55 maps to index 65 and refuses items,
            // although its row is active.
            if (petIndex() >= getOpenSlots()) {
                return false;
            }
            // Containers that still hold items are refused here as well as in quick move, so
            // neither placing nor shift-clicking can store them.
            if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
                warnFilledContainerRefused();
                return false;
            }
            return true;
        }
    }

    /**
     * Server-side data slot bridge. Reads the live equipped card on every poll, so the synced values track the
     * pet's item data without the menu ever keeping a stale snapshot.
     */
    private final class ServerData implements ContainerData {

        @Override
        public int m_6413_(int index) {
            ItemStack card = equipment.getEquippedCard();
            // With no pet card equipped, every value reads as 0, which leaves zero unlocked rows
            // and zero open slots on the client.
            if (!(card.m_41720_() instanceof AbstractCollectorPetItem petItem)) {
                return 0;
            }
            switch (index) {
                case DATA_OPEN_SLOTS:
                    return petItem.getOpenInventorySlots(card);
                case DATA_UNLOCKED_ROWS:
                    return petItem.getUnlockedInventoryRows(card);
                case DATA_SCROLL_ROW:
                    // The scroll row is menu state, not card data, and is the one value not taken
                    // from the card.
                    return scrollRow;
                case DATA_STORAGE_ORDER:
                    return petItem.getStorageOrder(card);
                case DATA_SORT_FILTER:
                    return petItem.getSortFilter(card);
                case DATA_LEVEL_LOW:
                    return petItem.getPetLevel(card) & 0xFFFF;
                case DATA_LEVEL_HIGH:
                    return (petItem.getPetLevel(card) >>> 16) & 0xFFFF;
                case DATA_XP_LOW:
                    // Both XP halves come from the clamped value; 5,000,000,000 XP is capped at
                    // 4294967295 and syncs as 65535 and 65535.
                    return (int) (clampedXp(petItem, card) & 0xFFFFL);
                case DATA_XP_HIGH:
                    return (int) ((clampedXp(petItem, card) >>> 16) & 0xFFFFL);
                default:
                    return 0;
            }
        }

        private long clampedXp(AbstractCollectorPetItem petItem, ItemStack card) {
            return Math.min(petItem.getPetXp(card), 0xFFFFFFFFL);
        }

        @Override
        public void m_8050_(int index, int value) {
        }

        @Override
        public int m_6499_() {
            return DATA_COUNT;
        }
    }
}
