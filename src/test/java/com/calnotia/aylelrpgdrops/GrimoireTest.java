package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.client.grimoire.DropsStandaloneGrimoireScreen;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The standalone grimoire (no companion): key B, the drops sheet and the artefacts sheet. */
class GrimoireTest {

    /** The dropdown rows of the drops sheet, in book units: under the button (14 high) after 2 + 4 of margin, 14 each. */
    private static final int ROW0_BELOW_BUTTON = 14 + 2 + 4 + 7;

    @AfterEach
    void close() {
        CollectorPetTest.reset(StandInGame.player());
        Artefacts.fresh();
    }

    static GuiGraphics render(Screen screen, int mouseX, int mouseY) {
        GuiGraphics g = new GuiGraphics(Minecraft.m_91087_());
        screen.m_88315_(g, mouseX, mouseY, 0F);
        return g;
    }

    static long count(GuiGraphics g, String part) {
        return g.standInText().stream().filter(t -> t.contains(part)).count();
    }

    /** The book scale the screen fits to (5% margin, never above 1), as a player sees it. */
    static float scale(Screen s) {
        return Math.min(1F, Math.min(s.f_96543_ * 0.95F / 442, s.f_96544_ * 0.95F / 490));
    }

    static AbstractWidget widget(Screen screen, String label) {
        return screen.m_6702_().stream().filter(w -> w instanceof AbstractWidget a && a.m_6035_().getString().contains(label))
                .map(w -> (AbstractWidget) w).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    static boolean click(AbstractWidget w) {
        return Minecraft.m_91087_().standInMouseClick(w.m_252754_() + 2, w.m_252907_() + 2, 0);
    }

    /** Moves the mouse over the left page until a tooltip naming {@code part} shows up, as a player hunts for it. */
    static int[] hover(Screen s, String part) {
        long base = count(render(s, -100, -100), part);
        for (int y = 0; y < s.f_96544_; y += 3) {
            for (int x = 0; x < s.f_96543_ / 2; x += 3) {
                if (count(render(s, x, y), part) > base) return new int[] {x, y};
            }
        }
        return fail("no tooltip " + part);
    }

    /** Screen y of a dropdown row of the artefacts sheet: the list opens 10 under the 26-high box, 4 of margin, 14 a row. */
    static double artefactRowY(Screen s, int[] boxPoint, String part, int row) {
        int top = boxPoint[1];
        while (count(render(s, boxPoint[0], top - 1), part) > count(render(s, -100, -100), part)) top--;
        return top + (26 + 10 + 4 + 14 * row + 7) * scale(s);
    }

    static DropsStandaloneGrimoireScreen openWithKeyB() {
        KeyMapping.standInPress(GLFW.GLFW_KEY_B);
        return assertInstanceOf(DropsStandaloneGrimoireScreen.class, Minecraft.m_91087_().f_91080_);
    }

    @Test
    void keyBOpensTheBookWhoseSheetsShowTheSyncedDataAndSendTheirRequests() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        p.m_150109_().f_35974_.set(3, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Truffle"));
        p.m_150109_().f_35974_.set(5, Artefacts.stack(ModItems.NAGA_SCALE, 1));
        Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 1));
        StandInGame.tick(1);

        DropsStandaloneGrimoireScreen screen = openWithKeyB();
        assertFalse(screen.m_7043_());
        assertEquals(1, count(render(screen, 0, 0), "grimoire.no_collector"));
        assertEquals(1, count(render(screen, 0, 0), "grimoire.progression.title"));

        // Drops sheet: "choose a collector" opens the list of cards in the inventory; its first row equips slot 3.
        AbstractWidget choose = widget(screen, "btn.choose_collector");
        assertTrue(click(choose));
        assertEquals(1, count(render(screen, 0, 0), "item.aylelrpgdrops.pig"));
        float scale = scale(screen);
        assertTrue(mc.standInMouseClick(choose.m_252754_() + 20, choose.m_252907_() + ROW0_BELOW_BUTTON * scale, 0));
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(p);
        assertTrue(equipment.hasEquippedCard());
        assertTrue(p.m_150109_().f_35974_.get(3).m_41619_());
        StandInGame.clientTick();
        GuiGraphics g = render(screen, 0, 0);
        assertEquals(0, count(g, "grimoire.no_collector"));
        assertTrue(count(g, "grimoire.species_tier") > 0 && count(g, "Truffle") > 0);

