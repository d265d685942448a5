package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.blocks.AbstractValesteriaSaplingBlock;
import com.calnotia.aylelrpgdrops.blocks.ModBlocks;
import com.calnotia.aylelrpgdrops.effectsitems.EffectLockKey;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.MagicBagInventoryHelper;
import com.calnotia.aylelrpgdrops.world.AncientGiantGrowthData;
import com.calnotia.aylelrpgdrops.world.LockedBlocksData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.level.SaplingGrowTreeEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Lock keys, infinite fluid stones, giant trees, filled containers refused by shulker boxes. */
class WorldTest {

    /**
     * Prefix of every lock key chat translation key; the tests append the outcome name, such as
     * "locked" or "key_full".
     */
    static final String MSG = "message.aylelrpgdrops.lock_key.";
    /**
     * Every position a test changed, recorded before the change is made, so even a refused
     * placement is cleared in cleanUp; a position may appear more than once.
     */
    private final List<BlockPos> touched = new ArrayList<>();
    private ServerLevel level;
    private ServerPlayer player;
    private Vec3 playerPos;

    /**
     * The player's position is saved so cleanUp can move the player back after tests that
     * teleport; the recorded messages are cleared so lastMessage sees only this test's chat.
     */
    @BeforeEach
    void setUp() {
        level = StandInGame.overworld();
        player = StandInGame.player();
        playerPos = player.m_20182_();
        player.m_150109_().m_6211_();
        player.standInMessages.clear();
    }

    @AfterEach
    void cleanUp() {
        // The lock data is server-wide and outlives the test, so every touched position loses its
        // lock and its placer record, or a later test at the same spot would find the block
        // already locked or owned.
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        for (BlockPos pos : touched) {
            LockedBlocksData.Lock lock = data.getLock(level.m_46472_(), pos);
            // A lock is removed only when one is found; for a double block the second half already
            // returns null once the shared lock is gone.
            if (lock != null) data.removeLock(lock);
            data.removePlacer(level.m_46472_(), pos);
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
        player.m_150109_().m_6211_();
        // Sneaking, position and the look angle are reset because the fluid stone test changes all
        // three.
        player.m_20260_(false);
        player.m_6034_(playerPos.f_82479_, playerPos.f_82480_, playerPos.f_82481_);
        player.m_146926_(0F);
    }

    /**
     * Sets a block without posting a placement event, so no placer is recorded for it;
     * lockGestureRefusals relies on this to get a chest that is not the player's.
     */
    private void set(BlockPos pos, BlockState state) {
        touched.add(pos);
        level.m_7731_(pos, state, 3);
    }

    /** What BlockItem placement does: the block is set, then EntityPlaceEvent; a cancelled placement is undone. */
    static boolean placeAs(ServerPlayer player, BlockPos pos, BlockState state, List<BlockPos> touched) {
        // Worked case: a hopper placed under a locked chest is set, the event is cancelled, the
        // position is set back to the Blocks.f_50016_ state and false is returned. The block below
        // pos is passed as the placed-against state.
        ServerLevel level = player.m_284548_();
        touched.add(pos);
        level.m_7731_(pos, state, 3);
        // The event bus's post returns true when a listener cancelled the event.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, state, level.m_8055_(pos.m_7495_()), player))) {
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return false;
        }
        return true;
    }

    /** The player right-clicks the block's top face (sneaking or not) with what is in the main hand. */
    static PlayerInteractEvent.RightClickBlock rightClick(ServerPlayer player, BlockPos pos, boolean sneak) {
        // Sneaking is switched on only while the event is posted and switched off again, so later
        // clicks do not inherit it; the hit is the centre of the block's top face.
        player.m_20260_(sneak);
        // The event goes straight to the bus rather than through the server's interaction
        // handling, so the caller reads the result off the event: its cancelled flag, cancellation
        // result and useBlock.
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos,
                new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        MinecraftForge.EVENT_BUS.post(event);
        player.m_20260_(false);
        return event;
    }

