/*
 * Covers both master NPCs with the companion loaded. For the collector master it checks milestone
 * greetings, the fusion notoriety payout and the stored-card snapshot. For the artefact master it
 * checks the shared notoriety curve, the points per rarity and the one-time rescale of old saved
 * points. Each test runs inside CollectorMasterTest's scene. setUp saves the Nestor notoriety data
 * and the companion's player data as NBT, and tearDown registers both back in the overworld's data
 * storage. tearDown also clears the greeting key and the wisdom effect, so no points, milestones
 * or effects carry into other tests.
 */
package com.calnotia.aylelrpgdrops;

import static com.calnotia.aylelrpgdrops.CollectorMasterTest.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.CollectorMasterScreen;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat;
import com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.entity.CollectorMasterEntity;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactMasterRequest;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorFusionRequest;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;
import com.calnotia.aylelrpgleveling.LevelingData;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.client.PlayerItemSourceSnapshotClientCache;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("leveling")
class LevelingMastersTest {

    /**
     * Storage key under which the saved Nestor data is registered again, both in tearDown and in
     * the rescale check.
     */
    private static final String NESTOR_DATA = "aylelrpgdrops_nestor_notoriety";
    private static final String LEVELING_DATA = "aylelrpgleveling_players";
    /**
     * Key inside the player's PlayerPersisted tag for the greeting milestone; tearDown removes it
     * so the next test's openings greet from the first milestone again.
     */
    private static final String GREETING_SEEN = "CalnotiaRPGDropsMeeReesaGreetingMilestone";

    /**
     * Reused for its setUp, tearDown and helper methods, so these tests run in the same scene as
     * CollectorMasterTest.
     */
    private final CollectorMasterTest scene = new CollectorMasterTest();
    private ServerPlayer sp;
    private CompoundTag savedNestor;
    private CompoundTag savedLeveling;

    /** Kept apart so that the untagged run, without the companion, can still load the test class. */
    private static final class Companion {
        /**
         * Serialises the companion's whole player data into a fresh tag for the restore in
         * tearDown.
         */
        static CompoundTag save(MinecraftServer server) {
            return LevelingData.get(server).m_7176_(new CompoundTag());
        }

        /**
         * Replaces the stored companion data with one loaded from the saved tag, undoing the
         * notoriety added by a test.
         */
        static void restore(DimensionDataStorage storage, CompoundTag saved) {
            storage.m_164855_(LEVELING_DATA, LevelingData.load(saved));
        }

        /**
         * Notoriety levels at which the collector master's page lists unlocks, in page order.
         */
        static List<Integer> collectorPageUnlocks(ServerPlayer player) {
            NpcNotorietyPageSpec page = CalnotiaRPGAPI.getNpcNotorietyPageProvider(LevelingCollectorMasterNotorietyCompat.NPC_TYPE).page(player);
            return page.unlocks().stream().map(NpcNotorietyPageSpec.Unlock::level).toList();
        }

        /**
         * Maps each active HUD timer to its icon item, so the shown effects can be compared as
         * items.
         */
        static List<Item> hudTimerIcons(ServerPlayer player) {
            return CalnotiaRPGAPI.getHudTimers(player).stream().map(t -> t.icon().getItem()).toList();
        }

        /**
         * Reads the client cache for the collector-card filter and maps each entry to its
         * displayed pet name; the cast expects every entry to be a collector pet item.
         */
        static List<String> snapshotCardNames() {
            return PlayerItemSourceSnapshotClientCache.getEntries(LevelingArtefactCompat.COLLECTOR_CARD_FILTER_ID)
                    .stream().map(e -> ((AbstractCollectorPetItem) e.stack().getItem()).readPetNameForDisplay(e.stack())).toList();
        }
    }

    @BeforeEach
    void setUp() {
        scene.setUp();
        sp = StandInGame.player();
        MinecraftServer server = StandInGame.server();
        savedNestor = NestorNotorietyData.get(server).m_7176_(new CompoundTag());
        // Taken after the server exists and before any test step, so tearDown restores exactly the
        // state the test started from.
        savedLeveling = Companion.save(server);
    }

    @AfterEach
    void tearDown() {
        scene.tearDown();
        DimensionDataStorage storage = StandInGame.overworld().m_8895_();
        storage.m_164855_(NESTOR_DATA, NestorNotorietyData.load(savedNestor));
        Companion.restore(storage, savedLeveling);
        sp.getPersistentData().m_128469_("PlayerPersisted").m_128473_(GREETING_SEEN);
        sp.m_21195_(EffectProgressArtefacts.WISDOM.get());
    }

