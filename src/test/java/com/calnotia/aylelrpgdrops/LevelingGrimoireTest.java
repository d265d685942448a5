/*
 * Checks that, with the companion loaded, the drops and artefacts sheets are tabs of the
 * companion's grimoire, with drops listed before artefacts, and that key B opens nothing of this
 * mod's own. The test opens the GrimoireScreen and clicks tab headers at coordinates derived from
 * the scale the screen uses. Through the drops tab it chooses a collector card, then it checks the
 * artefacts tab's drawn text. After each test the collector pet state is reset and the current
 * screen is cleared.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.grimoire.ArtefactsGrimoirePage;
import com.calnotia.aylelrpgdrops.client.grimoire.DropsGrimoirePage;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;
import com.calnotia.aylelrpgleveling.api.client.GrimoireScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The grimoire with the companion: the two sheets are tabs of its grimoire, drawn and clicked through the same renderers. */
@Tag("leveling")
class LevelingGrimoireTest {

    @AfterEach
    void close() {
        CollectorPetTest.reset(StandInGame.player());
        Minecraft.m_91087_().m_91152_(null);
    }

    @Test
    void bothSheetsAreCompanionTabsAndKeyBLeavesTheBookToTheCompanion() {
        ServerPlayer p = StandInGame.player();
        Minecraft mc = StandInGame.client();
        CollectorPetTest.reset(p);
        List<IGrimoirePage> tabs = CalnotiaRPGAPI.getGrimoireTabs();
        int drops = tabs.indexOf(DropsGrimoirePage.INSTANCE), artefacts = tabs.indexOf(ArtefactsGrimoirePage.INSTANCE);
        assertTrue(drops >= 0 && artefacts > drops);

        // With the companion present, B is left to the companion, so no screen is set here.
        KeyMapping.standInPress(GLFW.GLFW_KEY_B);
        assertNull(mc.f_91080_);

        // A named pig card in inventory slot 3 gives the choose-collector list an entry; one tick
        // runs before the grimoire opens.
        p.m_150109_().f_35974_.set(3, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Tabby"));
        StandInGame.tick(1);
        GrimoireScreen.open();
        // Kept as a Screen: the default run (without the companion) still loads this class to discover it.
        Screen screen = mc.f_91080_;
        assertTrue(screen instanceof GrimoireScreen);
        // The book is 442 by 490 units, with 14 units kept above it for the tab headers, shrunk to
        // 95% of the screen and never scaled above 1. Example: a 400 by 300 screen gives min(1,
        // 380/442 ≈ 0.86, (285 - 14)/490 ≈ 0.553) = 0.553.
        float scale = Math.min(1F, Math.min(screen.f_96543_ * 0.95F / 442, (screen.f_96544_ * 0.95F - 14) / 490));
        // Centres the scaled book, with drawY moved down by 7 so the header strip fits above it.
        // For the 400 by 300 example: drawX = (400 - 244.4)/2 ≈ 77.8 and drawY = (300 - 271 +
        // 14)/2 = 21.5.
        float drawX = (screen.f_96543_ - 442 * scale) / 2F, drawY = (screen.f_96544_ - 490 * scale + 14) / 2F;

        // The drops tab header, then its own "choose a collector" button and the first card of the list.
        assertTrue(mc.standInMouseClick(drawX + drops * 80 + 5, drawY - 7, 0));
        // With no card equipped, the drops page draws the no-collector text exactly once.
        assertEquals(1, GrimoireTest.count(GrimoireTest.render(screen, 0, 0), "grimoire.no_collector"));
        AbstractWidget choose = GrimoireTest.widget(screen, "btn.choose_collector");
        assertTrue(GrimoireTest.click(choose));
        // The first list entry is clicked 20 to the right of the button and 14 + 2 + 4 + 7 = 27
        // scaled units below its position.
        assertTrue(mc.standInMouseClick(choose.m_252754_() + 20, choose.m_252907_() + (14 + 2 + 4 + 7) * scale, 0));
        assertTrue(CollectorPetEquipmentCapabilityHandler.get(p).hasEquippedCard());
        // One client tick runs before rendering so the drawn page can show the equipped card's
        // name.
        StandInGame.clientTick();
        assertTrue(GrimoireTest.count(GrimoireTest.render(screen, 0, 0), "Tabby") > 0);

        // Switching to the artefacts tab must draw its title and the first slot title once each.
        assertTrue(mc.standInMouseClick(drawX + artefacts * 80 + 5, drawY - 7, 0));
        GuiGraphics g = GrimoireTest.render(screen, 0, 0);
        assertEquals(1, GrimoireTest.count(g, "grimoire.artefacts.title"));
        assertEquals(1, GrimoireTest.count(g, "grimoire.artefacts.slot_title[1]"));
    }
}
