/*
 * Drives magic bags from start to end. A bag is equipped in artefact slot 0 and opened by pressing
 * that slot. The menu's buttons, shift-clicks, the sort button and scroll rows are then checked on
 * both the server menu and the client screen's menu. While open, the slot counts as busy; on
 * closing, the contents are written into the bag and the synced client copy carries no items. The
 * second test also checks that a bag holding items is refused as content, and that opening a bag
 * from an inventory slot only sends a message.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.MagicBagScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.gui.MagicBagMenu;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.MagicBagPacket;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** Magic bags: opened from an artefact slot, buttons, shift-click, contents kept in the bag. */
class MagicBagTest {

    /**
     * Returns the server-side menu, which must be a MagicBagMenu once the slot is pressed.
     */
    private static MagicBagMenu open(ServerPlayer p, ItemStack bag) {
        Artefacts.equip(0, bag);
        Artefacts.press(0);
        return assertInstanceOf(MagicBagMenu.class, p.f_36096_);
    }

    /**
     * Client copy of the menu from the current screen; the cast fails if another screen is open.
     */
    private static MagicBagMenu clientMenu() {
        return ((MagicBagScreen) Minecraft.m_91087_().f_91080_).m_6262_();
    }

    /**
     * Presses a menu button by id, addressed with the client menu's f_38840_ value.
     */
    private static void button(int id) {
        Minecraft.m_91087_().f_91072_.m_105208_(clientMenu().f_38840_, id);
    }

    /**
     * Counts filled slots among the first viewSlots() indices only, so the player inventory after
     * them is not counted.
     */
    private static int used(MagicBagMenu menu) {
        int n = 0;
        for (int i = 0; i < menu.getLayout().viewSlots(); i++) if (menu.m_38853_(i).m_6657_()) n++;
        return n;
    }

