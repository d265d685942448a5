/*
 * Runs a scrollable inventory screen for a magic bag held in one of the player's artefact slots.
 * On the server the menu works on the real bag container: contents are loaded from the bag stack
 * when it opens and saved back when it closes. The client works on a small container that holds
 * only the visible window of slots. Each BagSlot maps its fixed view position to a bag index
 * through the current scroll row. The scroll row and the count of used slots reach the client
 * through the ContainerData registered in the constructor.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Server-authoritative magic bag inventory.
 *
 * The bag grid shows a scrollable viewport over the bag's slots, and the bag
 * contents are saved to the bag item when the menu closes.
 */
public class MagicBagMenu extends AbstractContainerMenu {

    /**
     * On the server this is the full bag container, one entry per bag slot. On the client it holds
     * only layout.viewSlots() entries, and the menu's slot sync fills it.
     */
    private final Container slotContainer;
    private final ContainerData data;
    private final Layout layout;
    private final String bagId;
    private final int slotCount;
    /**
     * Index of the artefact slot the bag was opened from. It is re-read on every validity check
     * and again on close.
     */
    private final int artefactSlot;

    // Server-only (null on client). Tracks ownership so we can enforce closeness
    // and read back the ItemStack reference on close to save contents.
    private final ServerPlayer serverOwner;
    /**
     * Item and unique id taken when the menu opens. The validity check and the save on close
     * compare against them, so a swapped bag is never written to. Both are null and an empty
     * string on the client.
     */
    private final Item openedBagItem;
    private final String openedBagUniqueId;

    /**
     * Screen geometry of the bag grid and the player inventory.
     */
    public record Layout(
            /** True when the adventurer layout is being used. */
            boolean adventurer,
            /** imageWidth in pixels. */
            int width,
            /** imageHeight in pixels. */
            int height,
            /** Columns in the bag grid (8 = adventurer, 14 = other bags). */
            int columns,
            /** Rows the grid draws. */
            int visibleRows,
            /** Top-left of the bag grid; slots sit 1px inside. */
            int gridX,
            int gridY,
            /** Top-left of inventory slot (row 0, col 0). */
            int inventoryX,
            int inventoryY,
            /** Top of the hotbar row. */
            int hotbarY) {
        /**
         * Size of the client view container and the number of bag Slot objects, for example 8 × 7
         * = 56 for adventurer bags and 14 × 6 = 84 otherwise.
         */
        public int viewSlots() {
            return columns * visibleRows;
        }
    }

    /** Eight-column layout for adventurer bags. */
    public static final Layout ADVENTURER_LAYOUT = new Layout(
            true, 276, 250, 8, 7, 14, 28, 57, 169, 227);

    /** Fourteen-column layout for the other magic bags. */
    public static final Layout MAGIC_LAYOUT = new Layout(
            false, 394, 232, 14, 6, 124, 24, 169, 142, 200);

    /**
     * The client and the server both call this with the same bag id, so both sides build the same
     * slot list.
     */
    public static Layout layoutFor(String bagId) {
        return EffectMagicBag.isAdventurerBag(bagId) ? ADVENTURER_LAYOUT : MAGIC_LAYOUT;
    }

    /** Button ids handled by {@link #m_6366_}. */
    public static final int BUTTON_SORT = 0;
    /**
     * Values 3 to 19 are unused, so m_6366_ returns false for them.
     */
    public static final int BUTTON_DEPOSIT_ALL = 1;
    public static final int BUTTON_TAKE_ALL = 2;
    /** Scroll buttons are 20 + targetRow so targets index directly with no mapping. */
    public static final int BUTTON_SCROLL_BASE = 20;

    // DataSlot indices.
    private static final int DATA_SCROLL_ROW = 0;
    /**
     * On the client this value can only be read through data, because the client's usedSlots field
     * is never updated.
     */
    private static final int DATA_USED_SLOTS = 1; // server→client sync of non-empty count
    private static final int DATA_COUNT = 2;
    /**
     * Minimum gap, in the owner's tick counter, between two action-bar refusal messages.
     */
    private static final int REFUSAL_MESSAGE_COOLDOWN_TICKS = 20;

    /**
     * Only authoritative on the server. The client reads the synced value through data instead.
     */
    private int scrollRow = 0;
    private int usedSlots = 0;
    /**
     * Starts true so the first read counts the freshly loaded contents.
     */
    private boolean usedSlotsDirty = true;
    /**
     * Starts one cooldown in the past, so a refusal at tick 0 still shows its message (0 − (−20) =
     * 20 is not below 20).
     */
    private int lastRefusalMessageTick = -REFUSAL_MESSAGE_COOLDOWN_TICKS;

