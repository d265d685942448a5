/*
 * Checks the boots artefacts and the elytra artefact through the shared grimoire packet and numpad
 * helpers. Timed boots start a run whose end is stored in milliseconds under the player's
 * persisted data, and when it ends they fall into a cooldown. Permanent pairs are either passive
 * while equipped or switched by a press. After each step the test compares the server player with
 * the client side: the flags in PacketServerToClientBootsState, the timers in TimerSyncPacket, and
 * the LocalPlayer as seen by EffectArtefactBoots. Config edits and placed blocks are undone in
 * finally blocks so that later tests see the defaults.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactSlotRequest;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientBootsState;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.google.gson.JsonObject;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.junit.jupiter.api.Test;

/** Boots (timed, switchable and passive permanent pairs, flags to the client), the elytra artefact. */
class BootsTest {

    /**
     * Fluid states passed to canWalkOnFluid, so each boot can be checked against lava and water
     * separately.
     */
    private static final FluidState WATER = Blocks.WATER.m_49966_().m_60819_();
    private static final FluidState LAVA = Blocks.LAVA.m_49966_().m_60819_();

    private static LocalPlayer local() {
        return StandInGame.client().f_91074_;
    }

    /**
     * The boots flags the client holds for the local player's entity id; 0 means nothing is
     * broadcast.
     */
    private static int clientFlags() {
        return PacketServerToClientBootsState.clientFlags(local().m_19879_());
    }