    @Test
    void bagOpensFromItsSlotAndItsButtonsMoveItemsThatStayInTheBag() {
        ServerPlayer p = Artefacts.fresh();
        MagicBagMenu menu = open(p, Artefacts.stack(ModItems.ADVENTURER_BAG, 1));
        assertEquals("adventurer_bag", clientMenu().getBagId());
        // With 56 bag slots, menu indices from 56 onward belong to the player inventory, which the
        // shift-click below relies on.
        assertEquals(56, clientMenu().getSlotCount());
        assertTrue(EffectArtefactSlots.isSlotBusy(p, 0));

        p.m_150109_().f_35974_.set(9, Artefacts.stack(ModItems.PET_RENAME_ITEM, 5));
        p.m_150109_().f_35974_.set(10, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 3));
        p.m_150109_().f_35974_.set(2, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 4));
        // Deposit-all takes the renames in slot 9 and the seeds in slot 10 but leaves the 4 seeds
        // in hotbar slot 2, filling 2 bag slots.
        button(MagicBagMenu.BUTTON_DEPOSIT_ALL);
        assertEquals(2, used(menu));
        assertEquals(2, used(clientMenu()));
        assertEquals(2, clientMenu().getUsedSlots());
        assertTrue(p.m_150109_().f_35974_.get(9).m_41619_());
        assertEquals(4, p.m_150109_().f_35974_.get(2).m_41613_(), "the hotbar stays");

        // Shift-click from the inventory, then sort by clicking the sort button on the screen.
        p.m_150109_().f_35974_.set(11, Artefacts.stack(ModItems.PET_RENAME_ITEM, 7));
        // Two renames put in bag slot 20 leave a separate stack for the sort to merge.
        menu.m_38853_(20).m_5852_(Artefacts.stack(ModItems.PET_RENAME_ITEM, 2));
        // Menu index 56 + 2 is the shift-clicked inventory stack; its 7 renames move into the bag
        // and inventory slot 11 empties.
        menu.m_7648_(p, 56 + 2);
        assertTrue(p.m_150109_().f_35974_.get(11).m_41619_());
        MagicBagScreen screen = (MagicBagScreen) Minecraft.m_91087_().f_91080_;
        // The sort button sits at (170, 112) from the screen's top-left; sorting packs the renames
        // and seeds into bag slots 0 and 1.
        Minecraft.m_91087_().standInMouseClick(screen.getGuiLeft() + 170, screen.getGuiTop() + 112, 0);
        assertEquals(2, used(menu));
        assertTrue(menu.m_38853_(0).m_6657_() && menu.m_38853_(1).m_6657_());
        int renames = 0;
        for (int i = 0; i < 2; i++) {
            ItemStack s = menu.m_38853_(i).m_7993_();
            if (s.m_150930_(ModItems.PET_RENAME_ITEM.get())) renames = s.m_41613_();
        }
        // 5 deposited + 2 placed + 7 shift-clicked = 14 renames in one stack.
        assertEquals(14, renames);

        // Closed with Escape: the contents are written into the bag, which is no longer busy.
        KeyMapping.standInPress(256);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertSame(p.f_36095_, p.f_36096_);
        ItemStack bag = Artefacts.slots(p).getStack(0);
        assertTrue(MagicBagInventoryHelper.hasItems(bag));
        assertFalse(EffectArtefactSlots.isSlotBusy(p, 0));
        StandInGame.tick(1);
        // After one tick, the synced client copy of slot 0 shows the bag without items.
        assertFalse(MagicBagInventoryHelper.hasItems(PacketServerToClientSyncArtefactSlots.getClientSnapshot().stacks()[0]));

        // Opened with an empty stack passed to equip, the bag already in slot 0 still shows its
        // two stored stacks.
        menu = open(p, ItemStack.f_41583_);
        assertEquals(2, used(menu));
        button(MagicBagMenu.BUTTON_TAKE_ALL);
        assertEquals(0, used(menu));
        assertEquals(0, used(clientMenu()));
        // The 3 seeds from the bag plus the 4 left in the hotbar make 7.
        assertEquals(7, Artefacts.count(p, ModItems.ANCIENT_OAK_SEED.get()));
        assertEquals(14, Artefacts.count(p, ModItems.PET_RENAME_ITEM.get()));
        Minecraft.m_91087_().f_91080_.m_7379_();
    }

    @Test
    void scrollShowsTheNextRowsAndFilledContainersAreRefused() {
        ServerPlayer p = Artefacts.fresh();
        // A small bag holding one seed, used below as the content a bag must refuse.
        ItemStack full = Artefacts.stack(ModItems.SMALL_MAGIC_BAG, 1);
        SimpleContainer content = new SimpleContainer(1);
        content.m_6836_(0, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 1));
        MagicBagInventoryHelper.saveInventoryToBag(full, content);

        MagicBagMenu menu = open(p, Artefacts.stack(ModItems.SMALL_MAGIC_BAG, 1));
        // A maximum scroll row of 1 means one row of the bag is hidden at first.
        assertEquals(1, clientMenu().getMaxScrollRow());
        menu.m_38853_(0).m_5852_(Artefacts.stack(ModItems.PET_RENAME_ITEM, 1));
        // Scrolling one row hides the item in view slot 0 and brings the last bag slot, menu index
        // 83, into view.
        button(MagicBagMenu.BUTTON_SCROLL_BASE + 1);
        assertEquals(1, menu.getScrollRow());
        assertEquals(1, clientMenu().getScrollRow());
        assertFalse(menu.m_38853_(0).m_6657_());
        assertTrue(menu.m_38853_(83).m_6659_());
        menu.m_38853_(83).m_5852_(Artefacts.stack(ModItems.PET_RENAME_ITEM, 3));
        // Scrolling back to row 0 shows slot 0's item again and hides index 83.
        button(MagicBagMenu.BUTTON_SCROLL_BASE);
        assertTrue(menu.m_38853_(0).m_6657_());
        assertFalse(menu.m_38853_(83).m_6657_(), "the last bag slot is out of view again");

        p.m_150109_().f_35974_.set(9, full);
        // Deposit-all, the shift-click at index 84 and a direct check on slot 1 all refuse the
        // filled bag, which stays in inventory slot 9 with the container_not_empty message sent.
        button(MagicBagMenu.BUTTON_DEPOSIT_ALL);
        assertSame(full, p.m_150109_().f_35974_.get(9));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.magic_bag.container_not_empty"));
        menu.m_7648_(p, 84);
        assertSame(full, p.m_150109_().f_35974_.get(9));
        assertFalse(menu.m_38853_(1).m_5857_(full));
        Minecraft.m_91087_().f_91080_.m_7379_();

        // Right-clicking a bag in the inventory only answers that bags are used from the grimoire.
        p.standInMessages.clear();
        // Opening from inventory slot 9 only sends the use-from-grimoire message and leaves the
        // player's menu unchanged.
        NetworkHandler.INSTANCE.sendToServer(new MagicBagPacket(MagicBagPacket.ACTION_OPEN_FROM_INVENTORY_SLOT, 9));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.use_from_grimoire"));
        assertSame(p.f_36095_, p.f_36096_);
    }
}
