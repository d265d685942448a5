package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectLifeSoul;
import com.calnotia.aylelrpgdrops.gui.LifeSoulScreen;
import com.calnotia.aylelrpgdrops.items.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Life soul: a death is held back until the player accepts (soul spent) or refuses (the death goes through). */
class LifeSoulTest {

    /** A deadly blow while the soul is worn; the client opens the life soul screen on its next tick. */
    static ServerPlayer dieWithSoul() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.LIFE_SOUL, 1));
        p.m_6034_(40.5D, 70.0D, -12.5D);
        p.m_6469_(p.m_269291_().generic(), 100.0F);
        assertEquals(1.0F, p.m_21223_(), 1e-6);
        assertTrue(EffectLifeSoul.isWaitingForConfirmation(p));
        assertNull(Minecraft.m_91087_().f_91080_);
        StandInGame.tick(1);
        LifeSoulScreen screen = assertInstanceOf(LifeSoulScreen.class, Minecraft.m_91087_().f_91080_);
        // The screen names the rarity of the worn soul (rare), none being in the inventory.
        assertTrue(ClientScreensTest.render(screen, 0, 0).standInText().contains("✦  tooltip.aylelrpgdrops.rarity.rare  ✦"));
        return p;
    }

    @Test
    void acceptingSpendsTheSoulHealsAndSendsThePlayerBackToSpawn() {
        ServerPlayer p = dieWithSoul();
        // While the choice is pending: the soul cannot be taken off and further blows cannot kill.
        assertTrue(EffectArtefactSlots.isSlotBusy(p, 0));
        p.m_6469_(p.m_269291_().generic(), 50.0F);
        assertEquals(1.0F, p.m_21223_(), 1e-6);
        p.m_36324_().m_38705_(3);

        Minecraft.m_91087_().standInMouseClick(213, 180, 0);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertFalse(EffectLifeSoul.isWaitingForConfirmation(p));
        assertFalse(Artefacts.slots(p).hasStack(0));
        assertEquals(p.m_21233_(), p.m_21223_(), 1e-6);
        assertEquals(20, p.m_36324_().m_38702_());
        assertEquals(0.5D, p.m_20185_(), 1e-9);
        assertEquals(65.0D, p.m_20186_(), 1e-9);
        assertEquals(0.5D, p.m_20189_(), 1e-9);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.life_soul.saved"));
    }

    @Test
    void refusingLetsTheDeathGoThroughAndKeepsTheSoul() {
        ServerPlayer p = dieWithSoul();
        try {
            Minecraft.m_91087_().standInMouseClick(213, 208, 0);
            assertNull(Minecraft.m_91087_().f_91080_);
            assertFalse(EffectLifeSoul.isWaitingForConfirmation(p));
            assertFalse(p.m_6084_());
            assertTrue(Artefacts.slots(p).hasStack(0));
        } finally {
            p.m_21153_(p.m_21233_());
        }
        // Without a soul a deadly blow is not held back.
        p = Artefacts.fresh();
        try {
            p.m_6469_(p.m_269291_().generic(), 100.0F);
            assertFalse(p.m_6084_());
            assertFalse(EffectLifeSoul.isWaitingForConfirmation(p));
        } finally {
            p.m_21153_(p.m_21233_());
        }
    }
}
