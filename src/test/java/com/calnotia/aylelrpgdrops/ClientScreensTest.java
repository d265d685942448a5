/*
 * Opens each mod screen the way the game does: through an artefact press, a right-click on a pet
 * or a master NPC, a server packet, or a right-click with a held rename item. Each test first
 * checks that the client screen's menu matches the menu open on the server. It then draws the
 * screen through render, which also requires the pose stack to end balanced, and clicks at pixel
 * offsets from the screen's left and top to reach its buttons, checking the effect on the server.
 * close() runs after each test and resets the pet state and the player, so an open screen or menu
 * does not carry into the next test.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.ArtefactMasterScreen;
import com.calnotia.aylelrpgdrops.client.CollectorMasterScreen;
import com.calnotia.aylelrpgdrops.client.CollectorPetScreen;
import com.calnotia.aylelrpgdrops.client.MagicBagScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.entity.ModEntities;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.gui.CollectorPetMenu;
import com.calnotia.aylelrpgdrops.gui.GUIGeneral;
import com.calnotia.aylelrpgdrops.gui.LifeSoulScreen;
import com.calnotia.aylelrpgdrops.gui.MagicBagMenu;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.OpenLifeSoulScreenPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The screens bound in client/ModScreens and the two plain screens, opened as the game opens them. */
class ClientScreensTest {

    /**
     * GLFW key code for Escape.
     */
    private static final int ESCAPE = 256;

    @AfterEach
    void close() {
        CollectorPetTest.reset(StandInGame.player());
        Artefacts.fresh();
    }

    /** A master NPC spawned beside the player and right-clicked on the server, as the player does. */
    private static Mob rightClickNewMaster(ServerPlayer p, Mob master) {
        // The master is placed one block beside the player so the right-click reaches it; a failed
        // interaction stops the test before any screen check.
        master.m_6034_(p.m_20185_() + 1, p.m_20186_(), p.m_20189_());
        p.m_284548_().m_7967_(master);
        assertTrue(p.m_36157_(master, InteractionHand.MAIN_HAND).m_19077_());
        return master;
    }

    /**
     * Matches a fragment of any text drawn; the tests look for translation-key fragments such as
     * dialog.rumor.
     */
    private static boolean drew(GuiGraphics g, String part) {
        return g.standInText().stream().anyMatch(t -> t.contains(part));
    }