    @Test
    void collectorMasterWithLevelingGreetsMilestonesAwardsFusionNotorietyAndListsStoredCards() {
        assertTrue(ModList.get().isLoaded("aylelrpgleveling"));
        // Common setup registered the notoriety page, the letter cards and the HUD timers.
        assertEquals(List.of(5, 10, 15, 20, 25, 30), Companion.collectorPageUnlocks(sp));
        assertEquals(List.of(ModItems.BAT_COLLECTOR_PET.get(), ModItems.LIVING_GIFT_COLLECTOR_PET.get(), ModItems.PANDA_COLLECTOR_PET.get()),
                CalnotiaRPGAPI.getNotorietyLetterCardOptions(LevelingCollectorMasterNotorietyCompat.NPC_TYPE, "LEGENDAIRE")
                        .stream().map(ItemStack::getItem).toList());
        // A 200-tick wisdom effect must appear as the only HUD timer, with the wisdom elixir as
        // its icon.
        sp.m_7292_(new MobEffectInstance(EffectProgressArtefacts.WISDOM.get(), 200));
        assertEquals(List.of(ModItems.WISDOM_ELIXIR.get()), Companion.hudTimerIcons(sp));

        // Notoriety level 12 with the Collector Master: each opening tells one new milestone.
        long toLevel12 = CalnotiaRPGAPI.notorietySnapshot(0).nextStep();
        while (CalnotiaRPGAPI.getNpcNotoriety(sp, LevelingCollectorMasterNotorietyCompat.NPC_TYPE).level() < 12) {
            CalnotiaRPGAPI.addNpcNotorietyPoints(sp, LevelingCollectorMasterNotorietyCompat.NPC_TYPE, toLevel12);
        }
        CollectorMasterTest.useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 1);
        CollectorMasterEntity master = CollectorMasterTest.summoned(sp, CollectorMasterEntity.class);
        // The inventory is cleared after summoning so that only the two cards placed below exist.
        sp.getInventory().m_6211_();
        ItemStack principal = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Lead");
        sp.getInventory().items.set(3, principal);
        sp.getInventory().items.set(4, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Fodder"));
        // At level 12 the reached milestones are 5 and 10. Each opening tells the next untold one,
        // so the third opening has none left and reports 0.
        int[] expected = {5, 10, 0};
        for (int open = 0; open < 3; open++) {
            if (sp.f_36096_ != sp.f_36095_) sp.m_6915_();
            sp.m_36157_(master, InteractionHand.MAIN_HAND);
            CollectorMasterMenu menu = (CollectorMasterMenu) sp.f_36096_;
            assertTrue(menu.isLevelingPresent());
            assertEquals(expected[open], menu.getGreetingMilestone());
        }
        CollectorMasterScreen screen = (CollectorMasterScreen) Minecraft.m_91087_().f_91080_;
        // The menu behind the last screen reports 10, the highest milestone reached at level 12.
        assertEquals(10, screen.m_6262_().getUnlockedMilestone());
        // The screen asked for the collector-card snapshot when it opened.
        StandInGame.clientTick();
        List<String> snapshot = Companion.snapshotCardNames();
        assertTrue(snapshot.containsAll(List.of("Lead", "Fodder")), snapshot.toString());
        // Read now so the fusion below can be shown to raise the revision.
        int revision = PlayerItemSourceSnapshotClientCache.getRevision(LevelingArtefactCompat.COLLECTOR_CARD_FILTER_ID);

        // The failure chance comes from the companion; a fusion pays notoriety and refreshes the snapshot.
        double chance = CalnotiaRPGAPI.getFusionFailureChance("BASIQUE", 1);
        // The screen's menu must report the companion's chance for a basic tier-1 fusion, within
        // 1e-6.
        assertEquals(chance, screen.m_6262_().getFusionFailureChance("BASIQUE", 1), 1e-6);
        long before = CalnotiaRPGAPI.getNpcNotoriety(sp, LevelingCollectorMasterNotorietyCompat.NPC_TYPE).total();
        // The player's random is seeded from that chance so the fusion succeeds, which the tier
        // and message checks below need.
        CollectorMasterTest.seedPlayerRandom(sp, true, chance);
        // Fuses the card in slot 3, which is kept, with the card in slot 4; both string arguments
        // are empty.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        StandInGame.clientTick();
        // The kept card in slot 3 ends at tier 2.
        assertEquals(2, ((AbstractCollectorPetItem) principal.getItem()).getTier(sp.getInventory().items.get(3)));
        // Notoriety rises by exactly the companion's amount for a successful basic fusion that
        // reaches tier 2.
        assertEquals(before + CalnotiaRPGAPI.notorietyPointsForFusion(LevelingCollectorMasterNotorietyCompat.NPC_TYPE, "BASIQUE", 2, true),
                CalnotiaRPGAPI.getNpcNotoriety(sp, LevelingCollectorMasterNotorietyCompat.NPC_TYPE).total());
        assertTrue(PlayerItemSourceSnapshotClientCache.getRevision(LevelingArtefactCompat.COLLECTOR_CARD_FILTER_ID) > revision);
        // The screen's messageKey field, read through CollectorMasterTest.field, must hold the
        // success key.
        assertEquals("message.aylelrpgdrops.collector_master.fusion.success", field(screen, "messageKey"));
    }

