/*
 * Opens Nestor's menu the way a player does, drives the screen by mouse clicks at its button
 * offsets or by direct donation requests, and checks the notoriety stored on the server. Notoriety
 * data is shared world state, so it is copied to NBT before each test and loaded back after it,
 * while the CollectorMasterTest scene sets up and tears down the rest. The last two tests check
 * the level curve, the slot gates and the ranking directly on NestorNotorietyData,
 * EffectArtefactSlots and the screen.
 */
package com.calnotia.aylelrpgdrops;

import static com.calnotia.aylelrpgdrops.CollectorMasterTest.field;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.ArtefactMasterScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerArtefactMasterRequest;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ArtefactMasterTest {

    /**
     * Key under which the notoriety data is stored; tearDown puts the saved copy back under it.
     */
    private static final String DATA_NAME = "aylelrpgdrops_nestor_notoriety";
    private static final String INVENTORY = "aylelrpgdrops:inventory";

    /**
     * Reuses another test's scene setup and its static helpers.
     */
    private final CollectorMasterTest scene = new CollectorMasterTest();
    private ServerPlayer sp;
    private CompoundTag savedNotoriety;

    @BeforeEach
    void setUp() {
        scene.setUp();
        sp = StandInGame.player();
        // Snapshot of every player's notoriety taken before the test changes it.
        savedNotoriety = NestorNotorietyData.get(StandInGame.server()).m_7176_(new CompoundTag());
    }

    @AfterEach
    void tearDown() {
        scene.tearDown();
        // Replaces whatever the test donated with the data loaded from that snapshot.
        StandInGame.overworld().m_8895_().m_164855_(DATA_NAME, NestorNotorietyData.load(savedNotoriety));
    }

    private ArtefactMasterEntity openMaster() {
        // Summons the master by using its item on the floor, clears the inventory, then interacts
        // with the entity to open the menu and screen.
        CollectorMasterTest.useOnFloor(sp, ModItems.ARTEFACT_MASTER.get(), 1);
        ArtefactMasterEntity npc = CollectorMasterTest.summoned(sp, ArtefactMasterEntity.class);
        sp.getInventory().m_6211_();
        sp.m_36157_(npc, InteractionHand.MAIN_HAND);
        return npc;
    }

    private void donate(int slot, Item expected, boolean wholeStack) {
        // The server checks that the slot still holds the expected item; with wholeStack false one
        // item is given.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerArtefactMasterRequest(
                PacketClientToServerArtefactMasterRequest.ACTION_DONATE, INVENTORY, slot, expected, wholeStack));
        // One client tick lets the server's answer reach the screen.
        StandInGame.clientTick();
    }

    @Test
    void donatingALegendaryItemRaisesNotorietyOpensASlotAndMakesNestorCelebrate() {
        MinecraftServer server = StandInGame.server();
        NestorNotorietyData data = NestorNotorietyData.get(server);
        long start = data.getPoints(sp.getUUID());
        // Just short of notoriety level 5, which opens the second artefact slot.
        long level5 = NestorNotorietyData.totalPointsForLevel(5);
        // Puts the player exactly 500 points below level 5, whatever they had before: level 4,
        // with slot 1 still closed.
        data.addDonation(sp.getUUID(), "Dev", 0, 1, Math.max(0, level5 - 500 - start));
        ArtefactMasterEntity npc = openMaster();
        ArtefactMasterMenu menu = (ArtefactMasterMenu) sp.f_36096_;
        assertEquals(4, menu.getData().notoriety().level());
        assertFalse(menu.getData().notoriety().isSlotOpen(1));
        ArtefactMasterScreen screen = (ArtefactMasterScreen) Minecraft.m_91087_().f_91080_;
        // The screen is 480 by 320 and centred; button positions are offsets from its corner.
        int left = (screen.f_96543_ - 480) / 2;
        int top = (screen.f_96544_ - 320) / 2;

        // The Donate button lists the inventory; the player gives one legendary seed.
        sp.getInventory().items.set(5, new ItemStack(ModItems.ANCIENT_OAK_SEED.get(), 3));
        // Donate button, at (370, 70) inside the screen.
        Minecraft.m_91087_().standInMouseClick(left + 370, top + 70, 0);
        StandInGame.clientTick();
        assertTrue((Boolean) field(screen, "entriesLoaded"));
        assertEquals(INVENTORY, field(screen, "selectedSourceId"));
        // Its row, then Give: pending until the server's answer reaches the client at its next tick.
        ClientScreensTest.render(screen, 0, 0);
        int giveX = (Integer) field(screen, "btnGiveX") + 1;
        // The first click selects the first row, the second presses Give.
        Minecraft.m_91087_().standInMouseClick(giveX, (Integer) field(screen, "listTop") + 1, 0);
        Minecraft.m_91087_().standInMouseClick(giveX, (Integer) field(screen, "btnGiveY") + 1, 0);
        assertTrue((Boolean) field(screen, "donationPending"));
        StandInGame.clientTick();
        assertFalse((Boolean) field(screen, "donationPending"));

        assertEquals(2, sp.getInventory().items.get(5).getCount());
        // One legendary seed earns 800 points here: from 500 below level 5 to 300 above it,
        // matching points_gained[800] below.
        assertEquals(level5 + 300, data.getPoints(sp.getUUID()));
        assertEquals(1, data.getGivenCount(sp.getUUID(), NestorNotorietyData.rarityColumn("LEGENDAIRE")));
        // Level 5 opens slot index 1, shown to the player as slot 2.
        assertEquals(5, EffectArtefactSlots.readNotorietyLevel(sp));
        assertTrue(EffectArtefactSlots.isSlotOpen(sp, 1));
        assertEquals("animation.artefact_master.joy", CollectorMasterTest.triggered(npc, "joy"));
        String info = field(screen, "reactionInfo");
        assertTrue(info.contains("points_gained[800]") && info.contains("level_reached[5]") && info.contains("slot_opened[2]"), info);
        ArtefactMasterMenu.NotorietySnapshot shown = field(screen, "notoriety");
        assertEquals(5, shown.level());
        // Donate pressed again: while the list reloads, its old rows can be neither picked nor given.
        Minecraft.m_91087_().standInMouseClick(left + 370, top + 70, 0);
        Minecraft.m_91087_().standInMouseClick(left + 370, top + 70, 0);
        Minecraft.m_91087_().standInMouseClick(giveX, (Integer) field(screen, "listTop") + 1, 0);
        Minecraft.m_91087_().standInMouseClick(giveX, (Integer) field(screen, "btnGiveY") + 1, 0);
        StandInGame.clientTick();
        assertEquals(2, sp.getInventory().items.get(5).getCount());

        // The whole rest of the stack, then a reopening tells of the newly unlocked dialogue once.
        donate(5, ModItems.ANCIENT_OAK_SEED.get(), true);
        assertTrue(sp.getInventory().items.get(5).isEmpty());
        sp.m_6915_();
        sp.m_36157_(npc, InteractionHand.MAIN_HAND);
        ArtefactMasterMenu.OpeningData opened = ((ArtefactMasterMenu) sp.f_36096_).getData();
        // Dialogues 1 to 4 are unlocked; 4 is reported as new on the first reopening and 0 on the
        // second.
        assertArrayEquals(new int[] {1, 2, 3, 4}, opened.unlockedDialogues());
        assertEquals(4, opened.newDialogue());
        sp.m_6915_();
        sp.m_36157_(npc, InteractionHand.MAIN_HAND);
        assertEquals(0, ((ArtefactMasterMenu) sp.f_36096_).getData().newDialogue());
    }

    @Test
    void donationsAreRevalidatedOnTheServer() {
        MinecraftServer server = StandInGame.server();
        NestorNotorietyData data = NestorNotorietyData.get(server);
        ArtefactMasterEntity npc = openMaster();
        ArtefactMasterScreen screen = (ArtefactMasterScreen) Minecraft.m_91087_().f_91080_;
        long before = data.getPoints(sp.getUUID());

        // The named item is no longer in the slot: nothing is taken.
        sp.getInventory().items.set(5, new ItemStack(Items.f_42155_, 4));
        // The request names the seed but slot 5 holds another item, so the server refuses and all
        // 4 items stay.
        donate(5, ModItems.ANCIENT_OAK_SEED.get(), true);
        assertEquals(4, sp.getInventory().items.get(5).getCount());
        // A filled magic bag is refused and stays with the player.
        ItemStack bag = new ItemStack(ModItems.SMALL_MAGIC_BAG.get());
        com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper.tryInsertIntoBag(bag, new ItemStack(Items.f_42155_, 1));
        sp.getInventory().items.set(6, bag);
        donate(6, ModItems.SMALL_MAGIC_BAG.get(), false);
        assertFalse(sp.getInventory().items.get(6).isEmpty());
        // The refusal is also shown through the screen's reaction colour.
        assertEquals(0xFF8B0000, (int) (Integer) field(screen, "reactionColor"));
        // An item without rarity earns the base points; a pile of them makes Nestor shrug, not celebrate.
        donate(5, Items.f_42155_, true);
        assertTrue(sp.getInventory().items.get(5).isEmpty());
        // Four items without rarity add 4 points, one each.
        assertEquals(before + 4, data.getPoints(sp.getUUID()));
        assertNull(CollectorMasterTest.triggered(npc, "joy"));
        // Slot 0 of the hotbar is never offered as a source.
        sp.getInventory().items.set(0, new ItemStack(Items.f_42155_, 4));
        donate(0, Items.f_42155_, true);
        // Hotbar slot 0 is refused even with a matching item in it.
        assertEquals(4, sp.getInventory().items.get(0).getCount());
        // Walking away from Nestor: the menu no longer serves requests.
        sp.m_6021_(sp.getX() + 20, sp.getY(), sp.getZ());
        sp.getInventory().items.set(5, new ItemStack(Items.f_42155_, 4));
        donate(5, Items.f_42155_, true);
        assertEquals(4, sp.getInventory().items.get(5).getCount());
    }

    @Test
    void notorietyLevelsSlotUnlocksAndRankingFollowTheCurve() {
        // Defaults: level n costs 500 x n^2 points, cumulated.
        assertEquals(0, NestorNotorietyData.levelForPoints(499));
        // Level 1 at 500, level 2 at 500 + 2 000 = 2 500, level 5 at 500 x (1 + 4 + 9 + 16 + 25) =
        // 27 500.
        assertEquals(1, NestorNotorietyData.levelForPoints(500));
        assertEquals(1, NestorNotorietyData.levelForPoints(2499));
        assertEquals(2, NestorNotorietyData.levelForPoints(2500));
        assertEquals(27_500, NestorNotorietyData.totalPointsForLevel(5));
        // Slot n + 1 opens at notoriety 5 x n; the player-level gate is lifted without a level.
        assertTrue(EffectArtefactSlots.isSlotOpen(0, 0, -1));
        // Arguments are slot index, notoriety level and player level, with -1 for no player level;
        // slot 1 needs 5, slot 6 needs 30, so 29 fails.
        assertFalse(EffectArtefactSlots.isSlotOpen(1, 4, -1));
        assertTrue(EffectArtefactSlots.isSlotOpen(1, 5, -1));
        assertFalse(EffectArtefactSlots.isSlotOpen(6, 29, -1));
        // Slot 2 needs player level 30 on top of notoriety 10.
        assertFalse(EffectArtefactSlots.isSlotOpen(2, 10, 29));
        assertTrue(EffectArtefactSlots.isSlotOpen(2, 10, 30));
        // Index 7 is past the seven slots and never opens.
        assertFalse(EffectArtefactSlots.isSlotOpen(7, 99, -1));

        // Ranking: by points, ties by name; the viewer's own line even off the page; zeros left out.
        NestorNotorietyData data = new NestorNotorietyData();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID();
        data.addDonation(a, "zed", NestorNotorietyData.rarityColumn("RARE"), 2, 1000);
        data.addDonation(b, "Amy", NestorNotorietyData.rarityColumn("RARE"), 1, 1000);
        data.addDonation(c, "bob", 0, 3, 3000);
        data.addDonation(sp.getUUID(), "Dev", 0, 1, 1);
        data.addDonation(UUID.randomUUID(), "nobody", 0, 1, 0);
        // Dev, with 1 point, is fourth of the four players with points, so off the first 2-line
        // page, yet own still reports rank 4; the zero-point donor is not counted.
        NestorNotorietyData.RankingPage first = data.getPage(NestorNotorietyData.VIEW_NOTORIETY, 0, 2, sp);
        // bob leads with 3 000; Amy and zed tie at 1 000 and Amy comes first by name.
        assertEquals(List.of("bob", "Amy"), first.lines().stream().map(NestorNotorietyData.RankingLine::name).toList());
        assertEquals(2, first.lines().get(0).level());
        assertEquals(4, first.own().rank());
        assertEquals(2, first.totalPages());
        // The RARE count view orders by items given, zed 2 before Amy 1; page 9, far past the end,
        // still returns those lines, and own is null since Dev gave no rare item.
        NestorNotorietyData.RankingPage rare = data.getPage(1 + NestorNotorietyData.rarityColumn("RARE"), 9, 15, sp);
        assertEquals(List.of("zed", "Amy"), rare.lines().stream().map(NestorNotorietyData.RankingLine::name).toList());
        assertNull(rare.own());
        // Saved and loaded back through NBT.
        NestorNotorietyData loaded = NestorNotorietyData.load(data.m_7176_(new CompoundTag()));
        assertEquals(3000, loaded.getPoints(c));
        assertEquals(2, loaded.getGivenCount(a, NestorNotorietyData.rarityColumn("RARE")));
    }

    @Test
    void theNotorietyButtonShowsTheRankingPage() {
        NestorNotorietyData.get(StandInGame.server()).addDonation(sp.getUUID(), "Dev", 0, 1, 10);
        openMaster();
        ArtefactMasterScreen screen = (ArtefactMasterScreen) Minecraft.m_91087_().f_91080_;
        int left = (screen.f_96543_ - 480) / 2;
        int top = (screen.f_96544_ - 320) / 2;
        // Notoriety button, at (370, 102); one client tick loads the ranking, whose own line is
        // the player's.
        Minecraft.m_91087_().standInMouseClick(left + 370, top + 102, 0);
        StandInGame.clientTick();
        assertTrue((Boolean) field(screen, "rankingLoaded"));
        NestorNotorietyData.RankingLine own = field(screen, "rankingOwn");
        assertEquals("Dev", own.name());
    }
}
