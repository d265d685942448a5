/*
 * Runs only under the leveling tag and covers the parts of the artefact code that depend on the
 * companion leveling mod. These are slot locks by player level, dimension rules for flight, XP
 * bonus providers, class-XP protection and the repair-pulse message. Each test changes shared
 * state, such as the in-memory config read through JsonConfigManager, player class XP or a rules
 * file on disk, and puts it back in a finally block so later tests see the defaults.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectFlightFeather;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;
import com.calnotia.aylelrpgdrops.network.TimerSyncPacket;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPlayerClassXPLossOnDeathEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** The companion branches of the artefact jobs, with the companion replacement loaded. */
@Tag("leveling")
class LevelingArtefactsTest {

    /** Kept apart so that the untagged run, without the companion, can still load the test class. */
    private static final class Companion {
        /**
         * Forge's post returns true when a listener cancels the event, so true here means the
         * class-XP loss was blocked.
         */
        static boolean postClassXpLoss(ServerPlayer player, long loss) {
            return MinecraftForge.EVENT_BUS.post(new CalnotiaPlayerClassXPLossOnDeathEvent(player, loss));
        }
    }

    /**
     * A rules file written under the companion's config folder and deleted after the test, so no
     * other test sees the forbidden dimension.
     */
    private static final Path DIMENSION_RULES =
            FMLPaths.CONFIGDIR.get().resolve("aylelrpgleveling").resolve("dimension_rules.json");

    @Test
    void slotsAlsoLockByPlayerLevel() throws Exception {
        ServerPlayer p = Artefacts.fresh();
        // The JSON object from readJson is changed in place. Setting slot 1's notoriety
        // requirement to 0 leaves the player level as the only lock tested here.
        JsonArray notoriety = JsonConfigManager.readJson("itemconfig.json")
                .getAsJsonObject("nestor_notoriety").getAsJsonArray("slot_unlock_notoriety_levels");
        notoriety.set(1, new JsonPrimitive(0));
        long added = 0;
        try {
            // A fresh player is level 1, and slot 1 shows level 10 as required, so equipping there
            // is refused and the snapshot sent to the client reports 10.
            assertEquals(1, EffectArtefactSlots.readPlayerLevel(p));
            assertEquals(10, EffectArtefactSlots.requiredPlayerLevelShown(1));
            Artefacts.equip(1, Artefacts.stack(ModItems.NAGA_SCALE, 1));
            assertFalse(Artefacts.slots(p).hasStack(1));
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.artefact.slot_locked"));
            assertEquals(10, PacketServerToClientSyncArtefactSlots.getClientSnapshot().requiredPlayerLevel()[1]);

            // Adds class XP 500 at a time until level 10, keeping the total in added so the
            // finally block can subtract exactly that amount.
            while (CalnotiaRPGAPI.getPlayerLevel(p) < 10) {
                CalnotiaRPGAPI.addPlayerClassXp(p, 500);
                added += 500;
            }
            // The refused scale was put back in inventory slot 0, so it is equipped from there
            // once the level is reached.
            Artefacts.equip(1, p.m_150109_().f_35974_.get(0));
            assertSame(ModItems.NAGA_SCALE.get(), Artefacts.slots(p).getStack(1).m_41720_());
            assertTrue(PacketServerToClientSyncArtefactSlots.getClientSnapshot().open()[1]);
        } finally {
            CalnotiaRPGAPI.addPlayerClassXp(p, -added);
            // Puts the notoriety requirement back to 5 in the same shared JSON object.
            notoriety.set(1, new JsonPrimitive(5));
            Artefacts.fresh();
        }
    }

    @Test
    void flightIsRefusedAndEndedInAForbiddenDimension() throws Exception {
        ServerPlayer p = Artefacts.fresh();
        try {
            Artefacts.equip(0, Artefacts.stack(ModItems.ANGEL_FEATHER, 3));
            Artefacts.press(0);
            assertTrue(EffectFlightFeather.isFlightActive(p));
            Files.createDirectories(DIMENSION_RULES.getParent());
            // Forbids the overworld. The file is read while ticking, since five ticks after
            // writing it are enough to end the running flight.
            Files.writeString(DIMENSION_RULES, "{\"flight_forbidden_dimensions\": [\"minecraft:overworld\"]}");
            StandInGame.tick(5);
            assertFalse(EffectFlightFeather.isFlightActive(p));
            assertFalse(p.m_150110_().f_35936_);
            assertFalse(TimerSyncPacket.isClientEffectActive("angel_feather"));
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.flight_feather.forbidden_dimension"));
            Artefacts.press(0);
            assertFalse(EffectFlightFeather.isFlightActive(p));
            // The refused press leaves 2 feathers: the 3 equipped minus the one consumed at the
            // first activation.
            assertEquals(2, Artefacts.slots(p).getStack(0).m_41613_());
        } finally {
            Files.deleteIfExists(DIMENSION_RULES);
        }
    }