        // Flip to the artefacts sheet: the crown shows the synced slot, its dropdown swaps in the scale from the inventory.
        assertTrue(click(widget(screen, "grimoire.artefacts.tab")));
        g = render(screen, 0, 0);
        assertEquals(1, count(g, "grimoire.artefacts.title"));
        assertTrue(g.standInItems().stream().anyMatch(s -> s.m_150930_(ModItems.MERMAID_SCALE.get())));
        int[] box = hover(screen, "mermaid_scale");
        assertTrue(mc.standInMouseClick(box[0], box[1], 0));
        // Open: "empty the slot" then the scale of the inventory (labels cut to the list width with an ellipsis).
        assertEquals(2, count(render(screen, -100, -100), "\u2026"));
        int[] row = hover(screen, "naga_scale");
        assertTrue(mc.standInMouseClick(row[0], row[1], 0));
        assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());
        assertSame(ModItems.MERMAID_SCALE.get(), p.m_150109_().f_35974_.get(5).m_41720_());
        assertEquals(0, count(render(screen, -100, -100), "\u2026"));

        // Flip back, then close.
        assertTrue(click(widget(screen, "aylelrpgdrops.grimoire.tab")));
        assertTrue(count(render(screen, 0, 0), "Truffle") > 0);
        assertTrue(click(widget(screen, "grimoire.btn.close")));
        assertNull(mc.f_91080_);
    }

    @Test
    void cardListLeadsWithUnequipOnceACardIsWornAndAClickElsewhereOnlyClosesIt() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        CollectorPetEquipment equipment = CollectorPetTest.equipThroughPacket(p, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Worn"));
        StandInGame.tick(1);
        DropsStandaloneGrimoireScreen screen = openWithKeyB();
        render(screen, 0, 0);
        AbstractWidget choose = widget(screen, "btn.choose_collector");
        float scale = scale(screen);

        assertTrue(click(choose));
        assertEquals(1, count(render(screen, 0, 0), "\u2026"));
        assertTrue(mc.standInMouseClick(1, 1, 0));
        assertEquals(0, count(render(screen, 0, 0), "\u2026"));
        assertTrue(equipment.hasEquippedCard());

        // The key does nothing while the book is open; the unequip row gives the card back.
        KeyMapping.standInPress(GLFW.GLFW_KEY_B);
        assertSame(screen, mc.f_91080_);
        assertTrue(click(choose));
        assertTrue(mc.standInMouseClick(choose.m_252754_() + 20, choose.m_252907_() + ROW0_BELOW_BUTTON * scale, 0));
        assertFalse(equipment.hasEquippedCard());
        assertEquals(1, Artefacts.count(p, ModItems.PIG_COLLECTOR_PET.get()));
        StandInGame.clientTick();
        assertTrue(count(render(screen, 0, 0), "grimoire.no_collector") > 0);
    }

    @Test
    void slotListOffersToEmptyTheSlotAndOnlyAPlaceholderWithoutArtefactsInTheInventory() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 1));
        StandInGame.tick(1);
        DropsStandaloneGrimoireScreen screen = openWithKeyB();
        render(screen, 0, 0);
        assertTrue(click(widget(screen, "grimoire.artefacts.tab")));
        int[] box = hover(screen, "mermaid_scale");
        int x = box[0];
        double row0 = artefactRowY(screen, box, "mermaid_scale", 0), row1 = artefactRowY(screen, box, "mermaid_scale", 1);

        assertTrue(mc.standInMouseClick(x, box[1], 0));
        assertEquals(2, count(render(screen, -100, -100), "\u2026"));
        // The placeholder ignores the click and the list stays; outside the list the click only closes it.
        assertTrue(mc.standInMouseClick(x, row1, 0));
        assertEquals(2, count(render(screen, -100, -100), "\u2026"));
        assertTrue(mc.standInMouseClick(1, 1, 0));
        assertEquals(0, count(render(screen, -100, -100), "\u2026"));
        assertSame(ModItems.MERMAID_SCALE.get(), Artefacts.slots(p).getStack(0).m_41720_());

        assertTrue(mc.standInMouseClick(x, box[1], 0));
        assertTrue(mc.standInMouseClick(x, row0, 0));
        assertFalse(Artefacts.slots(p).hasStack(0));
        assertEquals(1, Artefacts.count(p, ModItems.MERMAID_SCALE.get()));
    }
}