    /**
     * Writes the bag id, slot count and artefact slot read by the client constructor.
     */
    public static void writeOpeningData(FriendlyByteBuf buf, String bagId, int slotCount, int artefactSlot) {
        // The write order and the 64-character limit must match the reads in the client
        // constructor below.
        buf.m_130072_(bagId, 64);
        buf.m_130130_(slotCount);
        buf.m_130130_(artefactSlot);
    }

    /** Client-side constructor - reads the opening data from the buffer. */
    public MagicBagMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buf) {
        // Passing null for the container sends construction down the client branch.
        this(containerId, playerInventory, null,
             buf.m_130136_(64),
             buf.m_130242_(),
             buf.m_130242_());
    }

    /** Server-side constructor - contents are loaded from the bag item. */
    public static MagicBagMenu forArtefactSlot(int containerId, Inventory playerInventory,
                                               Container bagInventory, String bagId, int artefactSlot) {
        // On the server, slotCount is simply the size of the bag container.
        return new MagicBagMenu(containerId, playerInventory, bagInventory, bagId, bagInventory.m_6643_(), artefactSlot);
    }

    private MagicBagMenu(int containerId, Inventory playerInventory, Container serverBagInventory,
                         String bagId, int slotCount, int artefactSlot) {
        // slotCount is floored at 1, so getTotalRows() is never 0 (a count of 0 gives 1 row).
        super(ModMenuTypes.MAGIC_BAG_MENU.get(), containerId);
        this.bagId = bagId;
        this.layout = layoutFor(bagId);
        this.slotCount = Math.max(1, slotCount);
        this.artefactSlot = artefactSlot;

        // Both a container and a ServerPlayer are required. serverOwner must be set before
        // getOpenedBagStack() is called, because that method returns empty while serverOwner is
        // null.
        boolean server = serverBagInventory != null && playerInventory.f_35978_ instanceof ServerPlayer;
        this.serverOwner = server ? (ServerPlayer) playerInventory.f_35978_ : null;
        if (server) {
            this.slotContainer = serverBagInventory;
            ItemStack bagStack = getOpenedBagStack();
            this.openedBagItem = bagStack.m_41720_();
            // A missing id is created here, which lets the close check find this same stack again.
            // The bag is marked open before its contents are loaded.
            this.openedBagUniqueId = MagicBagInventoryHelper.getOrCreateBagUniqueId(bagStack);
            MagicBagInventoryHelper.markBagOpen(openedBagUniqueId);
            MagicBagInventoryHelper.loadInventoryFromBag(bagStack, slotContainer);
            // Dirty-flag the used-slots DataSlot so every real inventory change
            // re-syncs the count without scanning every tick.
            if (slotContainer instanceof SimpleContainer simpleContainer) {
                // The listener only sets a flag, so the slot count is done lazily when the data is
                // next read.
                simpleContainer.m_19164_(container -> usedSlotsDirty = true);
            }
            this.data = new ServerData();
        } else {
            // Sized to the viewport, not to slotCount, because the client sees only the visible
            // rows.
            this.slotContainer = new SimpleContainer(layout.viewSlots());
            this.openedBagItem = null;
            this.openedBagUniqueId = "";
            this.data = new SimpleContainerData(DATA_COUNT);
        }
        // Paired with the call on slotContainer at the end of m_6877_.
        this.slotContainer.m_5856_(playerInventory.f_35978_);

        // Bag slots take menu indices 0 to viewSlots−1 and use an 18px pitch. For example, in the
        // magic layout view slot 15 is row 1, col 1, drawn at (124+1+18, 24+1+18) = (143, 43).
        for (int row = 0; row < layout.visibleRows(); row++)
            for (int col = 0; col < layout.columns(); col++)
                this.m_38897_(new BagSlot(slotContainer, col + row * layout.columns(),
                        layout.gridX() + 1 + col * 18,
                        layout.gridY() + 1 + row * 18));

        // The inner stacks start 1px inside the layout origin.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.m_38897_(new Slot(playerInventory, col + row * 9 + 9,
                        layout.inventoryX() + 1 + col * 18, layout.inventoryY() + 1 + row * 18));

        // The 27 main inventory slots (inventory indices 9–35) come right after the bag slots,
        // followed by the hotbar (inventory indices 0–8), so all player slots lie at menu index
        // viewSlots and above.
        for (int col = 0; col < 9; col++)
            this.m_38897_(new Slot(playerInventory, col,
                    layout.inventoryX() + 1 + col * 18, layout.hotbarY() + 1));

        // Registers the two values so that the server's ServerData readings are copied into the
        // client's SimpleContainerData.
        this.m_38884_(data);
    }

    private boolean isServerSide() {
        return serverOwner != null;
    }

    public Layout getLayout() {
        return layout;
    }

    public String getBagId() {
        return bagId;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public int getScrollRow() {
        // The server reads its own field so there is no sync lag, while the client reads the
        // synced value.
        return isServerSide() ? scrollRow : data.m_6413_(DATA_SCROLL_ROW);
    }

    /**
     * Always taken from data: ServerData on the server, the synced copy on the client.
     */
    public int getUsedSlots() {
        return data.m_6413_(DATA_USED_SLOTS);
    }

    public int getTotalRows() {
        // Ceiling division. For example, 100 slots in 14 columns gives (100+13)/14 = 8 rows.
        return (slotCount + layout.columns() - 1) / layout.columns();
    }

    public int getMaxScrollRow() {
        // With 8 rows and 6 visible rows the maximum is 2. It is never negative when the bag fits
        // in the view.
        return Math.max(0, getTotalRows() - layout.visibleRows());
    }

    /**
     * Handles the sort, deposit, take and scroll buttons on the server.
     */
    public boolean m_6366_(Player player, int id) {
        // Button handling is server-only. The client learns the results through the slot and data
        // sync.
        if (!isServerSide()) return false;
        if (id == BUTTON_SORT) {
            sortBag();
            return true;
        }
        if (id == BUTTON_DEPOSIT_ALL) {
            depositAll(player);
            return true;
        }
        if (id == BUTTON_TAKE_ALL) {
            takeAll(player);
            return true;
        }
        if (id >= BUTTON_SCROLL_BASE) {
            // Target row is id − 20, clamped to the valid range. For example, id 25 with a maximum
            // scroll row of 2 becomes row 2.
            int wanted = Math.max(0, Math.min(id - BUTTON_SCROLL_BASE, getMaxScrollRow()));
            // No change is reported when the row is already the target.
            if (wanted == scrollRow) return false;
            scrollRow = wanted;
            return true;
        }
        return false;
    }

    /**
     * Merges matching stacks, then orders by rarity descending, registry id
     * ascending as tie-break, and stack count descending inside the same item.
     */
    private void sortBag() {
        // Works on copies, so the container is only touched in the write-back loop below.
        List<ItemStack> merged = new ArrayList<>();
        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = slotContainer.m_8020_(i);
            if (stack.m_41619_()) continue;
            ItemStack remaining = stack.m_41777_();
            for (ItemStack target : merged) {
                if (remaining.m_41619_()) break;
                if (!ItemStack.m_150942_(target, remaining)) continue;
                // Room is capped by both the stack's own limit and the container's limit.
                int room = Math.min(target.m_41741_(), slotContainer.m_6893_()) - target.m_41613_();
                if (room <= 0) continue;
                int move = Math.min(room, remaining.m_41613_());
                target.m_41769_(move);
                remaining.m_41774_(move);
            }
            // Any leftover that no existing entry could take starts a new entry.
            if (!remaining.m_41619_()) merged.add(remaining);
        }
        // Items with unknown rarity rank −1 and sort last. Items with the same rank are ordered by
        // registry name, then by count with the largest first.
        merged.sort(Comparator
                .comparingInt(MagicBagMenu::rarityRank).reversed()
                .thenComparing((Function<ItemStack, String>) MagicBagMenu::registryName)
                .thenComparing(Comparator.comparingInt(ItemStack::m_41613_).reversed()));
        // Writes the sorted stacks into slots 0 onwards and empties every slot after them. The
        // merged list is never longer than slotCount, because merging only shrinks it.
        for (int i = 0; i < slotCount; i++) {
            slotContainer.m_6836_(i, i < merged.size() ? merged.get(i) : ItemStack.f_41583_);
        }
        slotContainer.m_6596_();
    }

    /**
     * Returns −1 when there is no rarity name, or when the name is not a constant of
     * TooltipStyle.Rarity.
     */
    private static int rarityRank(ItemStack stack) {
        String name = EffectCollectorPet.resolveRarityName(stack);
        if (name == null) return -1;
        try {
            return TooltipStyle.Rarity.valueOf(name).ordinal();
        } catch (IllegalArgumentException ignored) {
            return -1;
        }
    }

    private static String registryName(ItemStack stack) {
        ResourceLocation key =
                ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Items without a registry key sort first among items of equal rarity.
        return key == null ? "" : key.toString();
    }

    /**
     * Moves stacks from the player's main 27 inventory slots into the bag;
     * containers holding items are left untouched.
     */
    private void depositAll(Player player) {
        List<ItemStack> items = player.m_150109_().f_35974_;
        boolean blocked = false;
        // Starts at 9, so the hotbar is never deposited.
        for (int i = 9; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_41619_()) continue;
            // Stacks for which holdsOtherItems is true are skipped, but they trigger one warning
            // after the loop.
            if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
                blocked = true;
                continue;
            }
            // The stack is checked after insertion. If it is empty, the inventory slot is cleared,
            // and if not, the remainder stays in the player's inventory.
            CollectorPetInsertMagicBag.insertIntoPetInventory(slotContainer, slotCount, stack);
            if (stack.m_41619_()) items.set(i, ItemStack.f_41583_);
        }
        player.m_150109_().m_6596_();
        if (blocked) warnFilledContainerRefused();
    }

    /** Moves every bag stack into the player's inventory. */
    private void takeAll(Player player) {
        // Whatever the player's inventory cannot take stays in the bag slot.
        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = slotContainer.m_8020_(i);
            if (stack.m_41619_()) continue;
            player.m_150109_().m_36054_(stack);
            if (stack.m_41619_()) slotContainer.m_6836_(i, ItemStack.f_41583_);
        }
        slotContainer.m_6596_();
        player.m_150109_().m_6596_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Bag slots are 0 to viewSlots−1. Every other index is a player slot.
        Slot slot = f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        int viewSlots = layout.viewSlots();

        if (index < viewSlots) {
            ItemStack copy = stack.m_41777_();
            // Bag stacks go into the player slot range, filled from its end. If nothing moves, an
            // empty stack is returned.
            if (!m_38903_(stack, viewSlots, f_38839_.size(), true)) return ItemStack.f_41583_;
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
            return copy;
        }

        // Moving into the bag happens only on the server, where the whole bag is present and not
        // just the view.
        if (!isServerSide()) return ItemStack.f_41583_;
        // Containers holding items cannot go into the bag.
        if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
            warnFilledContainerRefused();
            return ItemStack.f_41583_;
        }
        // Inserts into the entire bag through slotCount, not just the visible rows. An empty stack
        // is always returned, so the shift-click is not repeated.
        int moved = CollectorPetInsertMagicBag.insertIntoPetInventory(slotContainer, slotCount, stack);
        if (moved > 0) {
            if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
            else slot.m_6654_();
        }
        return ItemStack.f_41583_;
    }

    /** Valid only for the opener while the same bag stays in its artefact slot. */
    @Override
    public boolean m_6875_(Player player) {
        if (!isServerSide()) return true;
        // Only the ServerPlayer who opened the menu may keep it open.
        if (player == null || !player.m_6084_() || player != serverOwner) return false;

        ItemStack currentBagStack = getOpenedBagStack();
        // The stack must still be the same item with the same non-empty unique id as at opening.
        // If the bag was moved or replaced, the menu closes.
        if (currentBagStack.m_41619_() || currentBagStack.m_41720_() != openedBagItem) return false;
        String currentBagUniqueId = MagicBagInventoryHelper.getBagUniqueId(currentBagStack);
        return !currentBagUniqueId.isEmpty() && currentBagUniqueId.equals(openedBagUniqueId);
    }

    @Override
    public void m_6877_(Player player) {
        // The save runs only if the artefact slot still holds the bag that was opened. The finally
        // block clears the open mark even if the lookup or the save throws.
        if (isServerSide()) {
            try {
                ItemStack bagStack = getOpenedBagStack();
                if (!bagStack.m_41619_()
                        && bagStack.m_41720_() == openedBagItem
                        && openedBagUniqueId.equals(MagicBagInventoryHelper.getBagUniqueId(bagStack))) {
                    MagicBagInventoryHelper.saveInventoryToBag(bagStack, slotContainer);
                    PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(player);
                    // Marks the artefact-slot capability dirty after the bag stack is written.
                    if (slots != null) slots.markDirty();
                }
            } finally {
                MagicBagInventoryHelper.markBagClosed(openedBagUniqueId);
            }
        }
        super.m_6877_(player);
        slotContainer.m_5785_(player);
    }

    /** Live stack in the opened artefact slot, or empty on the client. */
    private ItemStack getOpenedBagStack() {
        // Returns empty on the client or for an invalid slot index, and every caller treats an
        // empty result as "no bag".
        if (serverOwner == null || !PlayerArtefactSlots.isValidSlot(artefactSlot)) return ItemStack.f_41583_;
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(serverOwner);
        return slots == null ? ItemStack.f_41583_ : slots.getStack(artefactSlot);
    }

    private void warnFilledContainerRefused() {
        if (!isServerSide()) return;
        int currentTick = serverOwner.f_19797_;
        // The message is shown at most once per 20 ticks. A refusal at tick 105 after one at tick
        // 90 is silent, because 15 < 20.
        if (currentTick - lastRefusalMessageTick < REFUSAL_MESSAGE_COOLDOWN_TICKS) return;
        lastRefusalMessageTick = currentTick;
        serverOwner.m_5661_(Component.m_237115_("message.aylelrpgdrops.magic_bag.container_not_empty")
                .m_130940_(ChatFormatting.RED), true);
    }

    /** Viewport slot mapped onto the bag through the current scroll row. */
    private final class BagSlot extends Slot {
        /** Index into the visible viewport (0..viewSlots-1) - immutable. */
        private final int viewIndex;

        /**
         * viewIndex is also passed to the base Slot, but the methods below override every read and
         * write to go through backingIndex().
         */
        BagSlot(Container container, int viewIndex, int x, int y) {
            super(container, viewIndex, x, y);
            this.viewIndex = viewIndex;
        }

        /** Resolves the underlying bag index - changes with the scroll row. */
        private int bagIndex() {
            // For example, scroll row 2 with 14 columns maps view slot 3 to bag index 31.
            return getScrollRow() * layout.columns() + viewIndex;
        }

        /**
         * Returns the index for reads/writes: the server uses the bag index,
         * the client view container uses the view index.
         */
        private int backingIndex() {
            return isServerSide() ? bagIndex() : viewIndex;
        }

        @Override
        public ItemStack m_7993_() {
            int index = backingIndex();
            // This bound matters on the server when the last row is only partly filled. Indices
            // past the container's size read as empty.
            return index < f_40218_.m_6643_() ? f_40218_.m_8020_(index) : ItemStack.f_41583_;
        }

        @Override
        public void m_5852_(ItemStack stack) {
            int index = backingIndex();
            if (index < f_40218_.m_6643_()) f_40218_.m_6836_(index, stack);
            m_6654_();
        }

        @Override
        public ItemStack m_6201_(int amount) {
            int index = backingIndex();
            return index < f_40218_.m_6643_() ? f_40218_.m_7407_(index, amount) : ItemStack.f_41583_;
        }

        @Override
        public int m_150661_() {
            // Returns the index the slot currently refers to in its container, which on the server
            // moves with scrolling.
            return backingIndex();
        }

        @Override
        public boolean m_6659_() {
            // Slots past the end of the bag become inactive. With 100 slots, 14 columns and scroll
            // row 2, view row 5 covers bag indices 98–111, so 100–111 are inactive.
            return bagIndex() < slotCount;
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            // Slots past the end of the bag accept nothing.
            if (bagIndex() >= slotCount) return false;
            // Containers holding items must not be nested.
            if (AbstractCollectorPetItem.holdsOtherItems(stack)) {
                warnFilledContainerRefused();
                return false;
            }
            return true;
        }
    }

    private final class ServerData implements ContainerData {
        /**
         * Intentionally left empty: server values come from menu state, not from writes.
         */
        @Override
        public void m_8050_(int index, int value) { }

        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case DATA_SCROLL_ROW -> scrollRow;
                case DATA_USED_SLOTS -> countUsedSlots();
                default -> 0;
            };
        }

        @Override
        public int m_6499_() {
            return DATA_COUNT;
        }

        /**
         * Counts only when the listener has flagged a change, so repeated reads between changes
         * reuse the cached count.
         */
        private int countUsedSlots() {
            if (usedSlotsDirty) {
                int used = 0;
                for (int i = 0; i < slotCount; i++) {
                    if (!slotContainer.m_8020_(i).m_41619_()) used++;
                }
                usedSlots = used;
                usedSlotsDirty = false;
            }
            return usedSlots;
        }
    }
}