    @Test
    void elixirAndPetArtefactsFeedTheCompanionsBonusProviders() {
        ServerPlayer p = Artefacts.fresh();
        assertEquals(0.0D, CalnotiaRPGAPI.getPlayerXpBonusFraction(p), 1e-9);
        p.m_21008_(InteractionHand.MAIN_HAND, Artefacts.stack(ModItems.WISDOM_ELIXIR, 1));
        p.m_21205_().m_41682_(p.m_9236_(), p, InteractionHand.MAIN_HAND);
        // Using the held elixir raises the XP bonus fraction from 0.0 to 0.30.
        assertEquals(0.30D, CalnotiaRPGAPI.getPlayerXpBonusFraction(p), 1e-9);

        assertEquals(0.0D, CalnotiaRPGAPI.getPetXpShareBonus(p, false), 1e-9);
        Artefacts.equip(0, Artefacts.stack(ModItems.COMPANION_MEDALLION, 1));
        // The medallion gives 0.20 only when the boolean argument is false. The lantern gives 0.20
        // when it is true, so each artefact feeds one branch.
        assertEquals(0.20D, CalnotiaRPGAPI.getPetXpShareBonus(p, false), 1e-9);
        assertEquals(0.0D, CalnotiaRPGAPI.getPetXpShareBonus(p, true), 1e-9);
        Artefacts.equip(0, Artefacts.stack(ModItems.SOUL_LANTERN, 1));
        assertEquals(0.20D, CalnotiaRPGAPI.getPetXpShareBonus(p, true), 1e-9);
        Artefacts.fresh();
    }

    @Test
    void lifeSoulAlsoProtectsClassXp() {
        ServerPlayer p = Artefacts.fresh();
        CalnotiaRPGAPI.addPlayerClassXp(p, 150);
        try {
            // Without the soul worn, the class XP loss goes through.
            assertFalse(Companion.postClassXpLoss(p, 5));
            LifeSoulTest.dieWithSoul();
            assertEquals(150, CalnotiaRPGAPI.getPlayerClassXp(p));
            // After dieWithSoul, with 150 XP kept, the same event is now cancelled and a
            // protection message is sent.
            assertTrue(Companion.postClassXpLoss(p, 5));
            assertTrue(Artefacts.said(p, "message.aylelrpgdrops.life_soul.class_xp_protected"));
            // Refused: the death goes through, and the worn soul still keeps the class XP.
            Minecraft.m_91087_().standInMouseClick(213, 208, 0);
            assertFalse(p.m_6084_());
            assertEquals(150, CalnotiaRPGAPI.getPlayerClassXp(p));
        } finally {
            // Resets health to the value of m_21233_ and brings class XP to 0 by subtracting the
            // current amount, whatever the test left.
            p.m_21153_(p.m_21233_());
            CalnotiaRPGAPI.addPlayerClassXp(p, -CalnotiaRPGAPI.getPlayerClassXp(p));
        }
    }

    @Test
    void brannHammerPulseIsAnnouncedByTheCompanion() throws Exception {
        ServerPlayer p = Artefacts.fresh();
        JsonObject hammer = JsonConfigManager.readJson("itemconfig.json").getAsJsonObject("brann_hammer");
        // Shortens the pulse interval to 10 seconds so the test waits about ten seconds instead of
        // the 120 it restores afterwards.
        hammer.addProperty("interval_seconds", 10);
        try {
            // Sets f_35977_ to 0 before a damaged item (damage 50) is put in the main hand, giving
            // the pulse something to repair.
            p.m_150109_().f_35977_ = 0;
            Artefacts.equip(0, Artefacts.stack(ModItems.BRANN_HAMMER, 1));
            ItemStack worn = new ItemStack(Items.f_42741_);
            worn.m_41721_(50);
            p.m_21008_(InteractionHand.MAIN_HAND, worn);
            // Sleeps 10,050 ms, the 10 s interval plus 50 ms of margin, because the interval is
            // measured on the wall clock; the 100 ticks then let the pulse fire and be announced.
            Thread.sleep(10_050L);
            StandInGame.tick(100);
            assertTrue(Artefacts.said(p, "message.aylelrpgleveling.gear_repair_pulse"));
        } finally {
            hammer.addProperty("interval_seconds", 120);
            Artefacts.fresh();
        }
    }
}
