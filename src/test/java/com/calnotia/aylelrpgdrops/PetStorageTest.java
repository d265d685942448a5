/*
 * Exercises the collector pet's storage: opening its menu by interacting with the live pet, the
 * client screen's buttons and scroll wheel, shift-click transfers, and how picked-up loot is
 * routed between the pet, the player's inventory and magic bags. Every test starts from a reset
 * player moved to CollectorPetTest.AREA. tearDown closes any open menu, drops the client screen,
 * empties every artefact slot, resets the pet again and returns the player to where setUp found
 * them, so no test sees another's state. The card's tier, level, storage order, sort filter and
 * items all live on its ItemStack, and button results are read back from
 * equipment.getEquippedCard().
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.client.CollectorPetScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.gui.CollectorPetMenu;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PetStorageTest {

    private ServerPlayer sp;
    /**
     * Position captured in setUp before the move to AREA, so tearDown can put the player back
     * there.
     */
    private Vec3 home;

    @BeforeEach
    void setUp() {
        sp = StandInGame.player();
        home = sp.position();
        // Reset before moving, so no pet or card left by an earlier test follows the player into
        // the area.
        CollectorPetTest.reset(sp);
        sp.m_6021_(CollectorPetTest.AREA.x, CollectorPetTest.AREA.y, CollectorPetTest.AREA.z);
    }

    @AfterEach
    void tearDown() {
        // The open menu differs from the player's own inventory menu only while some other menu is
        // open; closing it also runs its save-on-close path.
        if (sp.f_36096_ != sp.f_36095_) sp.m_6915_();
        // Drops the client screen left behind by the storage test, so the next test's cast of the
        // current screen finds the one it opened.
        Minecraft.m_91087_().m_91152_(null);
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(sp);
        // Clears every artefact slot, not just slot 2, because
        // storageOrdersRouteBetweenPlayerBagsAndPet puts a bag there.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) slots.setStack(i, ItemStack.EMPTY);
        CollectorPetTest.reset(sp);
        sp.m_6021_(home.x, home.y, home.z);
    }

    /**
     * Sums counts over all main-inventory stacks of the item, so a stack split across several
     * slots still adds up to its total.
     */
    private static int count(ServerPlayer player) {
        return player.getInventory().items.stream().filter(s -> s.getItem() == Items.f_42155_).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void ownerRightClickOpensTheStorageWhoseButtonsAndContentsAreSavedInTheCard() {
        ItemStack card = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Porter");
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.getItem();
        item.setTier(card, 8); // 8 rows: the grid of 6 scrolls by 2, and the sort filter is unlocked
        item.addExperience(card, 5_000); // some levels, so more than one slot is open
        CollectorPetEquipment equipment = CollectorPetTest.equipThroughPacket(sp, card);
        Entity pet = EffectCollectorPet.getLiveCollector(sp);

        // The owner's interaction with the live pet must report success; it opens CollectorPetMenu
        // on the server and CollectorPetScreen on the client, both read below.
        assertTrue(sp.m_36157_(pet, InteractionHand.MAIN_HAND).m_19077_());
        CollectorPetMenu menu = (CollectorPetMenu) sp.f_36096_;
        Minecraft mc = Minecraft.m_91087_();
        CollectorPetScreen screen = (CollectorPetScreen) mc.f_91080_;
        CollectorPetMenu clientMenu = screen.m_6262_();
        assertEquals("Porter", clientMenu.getPetName());
        assertEquals(8, clientMenu.getUnlockedRows());
        // Eight unlocked rows with six visible: 8 - 6 = 2 is the highest scroll row.
        assertEquals(2, clientMenu.getMaxScrollRow());
        assertTrue(clientMenu.isSortFilterUnlocked());
        // The window is centred, so button and wheel positions below are given relative to its
        // top-left corner.
        int left = (screen.f_96543_ - CollectorPetMenu.WINDOW_WIDTH) / 2;
        int top = (screen.f_96544_ - CollectorPetMenu.WINDOW_HEIGHT) / 2;

        // Storage order button (left column, under the portrait) then the sort/filter button.
        mc.standInMouseClick(left + 10, top + 110, 0);
        // Clicked twice, so the sort filter steps 0 -> 1 -> 2, while the single order click above
        // gives 1.
        mc.standInMouseClick(left + 10, top + 130, 0);
        mc.standInMouseClick(left + 10, top + 130, 0);
        ItemStack live = equipment.getEquippedCard();
        assertEquals(1, item.getStorageOrder(live));
        assertEquals(2, item.getSortFilter(live));
        // The client menu must carry the same values as the card, or the screen would show stale
        // buttons.
        assertEquals(1, clientMenu.getStorageOrder());
        assertEquals(2, clientMenu.getSortFilter());

        // The wheel scrolls the grid one row at a time, clamped to the last row.
        screen.m_6050_(left + 100, top + 50, -1);
        assertEquals(1, menu.getScrollRow());
        assertEquals(1, clientMenu.getScrollRow());
        // Two more downward steps would reach row 3, but the scroll row is clamped at the maximum
        // of 2.
        screen.m_6050_(left + 100, top + 50, -1);
        screen.m_6050_(left + 100, top + 50, -1);
        assertEquals(2, menu.getScrollRow());

        // Shift-clicking items from the player into the pet: they go to the open storage slots.
        sp.getInventory().items.set(9, new ItemStack(Items.f_42155_, 40));
        menu.m_7648_(sp, 60); // menu slot 60 is inventory slot 9
        assertTrue(sp.getInventory().items.get(9).isEmpty());
        // The items land in storage slot 0, the first open slot.
        assertEquals(40, equipment.getPetInventory().m_8020_(0).getCount());
        // A card holding items of its own is refused with a warning.
        ItemStack filled = CollectorPetTest.card(ModItems.FOX_COLLECTOR_PET, null);
        // A 150-slot container, the size used for the pet's storage elsewhere in these tests, is
        // filled and saved into the card so the card holds items.
        SimpleContainer box = new SimpleContainer(150);
        box.m_6836_(0, new ItemStack(Items.f_42155_, 1));
        AbstractCollectorPetItem.savePetInventory(filled, box);
        sp.getInventory().items.set(10, filled);
        menu.m_7648_(sp, 61);
        // The filled card stays in inventory slot 10 instead of moving into the pet.
        assertSame(ModItems.FOX_COLLECTOR_PET.get(), sp.getInventory().items.get(10).getItem());
        // The most recent action-bar message must be the container-not-empty key.
        assertEquals("message.aylelrpgdrops.collector_pet.container_not_empty",
                sp.standInActionBarMessages.get(sp.standInActionBarMessages.size() - 1).getString());
        sp.getInventory().items.set(10, ItemStack.EMPTY);

        // Closing the screen saves the storage into the card, which keeps it once unequipped.
        sp.m_6915_();
        EffectCollectorPet.unequip(sp);
        // After unequipping, the pig card is found in the player's inventory by its item.
        ItemStack storedCard = sp.getInventory().items.stream()
                .filter(s -> s.getItem() == ModItems.PIG_COLLECTOR_PET.get()).findFirst().orElseThrow();
        assertTrue(AbstractCollectorPetItem.hasPetInventoryItems(storedCard));
        SimpleContainer reloaded = new SimpleContainer(150);
        AbstractCollectorPetItem.loadPetInventory(storedCard, reloaded);
        assertEquals(40, reloaded.m_8020_(0).getCount());
        // The storage order set by the button travels with the card too, not only its items.
        assertEquals(1, item.getStorageOrder(storedCard));
    }

    @Test
    void sortFilterAndScrollStayLockedBelowTheirTier() {
        // A fresh card with no tier or experience set, so both the sort filter and scrolling are
        // locked.
        CollectorPetEquipment equipment = CollectorPetTest.equipThroughPacket(sp, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, null));
        sp.m_36157_(EffectCollectorPet.getLiveCollector(sp), InteractionHand.MAIN_HAND);
        CollectorPetMenu menu = (CollectorPetMenu) sp.f_36096_;
        ItemStack card = equipment.getEquippedCard();
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.getItem();

        // Locked buttons report false and change nothing, as the two checks after them show.
        assertFalse(menu.m_6366_(sp, CollectorPetMenu.BUTTON_SORT_FILTER));
        assertFalse(menu.m_6366_(sp, CollectorPetMenu.BUTTON_SCROLL_BASE + 3));
        assertEquals(0, item.getSortFilter(card));
        assertEquals(0, menu.getScrollRow());
        // The storage order wraps after its six orders.
        for (int i = 0; i < 7; i++) menu.m_6366_(sp, CollectorPetMenu.BUTTON_STORAGE_ORDER);
        assertEquals(1, item.getStorageOrder(card));
        // At level 1 of tier 1 a single slot is open: a second kind of item does not fit.
        sp.getInventory().items.set(9, new ItemStack(Items.f_42155_, 10));
        sp.getInventory().items.set(10, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 3));
        // Menu slots 60 and 61 map to inventory slots 9 and 10.
        menu.m_7648_(sp, 60);
        menu.m_7648_(sp, 61);
        // The first kind fills the single open slot; the second has nowhere to go and all 3 stay
        // in the player's slot.
        assertEquals(10, equipment.getPetInventory().m_8020_(0).getCount());
        assertEquals(3, sp.getInventory().items.get(10).getCount());
        // Unequipping the card closes the menu on the next tick.
        CollectorPetTest.reset(sp);
        // The menu is only closed on the following tick, so one tick must pass before checking.
        StandInGame.tick(1);
        assertSame(sp.f_36095_, sp.f_36096_);
    }

    @Test
    void pickedUpLootFollowsTheCardsStorageOrder() {
        ItemStack card = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Router");
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.getItem();
        item.setStorageOrder(card, 4); // pet, player, bags
        CollectorPetEquipment equipment = CollectorPetTest.equipThroughPacket(sp, card);

        // Two stacks of the same item placed near the player, 64 and 10, so together they overflow
        // the single open pet slot.
        ItemEntity loot = CollectorPetTest.drop(sp.m_284548_(), CollectorPetTest.AREA.x + 4, CollectorPetTest.AREA.y,
                CollectorPetTest.AREA.z, new ItemStack(Items.f_42155_, 64));
        ItemEntity more = CollectorPetTest.drop(sp.m_284548_(), CollectorPetTest.AREA.x + 4, CollectorPetTest.AREA.y,
                CollectorPetTest.AREA.z + 1, new ItemStack(Items.f_42155_, 10));
        // Enough ticks for the pet to collect both drops.
        StandInGame.tick(80);

        // The one open pet slot takes the first 64; the rest goes on to the player.
        assertTrue(loot.isRemoved());
        assertTrue(more.isRemoved());
        assertEquals(64, equipment.getPetInventory().m_8020_(0).getCount());
        assertEquals(10, count(sp));
        // The collected count covers everything picked up, 64 + 10 = 74, including what was passed
        // on to the player.
        assertEquals(74, item.getCollectedCount(equipment.getEquippedCard()));
    }

    @Test
    void storageOrdersRouteBetweenPlayerBagsAndPet() {
        // A small magic bag in artefact slot 2 is the bag the routing can reach.
        PlayerArtefactSlots slots = PlayerArtefactSlotsCapabilityHandler.get(sp);
        ItemStack bag = new ItemStack(ModItems.SMALL_MAGIC_BAG.get());
        slots.setStack(2, bag);
        // A plain 150-slot container stands for the pet inventory; it is handed over by supplier,
        // and the last argument 3 is the number of open pet slots.
        SimpleContainer pet = new SimpleContainer(150);

        // Bags first: the bag takes it.
        ItemStack stack = new ItemStack(Items.f_42155_, 5);
        assertEquals(5, CollectorPetInsertMagicBag.tryInsertItem(sp, stack, 2, () -> pet, 3));
        assertTrue(MagicBagInventoryHelper.hasItems(slots.getStack(2)));
        // The bag took all five, so none reached the player.
        assertEquals(0, count(sp));
        // Pet first, then bags (-1 folds to order 5): the pet takes it.
        stack = new ItemStack(Items.f_42155_, 7);
        assertEquals(7, CollectorPetInsertMagicBag.tryInsertItem(sp, stack, -1, () -> pet, 3));
        assertEquals(7, pet.m_8020_(0).getCount());
        // Player first: the inventory takes it.
        stack = new ItemStack(Items.f_42155_, 9);
        // With the player first, all nine go to the inventory even though the pet still has room.
        assertEquals(9, CollectorPetInsertMagicBag.tryInsertItem(sp, stack, 0, () -> pet, 3));
        assertEquals(9, count(sp));
        // No open pet slot and a full inventory and bag: what is left stays in the stack.
        assertEquals(0, CollectorPetInsertMagicBag.insertIntoPetInventory(pet, 0, new ItemStack(Items.f_42155_, 1)));
        // Every one of the 36 main inventory slots is filled with full stacks of another item, and
        // the bag is removed, leaving only the pet with room.
        for (int i = 0; i < 36; i++) sp.getInventory().items.set(i, new ItemStack(ModItems.PET_RENAME_ITEM.get(), 64));
        slots.setStack(2, ItemStack.EMPTY);
        stack = new ItemStack(Items.f_42155_, 64 * 3 + 5);
        int placed = CollectorPetInsertMagicBag.tryInsertItem(sp, stack, 1, () -> pet, 3);
        // With three open pet slots: slot 0 tops up from 7 to 64 (57), slots 1 and 2 take 64 each,
        // so 57 + 128 = 185 are placed and 197 - 185 = 12 remain in the stack.
        assertEquals(64 - 7 + 64 * 2, placed);
        assertEquals(64 * 3 + 5 - placed, stack.getCount());
    }
}