    /**
     * Empties artefact slot 0 back to the inventory, then runs a client tick so the flags and
     * timers on the client follow.
     */
    private static void empty() {
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, -1));
        StandInGame.clientTick();
    }

    @Test
    void timedBootsRunForTheirDurationThenExpireIntoACooldown() throws Exception {
        // Edits the loaded snow_boots config in place to make a run last 1 second; the finally
        // block puts back 600.
        JsonObject snow = JsonConfigManager.readJson("itemconfig.json").getAsJsonObject("snow_boots");
        snow.addProperty("duration_seconds", 1);
        try {
            ServerPlayer p = Artefacts.fresh();
            Artefacts.equip(0, Artefacts.stack(ModItems.SNOW_BOOTS, 1));
            assertFalse(EffectArtefactBoots.canWalkOnPowderSnow(p));
            // Equipping alone does not start the run, yet walk speed already reads 0.105, against
            // 0.1 once the slot is emptied.
            assertEquals(0.105D, p.m_21133_(Attributes.f_22279_), 1e-9);
            Artefacts.press(0);
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.activated"));
            assertTrue(EffectArtefactBoots.canWalkOnPowderSnow(p));
            assertTrue(EffectArtefactBoots.canWalkOnPowderSnow(local()));
            // Exactly FLAG_SNOW and no other bit is sent to the client.
            assertEquals(EffectArtefactBoots.FLAG_SNOW, clientFlags());
            assertTrue(TimerSyncPacket.isClientEffectActive("snow_boots"));

            // The end time is wall-clock milliseconds, so the test sleeps 1.1 s of real time; the
            // five ticks then let the tick handler see that the run ended.
            Thread.sleep(1_100L);
            StandInGame.tick(5);
            assertFalse(EffectArtefactBoots.canWalkOnPowderSnow(p));
            assertEquals(0, clientFlags());
            assertFalse(TimerSyncPacket.isClientEffectActive("snow_boots"));
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.expired"));
            // A press after expiry reports the remaining cooldown instead of starting a new run.
            Artefacts.press(0);
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.item_cooldown.remaining"));
            assertFalse(EffectArtefactBoots.canWalkOnPowderSnow(p));
        } finally {
            snow.addProperty("duration_seconds", 600);
        }
    }

    @Test
    void aPressAfterTheEndButBeforeTheTickCheckStartsTheCooldownNotANewRun() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.ROCK_BOOTS, 1));
        Artefacts.press(0);
        // The run ends between two of the tick handler's checks.
        p.getPersistentData().m_128469_("PlayerPersisted").m_128469_("CalnotiaDropsBootsEnd")
                .m_128356_("rock_boots", System.currentTimeMillis() - 1L);
        // The stored end is set 1 ms in the past, so the next press must first close the run with
        // expired, then refuse a restart with the cooldown message, leaving step height back at
        // 0.6.
        p.standInMessages.clear();
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.expired"));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.item_cooldown.remaining"));
        assertEquals(0.6F, p.getStepHeight(), 1e-6);
    }

    @Test
    void rockAndSpeedBootsRaiseStepHeightAndWalkSpeedOnlyWhileRunning() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.ROCK_BOOTS, 1));
        assertEquals(0.6F, p.getStepHeight(), 1e-6);
        Artefacts.press(0);
        // Step height is 2.0 while rock boots run and 0.6 without them.
        assertEquals(2.0F, p.getStepHeight(), 1e-6);
        assertEquals(EffectArtefactBoots.FLAG_ROCK, clientFlags());
        empty();
        assertEquals(0.6F, p.getStepHeight(), 1e-6);
        assertEquals(0.1D, p.m_21133_(Attributes.f_22279_), 1e-9);

        p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.SPEED_BOOTS, 1));
        Artefacts.press(0);
        // Speed boots raise walk speed to 0.115 while running; the same run is also tracked by the
        // client timer.
        assertEquals(0.115D, p.m_21133_(Attributes.f_22279_), 1e-9);
        // Speed is server-side only: nothing is broadcast for it.
        assertEquals(0, clientFlags());
        assertTrue(TimerSyncPacket.isClientEffectActive("speed_boots"));
        // Ended while away: the next login finishes it quietly and tells the client.
        net.minecraft.nbt.CompoundTag ends = p.getPersistentData().m_128469_("PlayerPersisted").m_128469_("CalnotiaDropsBootsEnd");
        // The end is moved into the past and a login is posted; login ends the run without the
        // expired message, clears the client timer and returns speed to 0.105.
        ends.m_128356_("speed_boots", System.currentTimeMillis() - 1L);
        p.standInMessages.clear();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        StandInGame.clientTick();
        assertFalse(TimerSyncPacket.isClientEffectActive("speed_boots"));
        assertEquals(0.105D, p.m_21133_(Attributes.f_22279_), 1e-9);
        assertFalse(Artefacts.said(p, "message.aylelrpgdrops.boots.expired"));
    }

    @Test
    void emberBootsGiveFireImmunityAndLavaWalkingAndSwitchOffOnlyAwayFromLava() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.EMBER_BOOTS, 1));
        // The same damage call succeeds before the press and fails after it, and health stays at
        // maximum.
        assertTrue(p.m_6469_(new DamageSource(DamageTypes.f_268546_), 2.0F));
        p.m_21153_(p.m_21233_());
        Artefacts.press(0);
        assertFalse(p.m_6469_(new DamageSource(DamageTypes.f_268546_), 2.0F));
        assertEquals(p.m_21233_(), p.m_21223_(), 1e-6);
        assertTrue(EffectArtefactBoots.canWalkOnFluid(p, LAVA));
        assertFalse(EffectArtefactBoots.canWalkOnFluid(p, WATER));
        assertTrue(EffectArtefactBoots.canWalkOnFluid(local(), LAVA));
        assertTrue(EffectArtefactSlots.isSlotBusy(p, 0));

        // Lava is placed under the player, so the press that would switch the boots off is refused
        // with lava_refused; the finally block replaces that block.
        BlockPos below = p.m_20183_().m_7495_();
        try {
            p.m_9236_().m_7731_(below, Blocks.LAVA.m_49966_(), 3);
            Artefacts.press(0);
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.lava_refused"));
            assertTrue(EffectArtefactBoots.canWalkOnFluid(p, LAVA));
        } finally {
            p.m_9236_().m_7731_(below, Blocks.f_50016_.m_49966_(), 3);
        }
        // Away from lava the press switches the boots off with off_timed, frees the slot, and the
        // next press starts them again.
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.off_timed"));
        assertFalse(EffectArtefactBoots.canWalkOnFluid(p, LAVA));
        assertFalse(EffectArtefactSlots.isSlotBusy(p, 0));
        Artefacts.press(0);
        assertTrue(EffectArtefactBoots.canWalkOnFluid(p, LAVA));
    }

    @Test
    void permanentPairsArePassiveOrSwitchableAndResyncOnLogin() {
        ServerPlayer p = Artefacts.fresh();
        // Orvald boots give step height 2.0 from the moment they are equipped; a press only
        // reports boots_passive.
        Artefacts.equip(0, Artefacts.stack(ModItems.ORVALD_BOOTS, 1));
        assertEquals(2.0F, p.getStepHeight(), 1e-6);
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.boots_passive"));
        // The client flags are cleared before the login event, so FLAG_ROCK afterwards must come
        // from the login resend.
        PacketServerToClientBootsState.clearClient();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        StandInGame.clientTick();
        assertEquals(EffectArtefactBoots.FLAG_ROCK, clientFlags());

        p = Artefacts.fresh();
        // Ysmeria boots do nothing on equip; a press turns on water walking both on the server and
        // on the local player.
        Artefacts.equip(0, Artefacts.stack(ModItems.YSMERIA_BOOTS, 1));
        assertFalse(EffectArtefactBoots.canWalkOnFluid(p, WATER));
        Artefacts.press(0);
        assertTrue(EffectArtefactBoots.canWalkOnFluid(p, WATER));
        assertTrue(EffectArtefactBoots.canWalkOnFluid(local(), WATER));
        assertTrue(EffectArtefactBoots.isWalkingOnWaterWithTideBoots(local()));
        // Taking the pair off switches it off for good.
        empty();
        assertEquals(0, clientFlags());
        // Re-equips the pair that came back into inventory slot 0; it starts off, the first press
        // turns it on and the second turns it off with boots.off.
        Artefacts.equip(0, p.m_150109_().f_35974_.get(0).m_41777_());
        assertFalse(EffectArtefactBoots.canWalkOnFluid(p, WATER));
        Artefacts.press(0);
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.boots.off"));
        assertFalse(EffectArtefactBoots.canWalkOnFluid(p, WATER));
    }

    @Test
    void elytraGlidesOnlyFromAnArtefactSlot() {
        ServerPlayer p = Artefacts.fresh();
        // An elytra placed in the chest slot is moved back into the inventory after one tick with
        // elytra_chest_refused, and a right-click with a held elytra is cancelled on the event
        // bus.
        p.m_8061_(EquipmentSlot.CHEST, new ItemStack(Items.f_42741_));
        StandInGame.tick(1);
        assertTrue(p.m_6844_(EquipmentSlot.CHEST).m_41619_());
        assertEquals(1, Artefacts.count(p, Items.f_42741_));
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.elytra_chest_refused"));
        p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42741_));
        assertTrue(MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND)));

        p = Artefacts.fresh();
        assertFalse(EffectArtefactBoots.hasElytraArtefact(p));
        // In an artefact slot the elytra counts on both sides and sends FLAG_ELYTRA.
        Artefacts.equip(0, new ItemStack(Items.f_42741_));
        assertTrue(EffectArtefactBoots.hasElytraArtefact(p));
        assertTrue(EffectArtefactBoots.hasElytraArtefact(local()));
        assertEquals(EffectArtefactBoots.FLAG_ELYTRA, clientFlags());
        // Between this call and the matching one below, the empty request is refused with
        // slot_busy; after the second call emptying succeeds and returns the elytra to inventory
        // slot 0.
        p.m_36320_();
        empty();
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.slot_busy"));
        p.m_36321_();
        empty();
        assertFalse(EffectArtefactBoots.hasElytraArtefact(p));
        assertFalse(EffectArtefactBoots.hasElytraArtefact(local()));
        assertSame(Items.f_42741_, p.m_150109_().f_35974_.get(0).m_41720_());
    }
}