    @Test
    void artefactMasterWithLevelingUsesTheCommonCurveAndItsAffinityPage() {
        MinecraftServer server = StandInGame.server();
        NestorNotorietyData data = NestorNotorietyData.get(server);
        // The common curve of the companion replaces the file's.
        assertEquals(CalnotiaRPGAPI.notorietySnapshot(5_000).level(), NestorNotorietyData.levelForPoints(5_000));
        assertNotNull(CalnotiaRPGAPI.getNpcNotorietyPageProvider(LevelingArtefactCompat.NESTOR_NPC_TYPE));

        CollectorMasterTest.useOnFloor(sp, ModItems.ARTEFACT_MASTER.get(), 1);
        ArtefactMasterEntity npc = CollectorMasterTest.summoned(sp, ArtefactMasterEntity.class);
        sp.getInventory().m_6211_();
        sp.m_36157_(npc, InteractionHand.MAIN_HAND);
        ArtefactMasterMenu.OpeningData opened = ((ArtefactMasterMenu) sp.f_36096_).getData();
        assertTrue(opened.levelingPresent());
        // Expected points: index 0 is 1 and index i + 1 is 2^i, giving 1, 1, 2, 4, 8, 16, 32, 64
        // for the eight rarities.
        int[] perRarity = new int[8];
        perRarity[0] = 1;
        for (int i = 0; i < 7; i++) perRarity[i + 1] = 1 << i;
        assertArrayEquals(perRarity, opened.pointsPerRarity());

        long before = data.getPoints(sp.getUUID());
        // Two ancient oak seeds donated from inventory slot 5 must add twice the companion's
        // LEGENDAIRE rarity points.
        sp.getInventory().items.set(5, new ItemStack(ModItems.ANCIENT_OAK_SEED.get(), 2));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactMasterRequest(
                PacketClientToServerArtefactMasterRequest.ACTION_DONATE, "aylelrpgdrops:inventory", 5, ModItems.ANCIENT_OAK_SEED.get(), true));
        assertEquals(before + 2 * CalnotiaRPGAPI.rarityPoints("LEGENDAIRE"), data.getPoints(sp.getUUID()));
        // The companion's page for Nestor reads the same points.
        assertEquals(data.getPoints(sp.getUUID()),
                CalnotiaRPGAPI.getNpcNotoriety(sp, LevelingArtefactCompat.NESTOR_NPC_TYPE).total());

        // Points saved before the common curve are rescaled once when the data is loaded.
        CompoundTag v1 = data.m_7176_(new CompoundTag());
        // Without the version tag the saved data is treated as older than the common curve, so
        // loading it rescales the points.
        v1.m_128473_("version");
        // Registered under the same key, so NestorNotorietyData.get returns the reloaded data from
        // now on.
        StandInGame.overworld().m_8895_().m_164855_(NESTOR_DATA, NestorNotorietyData.load(v1));
        // The old data object still holds the unscaled points. The expected value is those points
        // × curve factor / file factor, rounded: 100 points with factors 2.0 and 4.0 give
        // round(100 × 0.5) = 50.
        double ratio = CalnotiaRPGAPI.getNotorietyCurveFactor() / com.calnotia.aylelrpgdrops.utility.JsonConfigManager.getNestorFileNotorietyPointsFactor();
        assertEquals(Math.round(data.getPoints(sp.getUUID()) * ratio), NestorNotorietyData.get(server).getPoints(sp.getUUID()));
    }
}
