/*
 * Drives whole artefact uses through the in-process game helpers Artefacts and StandInGame: an
 * item is equipped in artefact slot 0, the slot key is pressed, game ticks run, and the test reads
 * the player, the level, the sent messages and the client-side snapshots. Every test starts from
 * Artefacts.fresh(). Those that change the world or shared config put it back in a finally block,
 * so later tests start from the same state.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.capability.PlayerGrimoireMarkData;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactBoots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectEternalRation;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.entity.GaiaFragmentProjectileEntity;
import com.calnotia.aylelrpgdrops.handler.PlayerGrimoireMarkDataCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactSlotRequest;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** Gaia fragment, grimoires, eternal ration, elixir / candy, Brann's hammer, night eye. */
class ArtefactItemsTest {

    /**
     * Sets every position in the box between the two corners, both included, to the block's
     * default state.
     */
    private static void fill(ServerLevel level, BlockPos from, BlockPos to, net.minecraft.world.level.block.Block block) {
        for (int x = from.m_123341_(); x <= to.m_123341_(); x++)
            for (int y = from.m_123342_(); y <= to.m_123342_(); y++)
                for (int z = from.m_123343_(); z <= to.m_123343_(); z++)
                    level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 3);
    }

    @Test
    void gaiaFragmentIsThrownAndFillsTheHoleBesideItsImpact() {
        ServerPlayer p = Artefacts.fresh();
        ServerLevel level = p.m_284548_();
        BlockPos c = new BlockPos(200, 63, 200);
        try {
            // Builds a 25 by 25 patch: three layers of one block under a top layer of another.
            fill(level, c.m_7918_(-12, -3, -12), c.m_7918_(12, -1, 12), Blocks.f_50493_);
            fill(level, c.m_7918_(-12, 0, -12), c.m_7918_(12, 0, 12), Blocks.f_50440_);
            // Carves a box from (-3,-2,-1) to (-1,0,1), 3 by 3 by 3 = 27 positions, beside the
            // player; that 27 is the count the restored message must report.
            fill(level, c.m_7918_(-3, -2, -1), c.m_7918_(-1, 0, 1), Blocks.f_50016_);
            p.m_6034_(c.m_123341_() + 0.5D, c.m_123342_() + 1, c.m_123343_() + 0.5D);
            p.m_146926_(90.0F);
            // Two fragments, so one is left after the first throw.
            Artefacts.equip(0, Artefacts.stack(ModItems.GAIA_FRAGMENT, 2));
            Artefacts.press(0);
            // The stack drops from 2 to 1 on the press itself, before any tick runs.
            assertEquals(1, Artefacts.slots(p).getStack(0).m_41613_());
            StandInGame.tick(5);
            // After five ticks no projectile entity remains near the centre.
            assertTrue(level.m_45976_(GaiaFragmentProjectileEntity.class, new AABB(c).m_82400_(20)).isEmpty());
            // Each carved position gets back the block of its own layer: the top block at y 0, the
            // lower block at y -2.
            assertSame(Blocks.f_50440_, level.m_8055_(c.m_7918_(-2, 0, 0)).m_60734_());
            assertSame(Blocks.f_50493_, level.m_8055_(c.m_7918_(-2, -2, 1)).m_60734_());
            Component restored = p.standInMessages.get(p.standInMessages.size() - 1);
            TranslatableContents t = (TranslatableContents) restored.m_214077_();
            assertEquals("message.aylelrpgdrops.gaia_fragment_restored", t.m_237508_());
            assertEquals(27, t.m_237523_()[0]);
            // Thrown again on the mended ground: nothing left to fill, and the last fragment is spent.
            Artefacts.press(0);
            StandInGame.tick(5);
            assertFalse(Artefacts.slots(p).hasStack(0));
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.gaia_fragment_nothing"));
        } finally {
            // Clears the whole patch, top layer included, with the block used to carve the hole,
            // however far the test got.
            fill(level, c.m_7918_(-12, -3, -12), c.m_7918_(12, 0, 12), Blocks.f_50016_);
            p.m_146926_(0.0F);
        }
    }

    @Test
    void markGrimoireSavesTheMarkAndRecallGrimoireTeleportsThereWithACooldown() {
        ServerPlayer p = Artefacts.fresh();
        BlockPos feet = p.m_20183_();
        // A block is placed under the player's feet and removed again in finally.
        p.m_9236_().m_7731_(feet.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        try {
            Artefacts.equip(0, Artefacts.stack(ModItems.MARK_GRIMOIRE, 1));
            Artefacts.press(0);
            // The mark is a timed cast: slot 0 is busy at once and the client snapshot shows it
            // casting.
            assertTrue(EffectArtefactSlots.isSlotBusy(p, 0));
            assertTrue(PacketServerToClientSyncArtefactSlots.getClientSnapshot().casting()[0]);
            // 100 ticks let the cast finish; the mark then holds the feet position and the
            // overworld id, and the casting flag is off.
            StandInGame.tick(100);
            PlayerGrimoireMarkData mark = PlayerGrimoireMarkDataCapabilityHandler.get(p);
            assertTrue(mark.hasMark());
            assertEquals(feet.m_123341_(), mark.getMarkX());
            assertEquals(feet.m_123342_(), mark.getMarkY());
            assertEquals("minecraft:overworld", mark.getDimensionId());
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.grimoire.mark_saved"));
            assertFalse(PacketServerToClientSyncArtefactSlots.getClientSnapshot().casting()[0]);

            // Moved 30 blocks along x so the recall has somewhere to bring the player back from.
            p.m_6034_(feet.m_123341_() + 30.5D, feet.m_123342_(), feet.m_123343_() + 0.5D);
            Artefacts.equip(0, Artefacts.stack(ModItems.RECALL_GRIMOIRE, 1));
            Artefacts.press(0);
            StandInGame.tick(100);
            // Recall lands on the centre of the marked block: x + 0.5, same y.
            assertEquals(feet.m_123341_() + 0.5D, p.m_20185_(), 1e-9);
            assertEquals(feet.m_123342_(), p.m_20186_(), 1e-9);
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.grimoire.recall_success"));
            long remaining = PacketServerToClientSyncItemCooldown.getClientRemainingMillis("recall_grimoire");
            // The client was given a cooldown of at most 60 000 ms and little of it has run, so
            // more than 55 000 ms must remain.
            assertTrue(remaining > 55_000L && remaining <= 60_000L, "client cooldown " + remaining);
            assertTrue(p.m_36335_().m_41519_(ModItems.RECALL_GRIMOIRE.get()));
            Artefacts.press(0);
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.grimoire.recall_on_cooldown"));
            // Wiping the client copy and posting a login checks that login resends the running
            // cooldown, still above 50 000 ms.
            PacketServerToClientSyncItemCooldown.clearClientCooldowns();
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
            StandInGame.clientTick();
            assertTrue(PacketServerToClientSyncItemCooldown.getClientRemainingMillis("recall_grimoire") > 50_000L);
        } finally {
            p.m_9236_().m_7731_(feet.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    @Test
    void grimoireCastsNeedAMarkAndAStillPlayer() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.RECALL_GRIMOIRE, 1));
        Artefacts.press(0);
        // Without a mark the recall fails at once and the slot never becomes busy.
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.grimoire.no_mark"));
        assertFalse(EffectArtefactSlots.isSlotBusy(p, 0));

        p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.MARK_GRIMOIRE, 1));
        Artefacts.press(0);
        // A 3-block step during the cast interrupts it; even after 100 more ticks no mark is
        // saved.
        p.m_6034_(p.m_20185_() + 3.0D, p.m_20186_(), p.m_20189_());
        StandInGame.tick(2);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.grimoire.mark_interrupted_move"));
        StandInGame.tick(100);
        assertFalse(PlayerGrimoireMarkDataCapabilityHandler.get(p).hasMark());
    }

    @Test
    void eternalRationSpendsChargesForFoodHealOrAbsorptionAndRecharges() {
        ServerPlayer p = Artefacts.fresh();
        // Starting at 10 health and 10 food, one press leaves 4 charges, raises health to 12 and
        // food to 15, and gives no effect.
        p.m_21153_(10.0F);
        p.m_36324_().m_38705_(10);
        Artefacts.equip(0, Artefacts.stack(ModItems.ETERNAL_RATION, 1));
        Artefacts.press(0);
        ItemStack ration = Artefacts.slots(p).getStack(0);
        assertEquals(4, EffectEternalRation.getCurrentCharges(ration));
        assertEquals(12.0F, p.m_21223_(), 1e-6);
        assertEquals(15, p.m_36324_().m_38702_());
        assertNull(p.m_21124_(MobEffects.f_19617_));
        // At full health the same press gives the effect instead and costs another charge, leaving
        // 3.
        p.m_21153_(p.m_21233_());
        Artefacts.press(0);
        assertNotNull(p.m_21124_(MobEffects.f_19617_));
        assertEquals(3, EffectEternalRation.getCurrentCharges(ration));

        CompoundTag tag = ration.m_41783_();
        // With charges forced to 0 the press is refused and nothing is spent.
        tag.m_128405_("CurrentCharges", 0);
        Artefacts.press(0);
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.eternal_ration.no_charge"));
        assertEquals(0, EffectEternalRation.getCurrentCharges(ration));
        // 50 s per charge: two charges' worth of game time have passed.
        tag.m_128356_("LastRechargeGameTime", p.m_9236_().m_46467_() - 2_050L);
        // The older timestamp earns two charges and the press spends one, so 0 + 2 - 1 = 1.
        Artefacts.press(0);
        assertEquals(1, EffectEternalRation.getCurrentCharges(ration));
        // 5 000 more ticks would add five 1 000-tick charges to the 1 stored, and the value shown
        // stops at 5.
        assertEquals(5, EffectEternalRation.computeDisplayCharges(ration, p.m_9236_().m_46467_() + 5_000L, 5, 50));

        // Held in the selected hotbar slot, it shows its charges on the action bar.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, -1));
        int held = 0;
        while (!p.m_150109_().f_35974_.get(held).m_150930_(ModItems.ETERNAL_RATION.get())) held++;
        p.m_150109_().f_35977_ = held;
        p.standInActionBarMessages.clear();
        StandInGame.tick(1);
        // The status line carries the current charges (1) then the top count (5).
        TranslatableContents status = (TranslatableContents) p.standInActionBarMessages.get(0).m_214077_();
        assertEquals("message.aylelrpgdrops.eternal_ration.status", status.m_237508_());
        assertEquals(1, status.m_237523_()[0]);
        assertEquals(5, status.m_237523_()[1]);
        p.m_150109_().f_35977_ = 0;
    }

    @Test
    void wisdomElixirAndGleanerCandyGiveATimedBonusWithTheirEffect() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.WISDOM_ELIXIR, 2));
        Artefacts.press(0);
        // One of two elixirs is used, giving the wisdom effect and a 30% XP bonus.
        assertEquals(1, Artefacts.slots(p).getStack(0).m_41613_());
        MobEffectInstance wisdom = p.m_21124_(EffectProgressArtefacts.WISDOM.get());
        assertNotNull(wisdom);
        assertTrue(wisdom.m_19557_() > 71_000);
        assertEquals(0.30D, EffectProgressArtefacts.playerXpBonusFraction(p), 1e-9);
        Artefacts.press(0);
        // A second use while the effect runs is refused and consumes nothing.
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.wisdom_elixir.already_active"));
        assertEquals(1, Artefacts.slots(p).getStack(0).m_41613_());
        assertFalse(p.m_21195_(EffectProgressArtefacts.WISDOM.get()));

        // The candy is also eaten from the hand.
        p.m_21008_(InteractionHand.MAIN_HAND, Artefacts.stack(ModItems.GLEANER_CANDY, 3));
        // Used from the main hand, the candy stack goes from 3 to 2 and gives its own 30% bonus.
        p.m_21205_().m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        assertEquals(2, p.m_21205_().m_41613_());
        assertNotNull(p.m_21124_(EffectProgressArtefacts.GLEANER.get()));
        assertEquals(0.30D, EffectProgressArtefacts.gleanerXpBonusFraction(p), 1e-9);

        // Once the time is over, the next login drops the effect and the bonus; a running one shows what is left.
        CompoundTag persisted = p.getPersistentData().m_128469_("PlayerPersisted");
        // Wisdom's end time is just past and gleaner's is 30 s ahead.
        persisted.m_128356_("CalnotiaDropsWisdomEnd", System.currentTimeMillis() - 1L);
        persisted.m_128356_("CalnotiaDropsGleanerEnd", System.currentTimeMillis() + 30_000L);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        assertNull(p.m_21124_(EffectProgressArtefacts.WISDOM.get()));
        assertEquals(0.0D, EffectProgressArtefacts.playerXpBonusFraction(p), 1e-9);
        int left = p.m_21124_(EffectProgressArtefacts.GLEANER.get()).m_19557_();
        // 30 s is 600 ticks at 20 per second; a few may pass before the check, hence the 590 to
        // 600 window.
        assertTrue(left > 590 && left <= 600, "gleaner effect " + left);
    }

    @Test
    void nightEyeKeepsNightVisionWhileWornAndSwitchedOn() {
        ServerPlayer p = Artefacts.fresh();
        Artefacts.equip(0, Artefacts.stack(ModItems.NIGHT_EYE, 1));
        assertNull(p.m_21124_(MobEffects.f_19611_));
        // The press switches it on, and the effect is still there after 40 ticks.
        Artefacts.press(0);
        assertTrue(p.m_21124_(MobEffects.f_19611_).m_267577_());
        assertTrue(Artefacts.said(p, "message.aylelrpgdrops.night_eye.on"));
        assertFalse(p.m_21195_(MobEffects.f_19611_));
        StandInGame.tick(40);
        assertNotNull(p.m_21124_(MobEffects.f_19611_));

        // Taking the item out of slot 0 removes the effect and leaves the toggle off.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactSlotRequest(0, -1));
        assertNull(p.m_21124_(MobEffects.f_19611_));
        assertFalse(EffectArtefactBoots.isToggledOn(p, EffectArtefactSlots.byId("night_eye")));
    }

    @Test
    void brannHammerRepairsWornGearOnItsPulse() throws Exception {
        ServerPlayer p = Artefacts.fresh();
        JsonObject hammer = JsonConfigManager.readJson("itemconfig.json").getAsJsonObject("brann_hammer");
        // The shared config object is edited in place to a 10 s interval and set back to 120 in
        // finally.
        hammer.addProperty("interval_seconds", 10);
        try {
            ItemStack worn = new ItemStack(Items.f_42741_);
            worn.m_41721_(100);
            p.m_150109_().f_35977_ = 0;
            Artefacts.equip(0, Artefacts.stack(ModItems.BRANN_HAMMER, 1));
            p.m_21008_(InteractionHand.MAIN_HAND, worn);
            // No repair in the first 100 ticks: the interval has not yet passed.
            StandInGame.tick(100);
            assertEquals(100, worn.m_41773_());
            // The pulse follows wall-clock time, so the test sleeps just over 10 s instead of
            // ticking.
            Thread.sleep(10_050L);
            StandInGame.tick(100);
            // One pulse takes the damage from 100 to 91.
            assertEquals(91, worn.m_41773_());
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.brann_hammer.repaired"));
        } finally {
            hammer.addProperty("interval_seconds", 120);
            Artefacts.fresh();
        }
    }
}
