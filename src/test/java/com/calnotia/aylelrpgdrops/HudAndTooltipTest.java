/*
 * Checks the client side of the artefact slots: the registered HUD overlay, item tooltips with
 * timer lines, the tooltip rarity border colour, and how client caches are cleared on logout and
 * refilled on login. The helpers hud and tooltip render one frame into a fresh GuiGraphics and
 * return the text it drew, so each assertion compares plain strings. After each test, reset
 * un-hides the HUD and posts a logout event, so no cached cooldown or slot snapshot carries into
 * the next test.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.ForgeHooksClient;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The artefact HUD overlay, the tooltip timers and rarity borders, the client caches on logout. */
class HudAndTooltipTest {

    @AfterEach
    void reset() {
        Minecraft mc = Minecraft.m_91087_();
        // Undoes the hidden-HUD flag that hiddenHudElytraLinesAndRarityBorders sets, since the
        // Minecraft instance is shared between tests.
        mc.f_91066_.f_92062_ = false;
        // No client cooldown is left behind for the other tests.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        Artefacts.fresh();
    }

    /** One HUD frame through every registered overlay. */
    static GuiGraphics hud() {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = new GuiGraphics(mc);
        // Renders every registered overlay, so text from any overlay, not only the artefact one,
        // would show up in the result.
        new ForgeGui(mc).render(g, 0F);
        return g;
    }

    static List<String> tooltip(ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics g = new GuiGraphics(mc);
        // Draws the stack's tooltip at the origin, and the text collected from that drawing is
        // returned as the tooltip lines.
        g.m_280153_(mc.f_91062_, stack, 0, 0);
        return g.standInText();
    }

    @Test
    void hudAndTooltipFollowARunningFeatherAndLogoutClearsTheClientCaches() {
        ServerPlayer p = Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        assertTrue(ForgeGui.standInOverlays().containsKey(new ResourceLocation("aylelrpgdrops", "artefact_slots")));
        // With nothing equipped the overlay draws no text at all.
        assertTrue(hud().standInText().isEmpty());
        Artefacts.equip(0, Artefacts.stack(ModItems.MICHAEL_FEATHER, 1));

        // Idle: the slot's key label beside the box with the feather.
        GuiGraphics g = hud();
        // While idle the overlay draws only the slot's key label, with the feather in the box and
        // no timer.
        assertEquals(List.of("key.keyboard.keypad.1"), g.standInText());
        assertTrue(g.standInItems().get(0).m_150930_(ModItems.MICHAEL_FEATHER.get()));
        ItemStack feather = Artefacts.stack(ModItems.MICHAEL_FEATHER, 1);
        assertTrue(tooltip(feather).get(0).contains("michael_feather"));
        assertTrue(tooltip(feather).stream().noneMatch(t -> t.contains("remaining_time") || t.contains("cooldown_remaining")));

        // Running: the clock follows the key label, and the tooltip gets both timers after a blank line.
        Artefacts.press(0);
        String line = hud().standInText().get(0);
        // While running, the label becomes the key name, a middle dot and a clock made of digits
        // and colons.
        assertTrue(line.matches("key\\.keyboard\\.keypad\\.1 · [0-9:]+"), line);
        List<String> lines = tooltip(feather);
        // The timer lines come after the last blank line, remaining time first and then cooldown.
        int blank = lines.lastIndexOf("");
        assertTrue(blank > 0, lines.toString());
        assertTrue(lines.get(blank + 1).startsWith("tooltip.aylelrpgdrops.remaining_time["), lines.toString());
        assertTrue(lines.get(blank + 2).startsWith("tooltip.aylelrpgdrops.cooldown_remaining["), lines.toString());
        assertTrue(PacketServerToClientSyncItemCooldown.getClientRemainingMillis("michael_feather") > 0);

        // Logout clears three caches: the slot snapshot, the item cooldowns and the boots flags.
        // After that the HUD and tooltip fall back to their empty forms.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_));
        assertNull(PacketServerToClientSyncArtefactSlots.getClientSnapshot());
        assertEquals(0, PacketServerToClientSyncItemCooldown.getClientRemainingMillis("michael_feather"));
        assertTrue(PacketServerToClientBootsState.clientFlagsView().isEmpty());
        assertTrue(hud().standInText().isEmpty());
        assertTrue(tooltip(feather).stream().noneMatch(t -> t.contains("remaining_time") || t.contains("cooldown_remaining")));

        // Logging in again sends the state back.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        // The login event queues packets, and the client tick delivers them. Only then are the
        // snapshot and cooldown back.
        StandInGame.clientTick();
        assertNotNull(PacketServerToClientSyncArtefactSlots.getClientSnapshot());
        assertTrue(PacketServerToClientSyncItemCooldown.getClientRemainingMillis("michael_feather") > 0);
    }

    @Test
    void hiddenHudElytraLinesAndRarityBorders() {
        Artefacts.fresh();
        Minecraft mc = StandInGame.client();
        Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 3));
        // A consumable shows its count in the box; nothing is drawn while the HUD is hidden (F1).
        assertEquals(List.of("3", "key.keyboard.keypad.1"), hud().standInText());
        mc.f_91066_.f_92062_ = true;
        assertTrue(hud().standInText().isEmpty());

        List<String> elytra = tooltip(new ItemStack(Items.f_42741_));
        // The two artefact lines are appended at the end of the tooltip of the vanilla item held
        // in elytra.
        assertEquals(List.of("tooltip.aylelrpgdrops.elytra.artefact", "tooltip.aylelrpgdrops.elytra.kept"),
                elytra.subList(elytra.size() - 2, elytra.size()));

        GuiGraphics g = new GuiGraphics(mc);
        ItemStack scale = Artefacts.stack(ModItems.MERMAID_SCALE, 1);
        // The border colour expected is the one TooltipStyle maps from the item's rarity. The
        // Forge colour event must set both border ends to that colour.
        int rarity = TooltipStyle.getBorderColor(((TooltipStyle.RarityStyledItem) scale.m_41720_()).getRarity());
        RenderTooltipEvent.Color styled = ForgeHooksClient.onRenderTooltipColor(scale, g, 0, 0, mc.f_91062_);
        assertEquals(rarity, styled.getBorderStart());
        assertEquals(rarity, styled.getBorderEnd());
    }
}
