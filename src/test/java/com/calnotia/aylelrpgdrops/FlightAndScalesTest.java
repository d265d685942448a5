/*
 * Tests the timed flight and water-scale effects that slot 0 activates. Each test starts from
 * Artefacts.fresh(), equips a stack, presses the slot and then checks three things: the server
 * state, the client timers and cooldowns sent by packets, and the player messages. Expiry is
 * forced through the shared expire helper, which rewrites the wall-clock deadline in persistent
 * data and runs one tick. Tests that build the world, such as placing water at the player's feet,
 * restore it in a finally block so later tests start on a normal world.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.effectsitems.EffectFlightFeather;
import com.calnotia.aylelrpgdrops.effectsitems.EffectWaterScales;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Flight feathers and water scales, activated from artefact slot 0 by numpad 1. */
class FlightAndScalesTest {

    /** Lets the effect's wall-clock deadline pass, as the game would after the configured duration. */
    private static void expire(ServerPlayer p, String endKey) {
        // Stores a deadline one millisecond in the past under endKey. The single tick that follows
        // is what lets the effect's own tick handler see the deadline has passed and tear the
        // effect down.
        p.getPersistentData().m_128356_(endKey, System.currentTimeMillis() - 1L);
        StandInGame.tick(1);
    }

    @Test
    void featherGivesTimedFlightAndTheClientDropsItWhenItEnds() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.ANGEL_FEATHER, 1));
        Artefacts.press(0);
        assertTrue(EffectFlightFeather.isFlightActive(p));
        // The same flag is checked on the server player and on the player reached through the
        // client, which shows the activation reached both sides.
        assertTrue(p.m_150110_().f_35936_);
        assertTrue(StandInGame.client().f_91074_.m_150110_().f_35936_);
        assertEquals(0.01F, p.m_150110_().m_35942_(), 1e-6);
        assertTrue(TimerSyncPacket.isClientEffectActive("angel_feather"));
        // More than 890,000 ms left on the client timer shows the full duration was sent just now,
        // not a leftover or zero value.
        assertTrue(TimerSyncPacket.getClientRemainingEffectTime("angel_feather") > 890_000L);
        // The last feather is reserved, not consumed, while it flies.
        ItemStack reserved = Artefacts.slots(p).getStack(0);
        assertEquals(1, reserved.m_41613_());
        assertTrue(reserved.m_41783_().m_128471_(EffectFlightFeather.FEATHER_RESERVED_NBT));

        // After expiry the reserved last feather is removed, the client flag and timer are
        // cleared, and an expiry message is sent.
        expire(p, EffectFlightFeather.PLAYER_FLIGHT_END_TIME);
        assertFalse(EffectFlightFeather.isFlightActive(p));
        assertFalse(p.m_150110_().f_35936_);
        assertFalse(StandInGame.client().f_91074_.m_150110_().f_35936_);
        assertFalse(Artefacts.slots(p).hasStack(0));
        assertFalse(TimerSyncPacket.isClientEffectActive("angel_feather"));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.flight_feather.expired"));
    }

    @Test
    void featherRulesConsumeRefuseToggleAndCoolDown() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.SERAPHIN_FEATHER, 3));
        Artefacts.press(0);
        // A stack of 3 drops to 2 on activation, so this feather is consumed at once instead of
        // being reserved.
        assertEquals(2, Artefacts.slots(p).getStack(0).m_41613_());
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.flight_feather.already_active"));
        // Activating a different feather while one is flying is refused, and the active source
        // stays the first feather.
        EffectFlightFeather.activateFromArtefactSlot(p, Artefacts.stack(ModItems.ANGEL_FEATHER, 1), "angel_feather");
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.flight_feather.other_active"));
        assertEquals("seraphin_feather", EffectFlightFeather.getActiveFlightSource(p));

        // A non-consuming feather toggles off, then waits for its cooldown; the client gets the cooldown.
        p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.MICHAEL_FEATHER, 1));
        Artefacts.press(0);
        assertTrue(EffectFlightFeather.isFlightActive(p));
        // The cooldown reaches the client as soon as the feather activates, not when it is turned
        // off.
        assertTrue(PacketServerToClientSyncItemCooldown.getClientRemainingMillis("michael_feather") > 0L);
        // A second press on a running non-consuming feather turns it off instead of replying
        // already_active.
        Artefacts.press(0);
        assertFalse(EffectFlightFeather.isFlightActive(p));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.flight_feather.deactivated"));
        assertFalse(TimerSyncPacket.isClientEffectActive("michael_feather"));
        // A third press falls inside the cooldown, so flight stays off and the remaining-cooldown
        // message is sent.
        Artefacts.press(0);
        assertFalse(EffectFlightFeather.isFlightActive(p));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.item_cooldown.remaining"));
        // The count is still 1 after activation, toggle-off and the refused press, so this feather
        // is never consumed.
        assertEquals(1, Artefacts.slots(p).getStack(0).m_41613_());
    }

    @Test
    void flightEndsWhenItsFeatherIsGoneAndIsResentOnLogin() throws InterruptedException {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.ANGEL_FEATHER, 2));
        Artefacts.press(0);
        // Wipes the client effect cache and then replays a login, so the effect can only be active
        // again if the login handler resends it on the next client tick.
        TimerSyncPacket.clearAllClientEffectData();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        StandInGame.clientTick();
        assertTrue(TimerSyncPacket.isClientEffectActive("angel_feather"));

        // Empties slot 0 while flight runs, taking the feather away.
        Artefacts.slots(p).setStack(0, ItemStack.f_41583_);
        StandInGame.tick(10);
        // Flight survives the first ten ticks after the feather is gone, so the missing-feather
        // check allows a short grace period.
        assertTrue(EffectFlightFeather.isFlightActive(p));
        // Once 850 ms of wall-clock time have passed, ten more ticks end flight and clear the
        // client effect.
        Thread.sleep(850L);
        StandInGame.tick(10);
        assertFalse(EffectFlightFeather.isFlightActive(p));
        assertFalse(TimerSyncPacket.isClientEffectActive("angel_feather"));
    }

    @Test
    void scaleGivesSwimSpeedBreathingNightVisionAndMiningUntilItEnds() {
        ServerPlayer p = Artefacts.fresh();
        BlockPos feet = p.m_20183_();
        try {
            // Places water at the feet and the block above, so the player is fully submerged for
            // the swim and mining checks.
            p.m_9236_().m_7731_(feet, Blocks.WATER.m_49966_(), 3);
            p.m_9236_().m_7731_(feet.m_7494_(), Blocks.WATER.m_49966_(), 3);
            Artefacts.equip(0, Artefacts.stack(ModItems.MERMAID_SCALE, 1));
            Artefacts.press(0);
            assertTrue(EffectWaterScales.isWaterScaleActive(p));
            // The swim speed attribute reads 1.03 while active and goes back to 1.0 after expiry,
            // so the scale adds +0.03.
            assertEquals(1.03D, p.m_21133_(ForgeMod.SWIM_SPEED.get()), 1e-9);
            assertNotNull(p.m_21124_(MobEffects.f_19608_));
            assertNotNull(p.m_21124_(MobEffects.f_19611_));
            assertTrue(TimerSyncPacket.isClientEffectActive("mermaid_scale"));
            assertTrue(TimerSyncPacket.isClientUnderwaterMiningEnabled("mermaid_scale"));
            // A break-speed event starting at 1.0 is posted for a block at the feet.
            PlayerEvent.BreakSpeed dig = new PlayerEvent.BreakSpeed(p, Blocks.f_50069_.m_49966_(), 1.0F, Optional.of(feet));
            MinecraftForge.EVENT_BUS.post(dig);
            // The handler multiplies 1.0 to 5.0 when m_20096_ is true and to 25.0 when it is
            // false, another factor of five. After expiry the same event stays at 1.0.
            assertEquals(p.m_20096_() ? 5.0F : 25.0F, dig.getNewSpeed(), 1e-6);

            expire(p, EffectWaterScales.PLAYER_WATER_SCALE_END_TIME);
            assertFalse(EffectWaterScales.isWaterScaleActive(p));
            assertEquals(1.0D, p.m_21133_(ForgeMod.SWIM_SPEED.get()), 1e-9);
            assertFalse(Artefacts.slots(p).hasStack(0));
            assertFalse(TimerSyncPacket.isClientEffectActive("mermaid_scale"));
            assertFalse(TimerSyncPacket.isClientUnderwaterMiningEnabled("mermaid_scale"));
            PlayerEvent.BreakSpeed after = new PlayerEvent.BreakSpeed(p, Blocks.f_50069_.m_49966_(), 1.0F, Optional.of(feet));
            MinecraftForge.EVENT_BUS.post(after);
            assertEquals(1.0F, after.getNewSpeed(), 1e-6);
        } finally {
            // Puts both water blocks back to Blocks.f_50016_ even when an assertion fails, so no
            // later test starts underwater.
            p.m_9236_().m_7731_(feet, Blocks.f_50016_.m_49966_(), 3);
            p.m_9236_().m_7731_(feet.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void scaleRulesConsumeAStackAtOnceAndToggleANonConsumingOne() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.NAGA_SCALE, 2));
        Artefacts.press(0);
        // A stack of 2 drops to 1 with no tag left on it: scales consume one item at once instead
        // of reserving it as the last feather is.
        assertEquals(1, Artefacts.slots(p).getStack(0).m_41613_());
        assertFalse(Artefacts.slots(p).getStack(0).m_41782_());
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.water_scales.already_active"));

        p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.LEVIATHAN_SCALE, 1));
        Artefacts.press(0);
        assertTrue(EffectWaterScales.isWaterScaleActive(p));
        Artefacts.press(0);
        assertFalse(EffectWaterScales.isWaterScaleActive(p));
        // Turning the scale off removes the swim-speed modifier with this fixed id, instead of
        // only resetting the value.
        assertNull(p.m_21051_(ForgeMod.SWIM_SPEED.get()).m_22111_(java.util.UUID.fromString("5cf7fd29-46b9-4d8a-a6a1-c8d97f6f1c31")));
        assertFalse(TimerSyncPacket.isClientEffectActive("leviathan_scale"));
        // As with the non-consuming feather, a press right after toggling off is refused by the
        // cooldown.
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.item_cooldown.remaining"));
    }
}