    /**
     * Returns the first widget whose label contains the text, and throws when none does.
     */
    private static AbstractWidget widget(Screen screen, String label) {
        return screen.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().contains(label))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow();
    }

    private static boolean click(AbstractWidget w) {
        // Clicks 2 px inside the widget's top-left corner; the result tells whether any element
        // handled the click.
        return Minecraft.m_91087_().standInMouseClick(w.m_252754_() + 2, w.m_252907_() + 2, 0);
    }

    static GuiGraphics render(Screen screen, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_());
        screen.m_88315_(g, mouseX, mouseY, 0F);
        // Fails the test when drawing leaves the pose stack unbalanced.
        assertTrue(g.m_280168_().m_85851_(), "pose stack left balanced");
        return g;
    }

    @Test
    void magicBagScreenDrawsTheBagAndItsLeftTabButtonsReachTheServerMenu() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        Artefacts.equip(0, Artefacts.stack(ModItems.SMALL_MAGIC_BAG, 1));
        // Slot 9 is the first slot past the hotbar, so it belongs to the main inventory that the
        // deposit button empties.
        p.m_150109_().f_35974_.set(9, Artefacts.stack(ModItems.ANCIENT_OAK_SEED, 5));
        Artefacts.press(0);

        MagicBagScreen screen = assertInstanceOf(MagicBagScreen.class, mc.f_91080_);
        MagicBagMenu server = assertInstanceOf(MagicBagMenu.class, p.f_36096_);
        assertEquals(server.f_38840_, screen.m_6262_().f_38840_);
        GuiGraphics g = render(screen, 0, 0);
        assertTrue(drew(g, "small_magic_bag"));
        assertTrue(g.standInItems().stream().anyMatch(s -> s.m_150930_(ModItems.SMALL_MAGIC_BAG.get())));

        // The magic bags stack their buttons in the left tab: the second one deposits the main inventory.
        int left = screen.getGuiLeft(), top = screen.getGuiTop();
        // top + 125 falls in the gap between the first two left-tab buttons, so nothing is handled
        // and the seeds stay put; top + 132 lands on the second button, which moves them into bag
        // slot 0.
        assertFalse(mc.standInMouseClick(left + 20, top + 112 + 13, 0), "the gap between two buttons");
        assertFalse(p.m_150109_().f_35974_.get(9).m_41619_());
        assertTrue(mc.standInMouseClick(left + 20, top + 112 + 15 + 5, 0));
        assertTrue(p.m_150109_().f_35974_.get(9).m_41619_());
        assertSame(ModItems.ANCIENT_OAK_SEED.get(), screen.m_6262_().m_38853_(0).m_7993_().m_41720_());
    }

    @Test
    void petScreenDrawsThePetAndItsLockedSortButtonSendsNothing() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        // A pig pet card named Truffle is equipped through the packet, and right-clicking the live
        // pet opens its screen.
        CollectorPetTest.equipThroughPacket(p, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Truffle"));
        Entity pet = EffectCollectorPet.getLiveCollector(p);
        assertTrue(p.m_36157_(pet, InteractionHand.MAIN_HAND).m_19077_());

        CollectorPetScreen screen = assertInstanceOf(CollectorPetScreen.class, mc.f_91080_);
        assertEquals(assertInstanceOf(CollectorPetMenu.class, p.f_36096_).f_38840_, screen.m_6262_().f_38840_);
        assertTrue(drew(render(screen, 0, 0), "Truffle"));
        assertFalse(screen.m_6262_().isSortFilterUnlocked());
        ItemStack card = CollectorPetEquipmentCapabilityHandler.get(p).getEquippedCard();
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.m_41720_();
        // A fresh card: the sort button takes the click (nothing under it reacts) but asks nothing of the server.
        int filter = item.getSortFilter(card);
        // The sort button sits at left + 38, top + 136; the click is handled, but the card's sort
        // filter keeps its value.
        assertTrue(mc.standInMouseClick(screen.getGuiLeft() + 8 + 30, screen.getGuiTop() + 127 + 9, 0));
        assertEquals(filter, item.getSortFilter(card));
        // Hovering it tells the tier that unlocks it.
        assertFalse(drew(render(screen, 0, 0), "sort.locked"));
        // Hovering the same point shows the locked tooltip carrying tier 5.
        assertTrue(drew(render(screen, screen.getGuiLeft() + 8 + 30, screen.getGuiTop() + 127 + 9), "sort.locked[5]"));
    }

    @Test
    void collectorMasterScreenShowsARumourWithoutAskingTheServerAndClosesItsMenu() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        // The master is removed in finally, so a failed check does not leave it in the world.
        Mob master = rightClickNewMaster(p, ModEntities.COLLECTOR_MASTER.get().m_20615_(p.m_284548_()));
        try {
            CollectorMasterScreen screen = assertInstanceOf(CollectorMasterScreen.class, mc.f_91080_);
            assertEquals(assertInstanceOf(CollectorMasterMenu.class, p.f_36096_).f_38840_, screen.m_6262_().f_38840_);
            assertFalse(drew(render(screen, 0, 0), "dialog.rumors."));
            int left = screen.getGuiLeft(), top = screen.getGuiTop();
            // Rumours (third sidebar button without the companion), then Close pinned to the bottom.
            assertTrue(mc.standInMouseClick(left + 370, top + 94 + 6, 0));
            assertTrue(drew(render(screen, 0, 0), "dialog.rumors."));
            assertTrue(mc.standInMouseClick(left + 370, top + 282 + 6, 0));
            assertNull(mc.f_91080_);
            assertSame(p.f_36095_, p.f_36096_);
        } finally {
            master.m_146870_();
        }
    }

    @Test
    void artefactMasterScreenShowsItsRumourAndClosesItsMenu() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        Mob master = rightClickNewMaster(p, ModEntities.ARTEFACT_MASTER.get().m_20615_(p.m_284548_()));
        try {
            ArtefactMasterScreen screen = assertInstanceOf(ArtefactMasterScreen.class, mc.f_91080_);
            assertEquals(assertInstanceOf(ArtefactMasterMenu.class, p.f_36096_).f_38840_, screen.m_6262_().f_38840_);
            assertTrue(drew(render(screen, 0, 0), "artefact_master.default_name"));
            int left = screen.getGuiLeft(), top = screen.getGuiTop();
            // The rumour button at top + 162 toggles: the first click shows the rumour and the
            // second hides it.
            assertTrue(mc.standInMouseClick(left + 370, top + 156 + 6, 0));
            assertTrue(drew(render(screen, 0, 0), "dialog.rumor"));
            assertTrue(mc.standInMouseClick(left + 370, top + 156 + 6, 0));
            assertFalse(drew(render(screen, 0, 0), "dialog.rumor"));
            assertTrue(mc.standInMouseClick(left + 370, top + 282 + 6, 0));
            assertNull(mc.f_91080_);
            assertSame(p.f_36095_, p.f_36096_);
        } finally {
            master.m_146870_();
        }
    }

    @Test
    void lifeSoulScreenFromItsPacketPausesCannotBeEscapedAndAnAnswerNobodyAwaitsChangesNothing() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        Artefacts.equip(0, Artefacts.stack(ModItems.LIFE_SOUL, 1));
        // Sent to this player; the screen appears only after one tick, when the client handles the
        // packet.
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> p), new OpenLifeSoulScreenPacket());
        assertNull(mc.f_91080_);
        StandInGame.tick(1);
        LifeSoulScreen screen = assertInstanceOf(LifeSoulScreen.class, mc.f_91080_);
        assertTrue(mc.m_91104_(), "the game pauses behind the choice");
        assertTrue(drew(render(screen, 0, 0), "life_soul.title"));
        // Escape does not close this screen.
        KeyMapping.standInPress(ESCAPE);
        assertSame(screen, mc.f_91080_);

        // Accept (50 px under the centre) answers the server, which was not holding a death: nothing is spent.
        assertTrue(mc.standInMouseClick(screen.f_96543_ / 2, screen.f_96544_ / 2 + 50 + 10, 0));
        assertNull(mc.f_91080_);
        assertFalse(mc.m_91104_());
        assertTrue(Artefacts.slots(p).hasStack(0));
        assertFalse(Artefacts.said(p, "message.aylelrpgdrops.life_soul.saved"));
    }

    @Test
    void renameScreenButtonsCancelAndConfirmOnlyOnceANameIsTyped() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        CollectorPetTest.equipThroughPacket(p, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Oldname"));
        Entity pet = EffectCollectorPet.getLiveCollector(p);
        // The rename item is placed in the inventory so that the client-side right-click on the
        // pet below opens the rename screen.
        p.m_150109_().f_35974_.set(p.m_150109_().f_35977_, new ItemStack(ModItems.PET_RENAME_ITEM.get()));
        StandInGame.tick(1);
        LocalPlayer local = mc.f_91074_;
        ItemStack card = CollectorPetEquipmentCapabilityHandler.get(p).getEquippedCard();
        AbstractCollectorPetItem item = (AbstractCollectorPetItem) card.m_41720_();

        local.m_36157_(pet, InteractionHand.MAIN_HAND);
        GUIGeneral screen = assertInstanceOf(GUIGeneral.class, mc.f_91080_);
        assertTrue(drew(render(screen, 0, 0), "Oldname"));
        // Annuler closes the screen and leaves the card's name as Oldname.
        assertTrue(click(widget(screen, "Annuler")));
        assertNull(mc.f_91080_);
        assertEquals("Oldname", item.getPetName(CollectorPetEquipmentCapabilityHandler.get(p).getEquippedCard()));

        local.m_36157_(pet, InteractionHand.MAIN_HAND);
        screen = assertInstanceOf(GUIGeneral.class, mc.f_91080_);
        // GLFW key 259 is Backspace; ten presses are more than the 7 letters of Oldname, so the
        // field ends blank.
        for (int i = 0; i < 10; i++) screen.m_7933_(259, 0, 0);
        screen.m_86600_();
        // With a blank name Valider is inactive: the click is not handled and the screen stays
        // open.
        assertFalse(click(widget(screen, "Valider")), "blank name: the confirm button is inactive");
        assertSame(screen, mc.f_91080_);
        // Once Nougat is typed, Valider closes the screen and the equipped card reads the new
        // name.
        for (char c : "Nougat".toCharArray()) screen.m_5534_(c, 0);
        assertTrue(click(widget(screen, "Valider")));
        assertNull(mc.f_91080_);
        card = CollectorPetEquipmentCapabilityHandler.get(p).getEquippedCard();
        assertEquals("Nougat", item.getPetName(card));
    }
}