    /**
     * Takes the newest recorded message and returns its translation key; with no messages recorded
     * the index is -1 and the call throws, and a message whose contents are not translatable fails
     * the cast.
     */
    static String lastMessage(ServerPlayer player) {
        return ((TranslatableContents) player.standInMessages.get(player.standInMessages.size() - 1).m_214077_()).m_237508_();
    }

    /**
     * Looks the lock up by the level's dimension key and position; null means the block is
     * unlocked.
     */
    private LockedBlocksData.Lock lockAt(BlockPos pos) {
        return LockedBlocksData.get(level.m_7654_()).getLock(level.m_46472_(), pos);
    }

    /**
     * Each call puts a new, untagged stack in the main hand; tests then read lock counts from the
     * returned stack, relying on the hand holding this same instance.
     */
    private ItemStack holdKey(Item key) {
        ItemStack stack = new ItemStack(key);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    // ---------------------------------------------------------------- lock keys

    @Test
    void sneakRightClickWithAKeyLocksThenUnlocks() {
        // One chest placed as the player, so a placer is recorded and the player may lock it.
        BlockPos chest = new BlockPos(3000, 70, 3000);
        assertTrue(placeAs(player, chest, Blocks.CHEST.m_49966_(), touched));
        ItemStack key = holdKey(ModItems.RARE_LOCK_KEY.get());

        // Sneak-click with the key locks: the event is cancelled with SUCCESS, the lock carries
        // the key's ID, and the key is stamped with 1 used of a maximum of 5, the owner name "Dev"
        // and the owned display name.
        PlayerInteractEvent.RightClickBlock lockClick = rightClick(player, chest, true);
        assertTrue(lockClick.isCanceled());
        assertEquals(InteractionResult.SUCCESS, lockClick.getCancellationResult());
        LockedBlocksData.Lock lock = lockAt(chest);
        assertNotNull(lock);
        assertEquals(EffectLockKey.getKeyId(key), lock.keyId());
        assertEquals(MSG + "locked", lastMessage(player));
        assertEquals(1, EffectLockKey.getUsedLocks(key));
        assertEquals(5, EffectLockKey.getStampedMaxLocks(key));
        assertEquals("Dev", EffectLockKey.getOwnerName(key));
        assertEquals("item.aylelrpgdrops.lock_key.owned",
                ((TranslatableContents) key.m_41786_().m_214077_()).m_237508_());

        // A plain click by the key bearer leaves useBlock at DEFAULT, so the chest opens as usual.
        assertEquals(Event.Result.DEFAULT, rightClick(player, chest, false).getUseBlock(), "the key bearer uses the chest");

        // A second sneak-click with the same key releases the lock; with no locks left, the used
        // count is 0 and the owner name is empty again.
        rightClick(player, chest, true);
        assertNull(lockAt(chest));
        assertEquals(MSG + "unlocked", lastMessage(player));
        assertEquals(0, EffectLockKey.getUsedLocks(key));
        assertEquals("", EffectLockKey.getOwnerName(key));
    }

    @Test
    void lockedBlocksResistUseBreakingExplosionsPistonsHoppersAndMobs() {
        // The chest is locked and the inventory then emptied, so every check up to the key's
        // return is made by a player without the key.
        BlockPos chest = new BlockPos(3010, 70, 3000);
        placeAs(player, chest, Blocks.CHEST.m_49966_(), touched);
        ItemStack key = holdKey(ModItems.RARE_LOCK_KEY.get());
        rightClick(player, chest, true);
        player.m_150109_().m_6211_();

        assertEquals(Event.Result.DENY, rightClick(player, chest, false).getUseBlock());
        assertEquals(MSG + "locked_block", lastMessage(player));
        // A true result means the break event was cancelled; the player is told why with
        // break_denied.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, chest, level.m_8055_(chest), player)));
        assertEquals(MSG + "break_denied", lastMessage(player));

        BlockPos stone = chest.m_122012_();
        set(stone, Blocks.f_50069_.m_49966_());
        // Explosion of power 2 centred half a block from the chest's centre toward lower z, so it
        // reaches both the chest and the stone set beside it; only the locked chest stays.
        level.m_254849_(null, chest.m_123341_() + 0.5, chest.m_123342_() + 0.5, chest.m_123343_() - 0.5, 2.0F, Level.ExplosionInteraction.BLOCK);
        assertTrue(level.m_8055_(chest).m_60713_(Blocks.CHEST), "the locked chest survives");
        assertTrue(level.m_8055_(stone).m_60795_(), "the stone beside it does not");

        // The same piston push from the neighbouring position, pushing east, is cancelled beside
        // the locked chest but not beside the restored, unlocked stone.
        assertTrue(MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, chest.m_122024_(), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)));
        set(stone, Blocks.f_50069_.m_49966_());
        assertFalse(MinecraftForge.EVENT_BUS.post(new PistonEvent.Pre(level, stone.m_122024_(), Direction.EAST, PistonEvent.PistonMoveType.EXTEND)));

