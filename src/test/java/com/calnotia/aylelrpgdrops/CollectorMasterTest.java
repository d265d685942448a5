/*
 * Exercises the Collector Master and Artefact Master end to end on the shared server player. It
 * covers summoning a master by using its item on a fixed floor block, card fusion driven through
 * the client screen and network packets, the greeting animation, and the ordering of the pet
 * ranking data. setUp empties the player's cards and inventory, moves the player beside FLOOR and
 * sets a block at FLOOR. tearDown undoes this: it closes menus and screens, removes every master
 * near FLOOR, clears both blocks, and restores the player's position and survival mode.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.client.CollectorMasterScreen;
import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;
import com.calnotia.aylelrpgdrops.entity.ArtefactMasterEntity;
import com.calnotia.aylelrpgdrops.entity.CollectorMasterEntity;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketClientToServerCollectorFusionRequest;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.Metric;
import com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.RankingLine;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.RawAnimation;

class CollectorMasterTest {

    /**
     * The block masters are summoned on, far from the other tests' areas. setUp stands the player
     * three blocks along z from its centre (z + 3.5 against 2000.5).
     */
    static final BlockPos FLOOR = new BlockPos(2000, 99, 2000);

    private ServerPlayer sp;
    /**
     * Where the player stood before the test, so tearDown can put it back after the test moves it.
     */
    private Vec3 home;

    @BeforeEach
    void setUp() {
        sp = StandInGame.player();
        home = sp.position();
        // Unequips any card and empties the inventory first, so nothing left by another test
        // interferes. The player is then placed near FLOOR, and a block is set at FLOOR so the
        // master items have an upper face to be used on.
        CollectorPetTest.reset(sp);
        sp.m_6021_(FLOOR.getX() + 0.5, FLOOR.getY() + 1, FLOOR.getZ() + 3.5);
        sp.m_284548_().m_46597_(FLOOR, Blocks.f_50069_.m_49966_());
    }

    @AfterEach
    void tearDown() {
        // Closes the menu a test left open, such as the one from right-clicking a master, before
        // the client screen is dropped. The next test then starts with neither open.
        if (sp.f_36096_ != sp.f_36095_) sp.m_6915_();
        Minecraft.m_91087_().m_91152_(null);
        ServerLevel level = sp.m_284548_();
        // Removes every master entity within 8 blocks of FLOOR, including masters a test summoned
        // but never discarded. FLOOR and the block above it, which the blocked-spot case fills,
        // are reset as well.
        level.getEntitiesOfClass(Entity.class, new AABB(FLOOR).m_82400_(8),
                e -> e instanceof CollectorMasterEntity || e instanceof ArtefactMasterEntity).forEach(Entity::discard);
        level.m_46597_(FLOOR, Blocks.f_50016_.m_49966_());
        level.m_46597_(FLOOR.above(), Blocks.f_50016_.m_49966_());
        CollectorPetTest.reset(sp);
        sp.m_6021_(home.x, home.y, home.z);
        // The summoning test switches to creative; going back to survival keeps later tests from
        // summoning without using up the item.
        sp.m_143403_(GameType.SURVIVAL);
    }

    /** The player uses the item in hand on the top face of the floor block. */
    static InteractionResult useOnFloor(ServerPlayer player, Item item, int count) {
        // Overwrites the slot the main hand reads from, so whatever the player held is lost. The
        // hit is the centre of FLOOR's upper face, which puts a summoned entity on the block
        // above.
        player.getInventory().items.set(player.getInventory().f_35977_, new ItemStack(item, count));
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(FLOOR), Direction.UP, FLOOR, false);
        return player.getMainHandItem().m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    static <T extends Entity> T summoned(ServerPlayer player, Class<T> type) {
        // Searches only the one-block box above FLOOR, where useOnFloor summons, and returns the
        // first match or null. A test that summons twice must discard the first master to find the
        // second.
        List<T> found = player.m_284548_().getEntitiesOfClass(type, new AABB(FLOOR.above()));
        return found.isEmpty() ? null : found.get(0);
    }

    static String triggered(GeoEntity entity, String controller) {
        // Finds the entity's animation manager by its entity id and reads the named controller's
        // triggered animation. Only the first stage's name is returned; null means nothing was
        // triggered.
        RawAnimation anim = entity.getAnimatableInstanceCache().getManagerForId(((Entity) entity).m_19879_())
                .getAnimationControllers().get(controller).getTriggeredAnimation();
        return anim == null ? null : anim.getAnimationStages().get(0).animationName();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so fields inherited from a
            // superclass are not found. Any reflection failure becomes an AssertionError, so the
            // test fails at this point.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A seed for the player's random whose first draw succeeds (or fails) against the chance. */
    static void seedPlayerRandom(ServerPlayer player, boolean success, double failureChance) {
        // Tries seeds 0, 1, 2 and so on, and keeps the first one whose first java.util.Random
        // nextDouble lands on the wanted side, where a draw at or above failureChance counts as
        // success. That seed is then set on the player's random, for the roll the test expects to
        // be drawn from it.
        for (long seed = 0; ; seed++) {
            if ((new java.util.Random(seed).nextDouble() >= failureChance) == success) {
                player.m_217043_().m_188584_(seed);
                return;
            }
        }
    }

    // ---- Summoning a master ----

    @Test
    void usingAMasterItemOnABlockSummonsTheMasterFacingThePlayer() {
        // The expected yaw of 210 below is this 30 turned by 180. The expected position (2000.5,
        // 100, 2000.5) is the centre of the block above FLOOR at (2000, 99, 2000). Two items are
        // given, so a remaining count of 1 shows exactly one was used.
        sp.m_146922_(30.0F);
        assertEquals(InteractionResult.CONSUME, useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 2));
        CollectorMasterEntity master = summoned(sp, CollectorMasterEntity.class);
        assertNotNull(master);
        assertEquals(new Vec3(2000.5, 100.0, 2000.5), master.position());
        assertEquals(210.0F, master.getYRot());
        assertTrue(master.m_20151_());
        assertEquals(1, sp.getMainHandItem().getCount());

        // A block on the spot: nothing is summoned and the item is kept.
        sp.m_284548_().m_46597_(FLOOR.above(), Blocks.f_50069_.m_49966_());
        assertEquals(InteractionResult.CONSUME, useOnFloor(sp, ModItems.ARTEFACT_MASTER.get(), 1));
        assertNull(summoned(sp, ArtefactMasterEntity.class));
        assertEquals(1, sp.getMainHandItem().getCount());
        // The spot is emptied again so the creative summon at the end of this test has room.
        sp.m_284548_().m_46597_(FLOOR.above(), Blocks.f_50016_.m_49966_());

        // A stranger sneaking on it does nothing; its owner sneaking takes it back as an item.
        MinecraftServer server = StandInGame.server();
        // A second player with a random profile, which does not own this master; its sneaking
        // right-click must leave the master in place.
        ServerPlayer stranger = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Passerby"));
        stranger.m_20260_(true);
        assertEquals(InteractionResult.CONSUME, master.m_6096_(stranger, InteractionHand.MAIN_HAND));
        assertFalse(master.isRemoved());
        // The inventory is emptied so the returned master item lands in slot 0, which is asserted
        // below. The finally block stops the player staying in the sneaking state if the
        // interaction throws.
        sp.getInventory().m_6211_();
        sp.m_20260_(true);
        try {
            sp.m_36157_(master, InteractionHand.MAIN_HAND);
        } finally {
            sp.m_20260_(false);
        }
        assertTrue(master.isRemoved());
        assertSame(ModItems.COLLECTOR_MASTER.get(), sp.getInventory().items.get(0).getItem());

        // In creative mode the Artefact Master is summoned without using up the item.
        sp.m_143403_(GameType.CREATIVE);
        // The spot is free again, so this summon succeeds, and a count still at 1 shows no item
        // was used.
        useOnFloor(sp, ModItems.ARTEFACT_MASTER.get(), 1);
        assertNotNull(summoned(sp, ArtefactMasterEntity.class));
        assertEquals(1, sp.getMainHandItem().getCount());
    }

    // ---- Collector Master ----

    @Test
    void fusionAtTheCollectorMasterRaisesTheTierAndAnswersTheScreen() {
        MinecraftServer server = StandInGame.server();
        // One master is summoned, then the inventory is emptied and two pig cards of the same
        // species and default tier go to slots 3 and 4. Both are recorded in the registry, so the
        // ranking check below shows the sacrifice was removed, not merely never added.
        useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 1);
        CollectorMasterEntity master = summoned(sp, CollectorMasterEntity.class);
        sp.getInventory().m_6211_();
        ItemStack principal = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Principal");
        ItemStack sacrifice = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Sacrifice");
        sp.getInventory().items.set(3, principal);
        sp.getInventory().items.set(4, sacrifice);
        EffectCollectorPet.recordInRegistry(sp, principal);
        EffectCollectorPet.recordInRegistry(sp, sacrifice);
        StandInGame.tick(1);

        // Right-clicking the master opens its menu on the server and the CollectorMasterScreen on
        // the client. The server menu carries the master's UUID.
        sp.m_36157_(master, InteractionHand.MAIN_HAND);
        CollectorMasterMenu menu = (CollectorMasterMenu) sp.f_36096_;
        assertEquals(master.getUUID(), menu.getNpcUuid());
        CollectorMasterScreen screen = (CollectorMasterScreen) Minecraft.m_91087_().f_91080_;
        CollectorMasterMenu clientMenu = screen.m_6262_();
        assertEquals("npc.aylelrpgdrops.collector_master.default_name", clientMenu.getNpcName());
        assertFalse(clientMenu.isLevelingPresent());
        // The client menu gives the failure chance for a group and tier: 0.20 at tier 1 and 0.92
        // at tier 99 for BASIQUE, and -1 for NONE.
        assertEquals(0.20, clientMenu.getFusionFailureChance("BASIQUE", 1), 1e-6);
        assertEquals(0.92, clientMenu.getFusionFailureChance("BASIQUE", 99), 1e-6);
        assertEquals(-1.0, clientMenu.getFusionFailureChance("NONE", 1));

        // Through the screen: fusion mode, both cards chosen, the fuse button; the server's answer reaches the
        // client at its next tick, with the new tier in its inventory.
        seedPlayerRandom(sp, true, 0.20);
        // Each button click adds 1 to the button's stored top-left corner so the click lands
        // inside it. Rendering after the mode switch fills fusionEntries with the slot numbers the
        // list shows.
        Minecraft mc = Minecraft.m_91087_();
        mc.standInMouseClick((Integer) field(screen, "btnFusionX") + 1, (Integer) field(screen, "btnFusionY") + 1, 0);
        ClientScreensTest.render(screen, 0, 0);
        List<Integer> entries = field(screen, "fusionEntries");
        // The screen frame is 480 wide and centred, and list rows start 66 pixels right of its
        // left edge, 18 pixels apart. With a width of 854, for example, the left edge is 187 and
        // rowX is 253; the card in slot 3 at list index 0 is then clicked at rowY.
        int rowX = (screen.f_96543_ - 480) / 2 + 66;
        int rowY = (Integer) field(screen, "fusionListRenderY") + 1;
        mc.standInMouseClick(rowX, rowY + 18 * entries.indexOf(3), 0);
        mc.standInMouseClick(rowX, rowY + 18 * entries.indexOf(4), 0);
        ClientScreensTest.render(screen, 0, 0);
        mc.standInMouseClick((Integer) field(screen, "btnFuseActionX") + 1, (Integer) field(screen, "btnFuseActionY") + 1, 0);
        // The screen shows the pending key until the server's answer arrives, which happens only
        // at the next client tick.
        assertEquals("gui.aylelrpgdrops.collector_master.fusion.pending", field(screen, "messageKey"));
        StandInGame.clientTick();

        AbstractCollectorPetItem item = (AbstractCollectorPetItem) principal.getItem();
        // Both the server player and the client player are checked: slot 3 holds the principal at
        // tier 2 and slot 4 is empty. The master also keeps the principal as its shown fusion
        // card.
        assertEquals(2, item.getTier(sp.getInventory().items.get(3)));
        assertTrue(sp.getInventory().items.get(4).isEmpty());
        assertEquals(2, item.getTier(mc.f_91074_.getInventory().items.get(3)));
        assertTrue(mc.f_91074_.getInventory().items.get(4).isEmpty());
        assertEquals("message.aylelrpgdrops.collector_master.fusion.success", field(screen, "messageKey"));
        assertEquals(List.of("Principal", "2"), field(screen, "messageArgs"));
        assertEquals("Principal", item.getPetName(master.getFusionCard()));
        assertEquals("animation.collector_master.fusion_success", triggered(master, CollectorMasterEntity.ACTION_CONTROLLER));
        // Reads up to 500 lines of the first page of the general tier ranking: the principal
        // appears at tier 2, and the sacrifice no longer appears.
        List<RankingLine> tiers = CollectorPetRankingData.get(server).getPage(Metric.TIER, "general", 0, 500, server).lines();
        assertTrue(tiers.stream().anyMatch(l -> l.name().equals("Principal") && l.value() == 2));
        assertFalse(tiers.stream().anyMatch(l -> l.name().equals("Sacrifice")));

        // The ranking button of the screen asks the server for the first page.
        int left = (screen.f_96543_ - 480) / 2;
        int top = (screen.f_96544_ - 320) / 2;
        // Uses the same centred 480 by 320 frame; the ranking button sits at offset (370, 65) from
        // its top-left corner. After the client tick the first page is loaded, with 19 view keys,
        // general first, and the top line ranked 1.
        Minecraft.m_91087_().standInMouseClick(left + 370, top + 65, 0);
        StandInGame.clientTick();
        assertTrue((Boolean) field(screen, "rankingLoaded"));
        List<String> views = field(screen, "rankingViewKeys");
        assertEquals("general", views.get(0));
        assertEquals(19, views.size());
        List<RankingLine> lines = field(screen, "rankingLines");
        assertEquals(1, lines.get(0).rank());
    }

    @Test
    void fusionFailsOrIsRefusedByTheRules() {
        // Slots 3 and 4 hold the principal and the sacrifice throughout. Each refusal below checks
        // that slot 4 still holds a card, which shows nothing was used up.
        useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 1);
        CollectorMasterEntity master = summoned(sp, CollectorMasterEntity.class);
        sp.getInventory().m_6211_();
        AbstractCollectorPetItem pig = (AbstractCollectorPetItem) ModItems.PIG_COLLECTOR_PET.get();

        // Not at the master: the request is ignored.
        sp.getInventory().items.set(3, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "A"));
        sp.getInventory().items.set(4, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "B"));
        // The assert follows without a client tick, because it reads the server inventory
        // directly.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        assertFalse(sp.getInventory().items.get(4).isEmpty());

        sp.m_36157_(master, InteractionHand.MAIN_HAND);
        CollectorMasterScreen screen = (CollectorMasterScreen) Minecraft.m_91087_().f_91080_;
        // The same card twice (two spellings of the inventory) is ignored.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "aylelrpgleveling:inventory", 3));
        StandInGame.clientTick();
        assertEquals("", field(screen, "messageKey"));
        // Different tiers or species are invalid, and nothing is used up.
        pig.setTier(sp.getInventory().items.get(4), 2);
        // Only slot 4 was raised to tier 2, so the two tiers now differ.
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        StandInGame.clientTick();
        assertEquals("message.aylelrpgdrops.collector_master.fusion.invalid", field(screen, "messageKey"));
        // Same tier but a fox card, so the species differ; the card in slot 4 is kept.
        sp.getInventory().items.set(4, CollectorPetTest.card(ModItems.FOX_COLLECTOR_PET, "Fox"));
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        assertFalse(sp.getInventory().items.get(4).isEmpty());
        // A sacrifice that still stores items is refused.
        ItemStack full = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Full");
        // A pet inventory of 150 slots with a single item in slot 0 is saved into the card, enough
        // for the sacrifice to count as still storing items.
        net.minecraft.world.SimpleContainer box = new net.minecraft.world.SimpleContainer(150);
        box.m_6836_(0, new ItemStack(ModItems.PET_RENAME_ITEM.get()));
        AbstractCollectorPetItem.savePetInventory(full, box);
        sp.getInventory().items.set(4, full);
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        StandInGame.clientTick();
        assertEquals("message.aylelrpgdrops.collector_master.fusion.sacrifice_not_empty", field(screen, "messageKey"));
        assertFalse(sp.getInventory().items.get(4).isEmpty());

        // A failed roll: the sacrifice is gone, the principal keeps its tier.
        sp.getInventory().items.set(4, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "B"));
        // A fresh pig card replaces the one with stored items, and the random is seeded to fail
        // against the tier-1 chance of 0.20.
        seedPlayerRandom(sp, false, 0.20);
        NetworkHandler.INSTANCE.sendToServer(new PacketClientToServerCollectorFusionRequest("", 3, "", 4));
        StandInGame.clientTick();
        assertEquals("message.aylelrpgdrops.collector_master.fusion.failure", field(screen, "messageKey"));
        assertTrue(sp.getInventory().items.get(4).isEmpty());
        assertEquals(1, pig.getTier(sp.getInventory().items.get(3)));
        assertEquals("animation.collector_master.fusion_failure", triggered(master, CollectorMasterEntity.ACTION_CONTROLLER));
    }

    @Test
    void masterGreetsArrivalsButNotDuringAFusion() {
        useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 1);
        CollectorMasterEntity master = summoned(sp, CollectorMasterEntity.class);
        // Twenty ticks with the player three blocks away are enough for the master to trigger its
        // wave animation.
        StandInGame.tick(20);
        assertEquals("animation.collector_master.wave", triggered(master, "wave"));

        // summoned returns the first master again; discarding it lets the next summoned call find
        // the second master.
        CollectorMasterEntity busy = summoned(sp, CollectorMasterEntity.class);
        busy.discard();
        // The player is moved 30 blocks away before summoning, so the second master first sees the
        // player only after playFusion has started.
        sp.m_6021_(FLOOR.getX() + 30.5, FLOOR.getY() + 1, FLOOR.getZ() + 0.5);
        useOnFloor(sp, ModItems.COLLECTOR_MASTER.get(), 1);
        CollectorMasterEntity second = summoned(sp, CollectorMasterEntity.class);
        second.playFusion(true, CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Shown"));
        sp.m_6021_(FLOOR.getX() + 0.5, FLOOR.getY() + 1, FLOOR.getZ() + 3.5);
        StandInGame.tick(20);
        assertNull(triggered(second, "wave"));
        assertFalse(second.getFusionCard().isEmpty());
        // Once the fusion window is over the card is cleared; the player seen during it is not greeted late.
        StandInGame.tick(60);
        // Together with the 20 ticks above, this is 80 ticks after playFusion.
        assertTrue(second.getFusionCard().isEmpty());
        assertNull(triggered(second, "wave"));
        // Leaving and coming back is a new arrival.
        sp.m_6021_(FLOOR.getX() + 30.5, FLOOR.getY() + 1, FLOOR.getZ() + 0.5);
        StandInGame.tick(20);
        sp.m_6021_(FLOOR.getX() + 0.5, FLOOR.getY() + 1, FLOOR.getZ() + 3.5);
        StandInGame.tick(20);
        assertEquals("animation.collector_master.wave", triggered(second, "wave"));
    }

    @Test
    void rankingOrdersByValueThenByWhoGotThereFirstThenByName() {
        // A fresh CollectorPetRankingData, separate from the server's saved data; times are passed
        // explicitly to record.
        CollectorPetRankingData data = new CollectorPetRankingData();
        AbstractCollectorPetItem pig = (AbstractCollectorPetItem) ModItems.PIG_COLLECTOR_PET.get();
        ItemStack a = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "alpha");
        ItemStack b = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "Bravo");
        ItemStack c = CollectorPetTest.card(ModItems.FOX_COLLECTOR_PET, "charlie");
        ItemStack d = CollectorPetTest.card(ModItems.PIG_COLLECTOR_PET, "delta");
        pig.addExperience(b, 40);   // level 2 first (time 10)
        data.record(b, 10);
        pig.addExperience(a, 40);   // level 2 later (time 20)
        data.record(a, 20);
        data.record(c, 5);          // level 1
        data.record(d, 5);          // level 1, same stamp as charlie: by name
        pig.addCollectedCount(d, 7);
        data.record(d, 30);         // re-recorded at the same level: its stamp stays 5
        // By level, Bravo and alpha are both level 2, and Bravo got there first (time 10 against
        // 20). charlie and delta are level 1 with stamp 5, so the name decides: charlie before
        // delta. Lower-case alpha ranking after Bravo shows that level and time come before the
        // name.
        assertEquals(List.of("Bravo", "alpha", "charlie", "delta"), names(data.getPage(Metric.LEVEL, "general", 0, 10, null)));
        // Only collectors that collected something rank by collected count.
        assertEquals(List.of("delta"), names(data.getPage(Metric.COLLECTED, "general", 0, 10, null)));
        // A species view keeps that species only; pages are clamped.
        CollectorPetRankingData.RankingPage foxes = data.getPage(Metric.TIER, "aylelrpgdrops:fox_collector_pet", 5, 10, null);
        // The fox view holds only charlie, which fits on one page, so the request for page 5 is
        // clamped to page 0.
        assertEquals(List.of("charlie"), names(foxes));
        assertEquals(0, foxes.page());
        // Four level lines at three per page make two pages, and page 1 starts at rank 4.
        CollectorPetRankingData.RankingPage second = data.getPage(Metric.LEVEL, "general", 1, 3, null);
        assertEquals(2, second.totalPages());
        assertEquals(4, second.lines().get(0).rank());
        // A fusion's sacrifice leaves the ranking; the data round-trips through NBT.
        data.remove(AbstractCollectorPetItem.readPetUuid(c));
        // The data is written to a new CompoundTag and loaded back, so the order check after
        // removing charlie also covers what the NBT form keeps.
        CollectorPetRankingData loaded = CollectorPetRankingData.load(data.m_7176_(new net.minecraft.nbt.CompoundTag()));
        assertEquals(List.of("Bravo", "alpha", "delta"), names(loaded.getPage(Metric.LEVEL, "general", 0, 10, null)));
    }

    /**
     * Names in page order, so a whole ranking can be compared at once.
     */
    private static List<String> names(CollectorPetRankingData.RankingPage page) {
        return page.lines().stream().map(RankingLine::name).toList();
    }
}