        // Placing a hopper directly under a locked block is undone, and the position is left
        // empty.
        assertFalse(placeAs(player, chest.m_7495_(), Blocks.HOPPER.m_49966_(), touched), "no hopper under a locked block");
        assertEquals(MSG + "extractor_denied", lastMessage(player));
        assertTrue(level.m_8055_(chest.m_7495_()).m_60795_());

        // A living entity's block-destroy event is cancelled on the locked chest too.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingDestroyBlockEvent(EntityType.f_20501_.m_20615_(level), chest, level.m_8055_(chest))));

        // With the key back in hand, breaking is allowed and the lock is released with it, so the
        // key's used count falls back to 0.
        player.m_21008_(InteractionHand.MAIN_HAND, key);
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, chest, level.m_8055_(chest), player)),
                "the key bearer may break it");
        assertNull(lockAt(chest), "breaking releases the lock");
        assertEquals(0, EffectLockKey.getUsedLocks(key));
    }

    @Test
    void doorsAndDoubleChestsLockBothHalves() {
        // The lower door half is placed as the player on a block set below it; the upper half is
        // set directly and is the one clicked.
        BlockPos lower = new BlockPos(3020, 70, 3000);
        set(lower.m_7495_(), Blocks.f_50493_.m_49966_());
        placeAs(player, lower, Blocks.OAK_DOOR.m_49966_(), touched);
        set(lower.m_7494_(), Blocks.OAK_DOOR.m_49966_().m_61124_(DoorBlock.HALF, DoubleBlockHalf.UPPER));
        holdKey(ModItems.LEGENDARY_LOCK_KEY.get());
        rightClick(player, lower.m_7494_(), true);
        assertNotNull(lockAt(lower));
        // Clicking either half gives one Lock object shared by both halves.
        assertSame(lockAt(lower), lockAt(lower.m_7494_()));
        // The stamped key is taken from the hand before the inventory is emptied, so the double
        // chest below can be locked with the same key.
        ItemStack key = player.m_21120_(InteractionHand.MAIN_HAND);
        player.m_150109_().m_6211_();
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, lower.m_7495_(), level.m_8055_(lower.m_7495_()), player)),
                "the block holding up a locked door is protected too");

        BlockState left = Blocks.CHEST.m_49966_().m_61124_(ChestBlock.f_51479_, ChestType.LEFT);
        BlockPos a = new BlockPos(3030, 70, 3000);
        // b is the neighbour that ChestBlock reports as the left half's connected side, making a
        // and b one double chest.
        BlockPos b = a.m_121945_(ChestBlock.m_51584_(left));
        placeAs(player, a, left, touched);
        placeAs(player, b, Blocks.CHEST.m_49966_().m_61124_(ChestBlock.f_51479_, ChestType.RIGHT), touched);
        player.m_21008_(InteractionHand.MAIN_HAND, key);
        rightClick(player, a, true);
        assertSame(lockAt(a), lockAt(b));
        assertNotNull(lockAt(b));
        // Worked count: the door and the double chest each cost one lock, so the key stands at 2
        // even though four block positions are locked.
        assertEquals(2, EffectLockKey.getUsedLocks(key));

        // A chest joining a locked single chest: refused without the key, extends the lock with it.
        BlockPos single = new BlockPos(3040, 70, 3000);
        placeAs(player, single, Blocks.CHEST.m_49966_(), touched);
        rightClick(player, single, true);
        BlockState joining = Blocks.CHEST.m_49966_().m_61124_(ChestBlock.f_51479_, ChestType.RIGHT);
        // The right-type chest goes where its connected direction points back at single, so
        // placing it would join the locked chest.
        BlockPos partnerOfSingle = single.m_121945_(ChestBlock.m_51584_(joining).m_122424_());
        player.m_150109_().m_6211_();
        // Refused without the key: the placement is undone and the position left empty, so the
        // second attempt below can place there.
        assertFalse(placeAs(player, partnerOfSingle, joining, touched));
        assertEquals(MSG + "chest_join_denied", lastMessage(player));
        player.m_21008_(InteractionHand.MAIN_HAND, key);
        assertTrue(placeAs(player, partnerOfSingle, joining, touched));
        assertSame(lockAt(single), lockAt(partnerOfSingle));
    }

    @Test
    void lockGestureRefusals() {
        // Stone is not lockable, whatever key is held.
        BlockPos stone = new BlockPos(3050, 70, 3000);
        set(stone, Blocks.f_50069_.m_49966_());
        ItemStack key = holdKey(ModItems.COMMON_RARE_LOCK_KEY.get());
        rightClick(player, stone, true);
        assertEquals(MSG + "not_lockable", lastMessage(player));

        BlockPos notMine = new BlockPos(3051, 70, 3000);
        set(notMine, Blocks.CHEST.m_49966_());
        rightClick(player, notMine, true);
        assertEquals(MSG + "not_your_block", lastMessage(player));
        assertNull(lockAt(notMine));

        // Chests two blocks apart along x (3052, 3054, 3056, 3058), so no two sit side by side to
        // form a double chest.
        for (int i = 0; i < 4; i++) placeAs(player, new BlockPos(3052 + 2 * i, 70, 3000), Blocks.CHEST.m_49966_(), touched);
        for (int i = 0; i < 3; i++) rightClick(player, new BlockPos(3052 + 2 * i, 70, 3000), true);
        assertEquals(3, EffectLockKey.getUsedLocks(key));
        // This key is full after three locks, so the fourth chest stays unlocked with key_full.
        rightClick(player, new BlockPos(3058, 70, 3000), true);
        assertEquals(MSG + "key_full", lastMessage(player));
        assertNull(lockAt(new BlockPos(3058, 70, 3000)));

        // A different key meets already_locked on a chest locked by another key, and the lock
        // stays.
        holdKey(ModItems.RARE_LOCK_KEY.get());
        rightClick(player, new BlockPos(3052, 70, 3000), true);
        assertEquals(MSG + "already_locked", lastMessage(player), "another key cannot unlock it");
        assertNotNull(lockAt(new BlockPos(3052, 70, 3000)));
    }

    // ---------------------------------------------------------------- infinite fluid stones

    @Test
    void infiniteStonesPickUpAndPlaceSourceBlocks() {
        BlockPos floor = new BlockPos(3100, 60, 3000);
        BlockPos cell = floor.m_7494_();
        set(floor, Blocks.f_50069_.m_49966_());
        set(cell, Fluids.f_76193_.m_76145_().m_76188_());
        // The player stands above the water cell with the look angle set so that the stone's use
        // reaches the cell, as the pickup assertion below shows.
        player.m_6034_(3100.5, 62, 3000.5);
        player.m_146922_(0F);
        player.m_146926_(90F);
        ItemStack water = holdKey(ModItems.INFINITE_WATER_STONE.get());

        assertEquals(InteractionResult.SUCCESS, water.m_41682_(level, player, InteractionHand.MAIN_HAND).m_19089_());
        assertTrue(level.m_8055_(cell).m_60795_(), "source picked up");
        // The stone is neither used up nor replaced: the stack still counts 1 after picking up a
        // source.
        assertEquals(1, water.m_41613_());
        assertEquals(InteractionResult.SUCCESS, water.m_41682_(level, player, InteractionHand.MAIN_HAND).m_19089_());
        // Used again with nothing to pick up, the stone puts a source back in the cell on the
        // floor.
        assertTrue(level.m_6425_(cell).m_76170_() && level.m_6425_(cell).m_76152_() == Fluids.f_76193_, "source placed on the floor");

        // Sneaking never picks up, so the source placed above stays.
        player.m_20260_(true);
        water.m_41682_(level, player, InteractionHand.MAIN_HAND);
        assertTrue(level.m_6425_(cell).m_76170_(), "sneaking never picks up");
        player.m_146926_(0F);
        water.m_41682_(level, player, InteractionHand.MAIN_HAND);
        // The expected spot is the eye position plus one along z; it is added to touched because
        // the stone placed water there.
        BlockPos inFront = BlockPos.m_274446_(player.m_146892_().m_82520_(0, 0, 1));
        touched.add(inFront);
        assertEquals(Fluids.f_76193_, level.m_6425_(inFront).m_76152_(), "sneaking into the air places one block ahead");
        player.m_20260_(false);

        ItemStack lava = holdKey(ModItems.INFINITE_LAVA_STONE.get());
        player.m_146926_(90F);
        set(cell, Fluids.f_76195_.m_76145_().m_76188_());
        lava.m_41682_(level, player, InteractionHand.MAIN_HAND);
        assertTrue(level.m_8055_(cell).m_60795_(), "lava picked up");

        // In the ultrawarm level placing water returns CONSUME and leaves the cell empty. The
        // floor is set and cleared there by hand because cleanUp only clears the overworld.
        ServerLevel nether = level.m_7654_().m_129880_(Level.f_46429_);
        nether.m_7731_(floor, Blocks.f_50069_.m_49966_(), 3);
        ItemStack waterAgain = holdKey(ModItems.INFINITE_WATER_STONE.get());
        assertEquals(InteractionResult.CONSUME, waterAgain.m_41682_(nether, player, InteractionHand.MAIN_HAND).m_19089_());
        assertTrue(nether.m_8055_(cell).m_60795_(), "water evaporates in an ultrawarm dimension");
        nether.m_7731_(floor, Blocks.f_50016_.m_49966_(), 3);
    }

    // ---------------------------------------------------------------- giant trees

    private static CompoundTag saved(AncientGiantGrowthData data) {
        // Growth state is read through the NBT the data saves, which is also what survives a
        // restart.
        return data.m_7176_(new CompoundTag());
    }

    /** Ticks until no growth job is left (generation runs on a background executor). */
    private void growUntilDone(ServerLevel level) throws InterruptedException {
        // Stops once the saved Jobs list (NBT type 10, compound tags) is empty, or after 5000
        // ticks; each tick is followed by a 1 ms sleep to let background work finish, and the
        // assertion fails the test if jobs remain.
        for (int i = 0; i < 5000 && !saved(AncientGiantGrowthData.get(level)).m_128437_("Jobs", 10).isEmpty(); i++) {
            StandInGame.tick(1);
            Thread.sleep(1);
        }
        assertTrue(saved(AncientGiantGrowthData.get(level)).m_128437_("Jobs", 10).isEmpty(), "growth finished");
    }

    @Test
    void ancientOakSeedGrowsAGiantThatResumesAfterARestart() throws InterruptedException {
        BlockPos ground = new BlockPos(6000, 64, 6000);
        BlockPos sapling = ground.m_7494_();
        set(ground, Blocks.f_50493_.m_49966_());
        set(ground.m_7918_(4, 0, 0), Blocks.f_50493_.m_49966_());
        set(ground.m_122012_(), Blocks.f_50069_.m_49966_());
        // Three seeds: one fails on stone and two are planted, leaving 1, so a third planting at
        // ground fails because its space is taken.
        ItemStack seeds = new ItemStack(ModItems.ANCIENT_OAK_SEED.get(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, seeds);

        assertEquals(InteractionResult.FAIL, seeds.m_41661_(useOn(ground.m_122012_())), "not on stone");
        assertEquals(InteractionResult.CONSUME, seeds.m_41661_(useOn(ground)));
        assertEquals(InteractionResult.CONSUME, seeds.m_41661_(useOn(ground.m_7918_(4, 0, 0))));
        touched.add(sapling);
        touched.add(ground.m_7918_(4, 0, 0).m_7494_());
        assertEquals(1, seeds.m_41613_());
        assertEquals(InteractionResult.FAIL, seeds.m_41661_(useOn(ground)), "the space above is taken");
        BlockState state = level.m_8055_(sapling);
        assertSame(ModBlocks.ANCIENT_OAK_SAPLING.get(), state.m_60734_());

        // Bonemeal shortens the 24000-tick delay by 2400 each time, until the sapling is due.
        AbstractValesteriaSaplingBlock block = (AbstractValesteriaSaplingBlock) state.m_60734_();
        // One tick is run before the bonemeal loop starts.
        StandInGame.tick(1);
        int bonemeals = 0;
        // Worked count: 10 × 2400 covers the 24000-tick delay, so after the tenth bonemeal the
        // loop condition turns false; the cap of 20 keeps a wrong delay from looping forever.
        while (block.m_7370_(level, sapling, state, false) && bonemeals < 20) {
            block.m_214148_(level, level.f_46441_, sapling, state);
            bonemeals++;
        }
        assertEquals(10, bonemeals);
        // Bonemeal alone does not grow it: the sapling remains until the next tick.
        assertSame(block, level.m_8055_(sapling).m_60734_());

        StandInGame.tick(1);
        assertFalse(level.m_8055_(sapling).m_60713_(block), "the sapling gave way to the giant");
        // The second sapling, four blocks away, is removed and comes back as a seed item found
        // within 2 blocks of its ground.
        assertTrue(level.m_8055_(ground.m_7918_(4, 0, 0).m_7494_()).m_60795_(), "the neighbouring sapling is refunded");
        List<ItemEntity> refunds = level.m_45976_(ItemEntity.class, new AABB(ground.m_7918_(4, 0, 0)).m_82400_(2));
        assertTrue(refunds.stream().anyMatch(e -> e.m_32055_().m_150930_(ModItems.ANCIENT_OAK_SEED.get())));
        refunds.forEach(ItemEntity::m_146870_);

        // Some blocks placed, then a restart: the job is saved, the live data dropped and loaded back.
        AncientGiantGrowthData data = AncientGiantGrowthData.get(level);
        // progress gives -1 when no job has this origin, so the loop then ends at once and the
        // assertion below fails; otherwise it waits up to 500 ticks for the first placed block.
        for (int i = 0; i < 500 && progress(data, sapling) == 0; i++) {
            StandInGame.tick(1);
            Thread.sleep(1);
        }
        int progress = progress(data, sapling);
        assertTrue(progress > 0);
        SavedDataTest.restart(level);
        AncientGiantGrowthData reloaded = AncientGiantGrowthData.get(level);
        // A different instance after restart, holding the same progress, shows the job resumed
        // from the saved count rather than starting over.
        assertNotSame(data, reloaded);
        assertEquals(progress, progress(reloaded, sapling));
        // The first OakAncestrals entry stores the sapling's position in its long form.
        assertEquals(ground.m_7494_().m_121878_(), saved(reloaded).m_128437_("OakAncestrals", 10).m_128728_(0).m_128454_("Pos"));
        growUntilDone(level);
        int wood = 0;
        // Counts Blocks.f_50011_ in the 30 positions from the sapling upward; at least 15 count as
        // a trunk.
        for (int dy = 0; dy < 30; dy++) if (level.m_8055_(sapling.m_6630_(dy)).m_60713_(Blocks.f_50011_)) wood++;
        assertTrue(wood >= 15, "a trunk stands where the sapling was: " + wood);

        // The giant blesses oak saplings nearby: a planted one is queued, a naturally growing one becomes a descendant.
        BlockPos near = sapling.m_7918_(30, 0, 0);
        set(near.m_7495_(), Blocks.f_50493_.m_49966_());
        // Placed as the player, 30 blocks along x from the giant, so the placement event queues it
        // in PendingOaks.
        placeAs(player, near, Blocks.f_50746_.m_49966_(), touched);
        assertEquals(near.m_121878_(), saved(AncientGiantGrowthData.get(level)).m_128437_("PendingOaks", 10).m_128728_(0).m_128454_("Pos"));
        SaplingGrowTreeEvent grow = new SaplingGrowTreeEvent(level, level.f_46441_, near);
        MinecraftForge.EVENT_BUS.post(grow);
        // A DENY result stops the ordinary tree; instead a job of Kind 1 starts at near and the
        // sapling leaves PendingOaks.
        assertEquals(Event.Result.DENY, grow.getResult());
        ListTag jobs = saved(AncientGiantGrowthData.get(level)).m_128437_("Jobs", 10);
        assertTrue(jobs.stream().map(CompoundTag.class::cast)
                .anyMatch(j -> j.m_128454_("Origin") == near.m_121878_() && j.m_128451_("Kind") == 1), "an oak descendant grows there");
        assertTrue(saved(AncientGiantGrowthData.get(level)).m_128437_("PendingOaks", 10).isEmpty());
        // The descendant is grown out so no job is left running for later tests.
        growUntilDone(level);
    }

    private static int progress(AncientGiantGrowthData data, BlockPos origin) {
        // Reads the Progress of the first saved job whose Origin is the long form of origin; -1
        // when none matches.
        return saved(data).m_128437_("Jobs", 10).stream().map(CompoundTag.class::cast)
                .filter(j -> j.m_128454_("Origin") == origin.m_121878_()).mapToInt(j -> j.m_128451_("Progress")).findFirst().orElse(-1);
    }

    private UseOnContext useOn(BlockPos clicked) {
        // Clicks the top face of the clicked block, so seeds and spores land in the space above
        // it.
        return new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.m_82512_(clicked), Direction.UP, clicked, false));
    }

    @Test
    void ancientMushroomSporeGrowsAGiantMushroom() throws InterruptedException {
        BlockPos ground = new BlockPos(3200, 64, 3000);
        set(ground, Blocks.f_50195_.m_49966_());
        set(ground.m_122029_(), Blocks.f_49992_.m_49966_());
        ItemStack spores = new ItemStack(ModItems.ANCIENT_MUSHROOM_SPORE.get(), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, spores);
        // Spores fail on the block set beside the ground and take on the ground, leaving 1 of 2.
        assertEquals(InteractionResult.FAIL, spores.m_41661_(useOn(ground.m_122029_())), "not on sand");
        assertEquals(InteractionResult.CONSUME, spores.m_41661_(useOn(ground)), "mycelium");
        touched.add(ground.m_7494_());
        BlockState state = level.m_8055_(ground.m_7494_());
        assertSame(ModBlocks.ANCIENT_MUSHROOM_SAPLING.get(), state.m_60734_());
        assertEquals(1, spores.m_41613_());

        AbstractValesteriaSaplingBlock block = (AbstractValesteriaSaplingBlock) state.m_60734_();
        // Bonemeal until the sapling no longer accepts it, at most 20 times, then one tick to
        // start growth.
        for (int i = 0; i < 20 && block.m_7370_(level, ground.m_7494_(), state, false); i++) {
            block.m_214148_(level, level.f_46441_, ground.m_7494_(), state);
        }
        StandInGame.tick(1);
        growUntilDone(level);
        int stems = 0;
        int caps = 0;
        // Stems are counted in the column above the ground and caps over a slice 41 wide along x
        // and 40 high; at least 5 stems and 1 cap must be found.
        for (int dy = 0; dy < 40; dy++) {
            if (level.m_8055_(ground.m_6630_(1 + dy)).m_60713_(Blocks.f_50182_)) stems++;
            for (int dx = -20; dx <= 20; dx++) {
                BlockState at = level.m_8055_(ground.m_7918_(dx, 1 + dy, 0));
                if (at.m_60713_(Blocks.f_50180_) || at.m_60713_(Blocks.f_50181_)) caps++;
            }
        }
        assertTrue(stems >= 5 && caps > 0, "stem " + stems + ", cap " + caps);
    }

    // ---------------------------------------------------------------- shulker boxes refuse filled containers

    @Test
    void filledContainersAreRefused() {
        ItemStack card = new ItemStack(ModItems.PANDA_COLLECTOR_PET.get());
        ((AbstractCollectorPetItem) card.m_41720_()).initializePetData(card);
        // A newly initialised pet card holds nothing.
        assertFalse(AbstractCollectorPetItem.holdsOtherItems(card), "an empty pet card");
        SimpleContainer storage = new SimpleContainer(5);
        storage.m_6836_(3, new ItemStack(ModItems.GAIA_FRAGMENT.get()));
        // One item saved into slot 3 of a 5-slot storage is enough for the card to count as
        // holding other items.
        AbstractCollectorPetItem.savePetInventory(card, storage);
        assertTrue(AbstractCollectorPetItem.holdsOtherItems(card));

        ItemStack bag = new ItemStack(ModItems.SMALL_MAGIC_BAG.get());
        assertFalse(AbstractCollectorPetItem.holdsOtherItems(bag));
        // Inserting the filled card returns 0, so it is not taken into the bag; a plain item
        // returns 1 and the bag then holds other items.
        assertEquals(0, MagicBagInventoryHelper.tryInsertIntoBag(bag, card), "a filled card never goes in a bag");
        assertEquals(1, MagicBagInventoryHelper.tryInsertIntoBag(bag, new ItemStack(ModItems.GAIA_FRAGMENT.get())));
        assertTrue(AbstractCollectorPetItem.holdsOtherItems(bag));

        ItemStack shulkerLike = new ItemStack(Items.f_42155_);
        // A stack with a BlockEntityTag Items list counts only once the list has an entry.
        CompoundTag blockEntity = shulkerLike.m_41698_("BlockEntityTag");
        blockEntity.m_128365_("Items", new ListTag());
        assertFalse(AbstractCollectorPetItem.holdsOtherItems(shulkerLike), "empty stored Items");
        CompoundTag stored = new ItemStack(ModItems.GAIA_FRAGMENT.get()).m_41739_(new CompoundTag());
        blockEntity.m_128437_("Items", 10).add(stored);
        assertTrue(AbstractCollectorPetItem.holdsOtherItems(shulkerLike));

        ItemStack bundle = new ItemStack(new BundleItem(new Item.Properties()));
        // A bundle keeps its Items list at the top of the stack's tag rather than under
        // BlockEntityTag; it too counts only once the list has an entry.
        bundle.m_41784_().m_128365_("Items", new ListTag());
        assertFalse(AbstractCollectorPetItem.holdsOtherItems(bundle));
        bundle.m_41783_().m_128437_("Items", 10).add(stored.m_6426_());
        assertTrue(AbstractCollectorPetItem.holdsOtherItems(bundle));
        assertFalse(AbstractCollectorPetItem.holdsOtherItems(new ItemStack(ModItems.GAIA_FRAGMENT.get())));
    }
}
