/*
 * Enforces block locks tied to a key item, with each lock stored in LockedBlocksData under a UUID
 * that is written into the key stack's NBT. Sneak-right-clicking a lockable block with the key
 * locks it, or unlocks it again; a lock covers both halves of a door or a double chest. Before a
 * block can be locked, a lowest-priority placement handler must have recorded the player as its
 * placer. Highest-priority handlers refuse use, breaking, explosions, pistons, mob griefing,
 * neighbour updates and hoppers or rails beneath a locked block. The lockable set is loaded lazily
 * from config, and key stacks get owner and count stamps refreshed whenever locks or inventories
 * change.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.items.LockKeyItem;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.world.LockedBlocksData;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Every handler and helper is static and shares only the lockable caches and the per-server
 * LockedBlocksData, so the class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public final class EffectLockKey {

    /**
     * TAG_KEY_ID is the only tag that links a stack to its locks; the owner and count tags are
     * display copies that refreshKey rewrites from LockedBlocksData.
     */
    private static final String TAG_KEY_ID = "LockKeyId";
    private static final String TAG_OWNER = "LockOwner";
    private static final String TAG_USED = "LockUsed";
    private static final String TAG_MAX = "LockMax";

    /**
     * Each message key is this prefix plus a suffix, so MSG_LOCKED is the prefix followed by
     * "locked".
     */
    private static final String MSG = "message.aylelrpgdrops.lock_key.";
    private static final String MSG_LOCKED = MSG + "locked";
    private static final String MSG_UNLOCKED = MSG + "unlocked";
    private static final String MSG_ADMIN_UNLOCKED = MSG + "admin_unlocked";
    private static final String MSG_ALREADY_LOCKED = MSG + "already_locked";
    private static final String MSG_NOT_LOCKABLE = MSG + "not_lockable";
    private static final String MSG_NOT_YOUR_BLOCK = MSG + "not_your_block";
    private static final String MSG_KEY_FULL = MSG + "key_full";
    private static final String MSG_EXTRACTOR_BELOW = MSG + "extractor_below";
    private static final String MSG_LOCKED_BLOCK = MSG + "locked_block";
    private static final String MSG_BREAK_DENIED = MSG + "break_denied";
    private static final String MSG_EXTRACTOR_DENIED = MSG + "extractor_denied";
    private static final String MSG_CHEST_JOIN_DENIED = MSG + "chest_join_denied";

    /**
     * A null value means the config has not been read yet; both fields go back to null on server
     * stop, so the next server reads the config again.
     */
    private static Set<TagKey<Block>> lockableTags = null;
    private static Set<Block> lockableBlocks = null;

    private EffectLockKey() {
    }

    /**
     * Checks exact block matches first, then each configured tag in turn, and returns false when
     * nothing matches.
     */
    public static boolean isLockable(BlockState state) {
        // Only lockableTags is tested as the loaded flag; loadLockableBlocks assigns it last, so
        // lockableBlocks is already set once this field is set.
        if (lockableTags == null) {
            loadLockableBlocks();
        }

        if (lockableBlocks.contains(state.m_60734_())) {
            return true;
        }

        for (TagKey<Block> tag : lockableTags) {
            if (state.m_204336_(tag)) {
                return true;
            }
        }
        return false;
    }

    // Entries starting with '#' are block tags, all others are block ids.
    private static void loadLockableBlocks() {
        Set<TagKey<Block>> tags = new HashSet<>();
        Set<Block> blocks = new HashSet<>();
        // The '#' is stripped before parsing, so "#a:b" becomes tag a:b and "a:b" is looked up as
        // a block. Unparseable ids are skipped, and block ids missing from the registry are
        // dropped without a message.
        for (String entry : JsonConfigManager.getLockableBlocks()) {
            boolean isTag = entry.startsWith("#");
            ResourceLocation id = ResourceLocation.m_135820_(isTag ? entry.substring(1) : entry);
            if (id == null) {
                continue;
            }
            if (isTag) {
                // Tags are not checked against anything here; a tag that matches no blocks simply
                // never matches in isLockable.
                tags.add(BlockTags.create(id));
            } else if (ForgeRegistries.BLOCKS.containsKey(id)) {
                blocks.add(ForgeRegistries.BLOCKS.getValue(id));
            }
        }
        // The fields are assigned only after the loop finishes, so isLockable never sees a
        // half-filled set.
        lockableBlocks = blocks;
        lockableTags = tags;
    }

    /**
     * Returns null when the stack has no tag or no stored UUID, which is the state of a key that
     * has never locked anything.
     */
    public static UUID getKeyId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128403_(TAG_KEY_ID) ? tag.m_128342_(TAG_KEY_ID) : null;
    }

    public static String getOwnerName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Without any tag these getters fall back to an empty owner and zero counts, matching what
        // refreshKey compares against.
        return tag == null ? "" : tag.m_128461_(TAG_OWNER);
    }

    public static int getUsedLocks(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(TAG_USED);
    }

    public static int getStampedMaxLocks(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(TAG_MAX);
    }

    /**
     * The UUID is created at most once per stack, so every lock made with this stack shares the
     * same id.
     */
    private static UUID getOrCreateKeyId(ItemStack stack) {
        UUID id = getKeyId(stack);
        if (id == null) {
            id = UUID.randomUUID();
            stack.m_41784_().m_128362_(TAG_KEY_ID, id);
        }
        return id;
    }

    // Validates the key's locks and stamps owner, used and max counts onto the stack when they changed.
    private static void refreshKey(MinecraftServer server, ItemStack stack) {
        // Stacks that are not key items are ignored, which makes it safe to call on any stack.
        if (!(stack.m_41720_() instanceof LockKeyItem keyItem)) {
            return;
        }

        LockedBlocksData data = LockedBlocksData.get(server);
        UUID keyId = getKeyId(stack);
        // Each lock is validated first, so locks whose blocks are gone are trimmed or removed
        // before the counts are read.
        if (keyId != null) {
            for (LockedBlocksData.Lock lock : data.getLocks(keyId)) {
                validateLock(server, data, lock);
            }
        }

        String owner = data.getOwnerName(keyId);
        int used = data.getLockCount(keyId);
        int max = keyItem.getMaxLocks();

        // Returns without writing when all three values already match, so an unchanged stack keeps
        // its existing tag untouched.
        if (owner.equals(getOwnerName(stack))
                && used == getUsedLocks(stack)
                && max == getStampedMaxLocks(stack)) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128359_(TAG_OWNER, owner);
        tag.m_128405_(TAG_USED, used);
        tag.m_128405_(TAG_MAX, max);
    }

    /**
     * Walks every inventory slot and refreshes each key found there.
     */
    private static void refreshInventory(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof LockKeyItem) {
                refreshKey(player.f_8924_, stack);
            }
        }
    }

    /**
     * Scans every slot of the inventory. A key matches only by its stored UUID, so a key with no
     * id never matches, and keyId must not be null.
     */
    private static boolean carriesKey(Player player, UUID keyId) {
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41720_() instanceof LockKeyItem && keyId.equals(getKeyId(stack))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Players with permission level 2 or higher count as admins for using blocks and for the key
     * gesture, but not when breaking blocks.
     */
    private static boolean isAdmin(Player player) {
        return player.m_20310_(2);
    }

    // Both halves of a door or a connected double chest are locked together.
    private static List<BlockPos> lockPositions(Level level, BlockPos pos, BlockState state) {
        if (state.m_61138_(BlockStateProperties.f_61401_)) {
            BlockPos lower = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER
                    ? pos : pos.m_7495_();
            return List.of(lower, lower.m_7494_());
        }
        if (state.m_60734_() instanceof ChestBlock && state.m_61138_(ChestBlock.f_51479_)
                && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            BlockPos partner = pos.m_121945_(ChestBlock.m_51584_(state));
            if (level.m_8055_(partner).m_60734_() == state.m_60734_()) {
                return List.of(pos, partner);
            }
        }
        return List.of(pos);
    }

    // Drops positions that are loaded but no longer lockable; unloaded positions are kept.
    private static LockedBlocksData.Lock validateLock(MinecraftServer server, LockedBlocksData data,
                                                      LockedBlocksData.Lock lock) {
        // When the lock's dimension has no level, the whole lock is removed.
        ServerLevel level = server.m_129880_(lock.dimension());
        if (level == null) {
            data.removeLock(lock);
            return null;
        }

        long[] positions = lock.positions();
        long[] kept = new long[positions.length];
        int count = 0;
        for (long packed : positions) {
            BlockPos pos = BlockPos.m_122022_(packed);
            // Positions in unloaded chunks are kept because their block can't be read; loaded
            // positions whose block is no longer lockable are dropped.
            if (!level.m_46749_(pos) || isLockable(level.m_8055_(pos))) {
                kept[count++] = packed;
            }
        }

        // Returns the same lock when nothing changed, null when the lock was removed, or the
        // replacement lock. For example, if one half of a double chest became stone, count is 1
        // and a one-position lock replaces the old one.
        if (count == positions.length) {
            return lock;
        }
        if (count == 0) {
            data.removeLock(lock);
            return null;
        }

        long[] trimmed = new long[count];
        System.arraycopy(kept, 0, trimmed, 0, count);
        return data.replacePositions(lock, trimmed);
    }

    /**
     * Looks up the lock at one position and validates it, so a stale lock is reported as null
     * instead of blocking the player.
     */
    private static LockedBlocksData.Lock validatedLockAt(ServerLevel level, LockedBlocksData data, BlockPos pos) {
        LockedBlocksData.Lock lock = data.getLock(level.m_46472_(), pos);
        return lock == null ? null : validateLock(level.m_7654_(), data, lock);
    }

    // The block below a locked door's lower half supports it, so it is protected as well.
    private static LockedBlocksData.Lock doorLockAbove(ServerLevel level, LockedBlocksData data, BlockPos pos) {
        BlockPos above = pos.m_7494_();
        LockedBlocksData.Lock lock = data.getLock(level.m_46472_(), above);
        if (lock == null) {
            return null;
        }
        BlockState state = level.m_8055_(above);
        return state.m_61138_(BlockStateProperties.f_61401_)
                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? lock : null;
    }

    /**
     * Uses raw lookups with no validation, so a stale lock still protects until something
     * validates it.
     */
    private static boolean isProtected(ServerLevel level, LockedBlocksData data, BlockPos pos) {
        return data.getLock(level.m_46472_(), pos) != null || doorLockAbove(level, data, pos) != null;
    }

    /**
     * Only blocks whose block entity is a Container count; a hopper or a rail directly below is
     * treated as an extractor.
     */
    private static boolean hasExtractorBelow(Level level, BlockPos pos) {
        if (!(level.m_7702_(pos) instanceof Container)) {
            return false;
        }
        Block below = level.m_8055_(pos.m_7495_()).m_60734_();
        return below instanceof HopperBlock || below instanceof BaseRailBlock;
    }

    /**
     * Removes fire on all six sides; it is called for each position right after it is locked.
     */
    private static void extinguishAround(Level level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos side = pos.m_121945_(direction);
            if (level.m_8055_(side).m_60734_() instanceof BaseFireBlock) {
                level.m_7471_(side, false);
            }
        }
    }

    // Removes the lock and refreshes every online copy of the matching key.
    private static void releaseLock(MinecraftServer server, LockedBlocksData data, LockedBlocksData.Lock lock) {
        data.removeLock(lock);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            Inventory inventory = player.m_150109_();
            for (int i = 0; i < inventory.m_6643_(); i++) {
                ItemStack stack = inventory.m_8020_(i);
                if (stack.m_41720_() instanceof LockKeyItem && lock.keyId().equals(getKeyId(stack))) {
                    refreshKey(server, stack);
                }
            }
        }
    }

    /**
     * Sends a translatable message filled with args; the true flag marks it as an overlay message.
     */
    private static void notify(ServerPlayer player, String key, Object... args) {
        player.m_5661_(Component.m_237110_(key, args), true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // Sneaking while holding a key is the lock gesture, whatever the other hand holds.
        boolean keyGesture = player.m_6144_() && held.m_41720_() instanceof LockKeyItem;

        // On the client or for non-server players the gesture is only consumed, so the block is
        // not used and the item is not placed; the server does the real work.
        if (!(event.getLevel() instanceof ServerLevel level) || !(player instanceof ServerPlayer serverPlayer)) {
            if (keyGesture) {
                event.setCanceled(true);
                event.setCancellationResult(InteractionResult.SUCCESS);
            }
            return;
        }

        BlockPos pos = event.getPos();
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());

        // The gesture is always consumed, even when locking then fails.
        if (keyGesture) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            handleKeyGesture(level, serverPlayer, data, pos, held);
            return;
        }

        LockedBlocksData.Lock lock = validatedLockAt(level, data, pos);
        if (lock == null) {
            return;
        }

        // Admins and anyone carrying the matching key use the block normally.
        if (isAdmin(serverPlayer) || carriesKey(serverPlayer, lock.keyId())) {
            return;
        }

        // Only block use is denied; the held item's own use is left to the other rules.
        event.setUseBlock(Event.Result.DENY);
        level.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 1.0f, 1.0f);

        // Fake players are still denied but get no message.
        if (!(serverPlayer instanceof FakePlayer)) {
            notify(serverPlayer, MSG_LOCKED_BLOCK);
        }
    }

    /**
     * Runs in a fixed order: lockable check, lookup of any existing lock on all positions,
     * unlocking or refusal, placer check, capacity check, extractor check, then the new lock is
     * created.
     */
    private static void handleKeyGesture(ServerLevel level, ServerPlayer player, LockedBlocksData data,
                                         BlockPos pos, ItemStack key) {
        BlockState state = level.m_8055_(pos);
        if (!isLockable(state)) {
            notify(player, MSG_NOT_LOCKABLE);
            return;
        }

        MinecraftServer server = level.m_7654_();
        LockKeyItem keyItem = (LockKeyItem) key.m_41720_();
        List<BlockPos> positions = lockPositions(level, pos, state);

        LockedBlocksData.Lock existing = null;
        for (BlockPos p : positions) {
            existing = validatedLockAt(level, data, p);
            if (existing != null) {
                break;
            }
        }

        if (existing != null) {
            UUID keyId = getKeyId(key);
            // A key with no id yet never matches, so it falls through to the admin or
            // already-locked branches.
            if (existing.keyId().equals(keyId)) {
                releaseLock(server, data, existing);
                refreshKey(server, key);
                level.m_5594_(null, pos, SoundEvents.f_11794_, SoundSource.BLOCKS, 1.0f, 1.0f);
                // The count is read after the release, so it already excludes the freed lock.
                notify(player, MSG_UNLOCKED, data.getLockCount(keyId), keyItem.getMaxLocks());
            } else if (isAdmin(player)) {
                releaseLock(server, data, existing);
                level.m_5594_(null, pos, SoundEvents.f_11794_, SoundSource.BLOCKS, 1.0f, 1.0f);
                notify(player, MSG_ADMIN_UNLOCKED);
            } else {
                level.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 1.0f, 1.0f);
                notify(player, MSG_ALREADY_LOCKED);
            }
            return;
        }

        // Non-admins must be the recorded placer of every position: a door records both halves at
        // placement, but a double chest needs both halves placed by this player.
        if (!isAdmin(player)) {
            for (BlockPos p : positions) {
                if (!player.m_20148_().equals(data.getPlacer(level.m_46472_(), p))) {
                    notify(player, MSG_NOT_YOUR_BLOCK);
                    return;
                }
            }
        }

        // The id is created before the capacity and extractor checks, so a key can get an id even
        // when locking is then refused.
        UUID keyId = getOrCreateKeyId(key);
        int max = keyItem.getMaxLocks();
        int used = data.getLockCount(keyId);
        // A key with a max of 3 and 3 locks in use is full; the stack is refreshed so its stamps
        // show the real count.
        if (used >= max) {
            refreshKey(server, key);
            notify(player, MSG_KEY_FULL, used, max);
            return;
        }

        for (BlockPos p : positions) {
            if (hasExtractorBelow(level, p)) {
                notify(player, MSG_EXTRACTOR_BELOW);
                return;
            }
        }

        // The owner stored with the lock is the locking player's profile name.
        data.addLock(keyId, player.m_36316_().getName(), level.m_46472_(), positions);
        for (BlockPos p : positions) {
            extinguishAround(level, p);
        }
        refreshKey(server, key);
        level.m_5594_(null, pos, SoundEvents.f_11745_, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Reports used + 1 instead of reading the count again after adding the lock.
        notify(player, MSG_LOCKED, used + 1, max);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        BlockPos pos = event.getPos();
        LockedBlocksData.Lock lock = data.getLock(level.m_46472_(), pos);
        if (lock == null) {
            lock = doorLockAbove(level, data, pos);
        }
        if (lock != null) {
            Player player = event.getPlayer();
            boolean fake = player instanceof FakePlayer;
            boolean allowed = !fake && (player.m_7500_() || carriesKey(player, lock.keyId()));
            if (!allowed) {
                event.setCanceled(true);
                if (!fake && player instanceof ServerPlayer serverPlayer) {
                    notify(serverPlayer, MSG_BREAK_DENIED);
                }
                return;
            }
            releaseLock(level.m_7654_(), data, lock);
        }
        // Runs for every break that isn't refused, locked or not, so placer records don't outlive
        // their blocks.
        forgetPlacer(level, data, pos, event.getState());
    }

    /**
     * Returns early when the dimension has no placer records. For a door, the record of the other
     * half is removed too.
     */
    private static void forgetPlacer(ServerLevel level, LockedBlocksData data, BlockPos pos, BlockState state) {
        if (!data.hasPlacersIn(level.m_46472_())) {
            return;
        }
        data.removePlacer(level.m_46472_(), pos);
        if (state.m_61138_(BlockStateProperties.f_61401_)) {
            data.removePlacer(level.m_46472_(),
                    state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER
                            ? pos.m_7494_() : pos.m_7495_());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onBlockPlaceGuard(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        if (data.indexFor(level.m_46472_()) == null) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState placed = event.getPlacedBlock();
        ServerPlayer player = event.getEntity() instanceof ServerPlayer sp ? sp : null;

        // No hoppers or rails directly under a locked block.
        if ((placed.m_60734_() instanceof HopperBlock || placed.m_60734_() instanceof BaseRailBlock)
                && data.getLock(level.m_46472_(), pos.m_7494_()) != null) {
            event.setCanceled(true);
            if (player != null) {
                notify(player, MSG_EXTRACTOR_DENIED);
            }
            return;
        }

        // A chest joining a locked chest extends that lock, but only for the key bearer.
        if (placed.m_60734_() instanceof ChestBlock && placed.m_61138_(ChestBlock.f_51479_)
                && placed.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            BlockPos partner = pos.m_121945_(ChestBlock.m_51584_(placed));
            LockedBlocksData.Lock partnerLock = data.getLock(level.m_46472_(), partner);
            if (partnerLock == null) {
                return;
            }
            boolean bearer = player != null && !(player instanceof FakePlayer)
                    && carriesKey(player, partnerLock.keyId());
            if (!bearer || hasExtractorBelowPlaced(level, pos)) {
                event.setCanceled(true);
                if (player != null) {
                    notify(player, bearer ? MSG_EXTRACTOR_DENIED : MSG_CHEST_JOIN_DENIED);
                }
                return;
            }
            // The new chest's position is added to the partner's lock, so a one-position lock
            // grows to two and both halves unlock together.
            long[] grown = new long[partnerLock.positions().length + 1];
            System.arraycopy(partnerLock.positions(), 0, grown, 0, partnerLock.positions().length);
            grown[grown.length - 1] = pos.m_121878_();
            data.replacePositions(partnerLock, grown);
        }
    }

    /**
     * Unlike hasExtractorBelow, this checks only the block below and does not require a Container
     * at pos.
     */
    private static boolean hasExtractorBelowPlaced(Level level, BlockPos pos) {
        Block below = level.m_8055_(pos.m_7495_()).m_60734_();
        return below instanceof HopperBlock || below instanceof BaseRailBlock;
    }

    /**
     * Lowest priority and the default receive rules mean cancelled placements never reach this
     * handler, so only placements that went through are recorded. Fake players and non-players
     * record nothing.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBlockPlaceRecord(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player) || player instanceof FakePlayer) {
            return;
        }
        BlockState placed = event.getPlacedBlock();
        if (!isLockable(placed)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        BlockPos pos = event.getPos();
        data.setPlacer(level.m_46472_(), pos, player.m_20148_());
        // A door placed by its lower half also records the upper position, so both halves pass the
        // placer check.
        if (placed.m_61138_(BlockStateProperties.f_61401_)
                && placed.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER) {
            data.setPlacer(level.m_46472_(), pos.m_7494_(), player.m_20148_());
        }
    }

    /**
     * Protected positions, including supports under locked doors, are taken out of the explosion's
     * list in place. Placer records are then dropped only for blocks that will really be
     * destroyed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        List<BlockPos> affected = event.getAffectedBlocks();
        if (data.indexFor(level.m_46472_()) != null) {
            affected.removeIf(pos -> isProtected(level, data, pos));
        }
        if (data.hasPlacersIn(level.m_46472_())) {
            for (BlockPos pos : affected) {
                data.removePlacer(level.m_46472_(), pos);
            }
        }
    }

    /**
     * One protected position anywhere in the move cancels the whole piston action.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onPistonMovePre(PistonEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        if (data.indexFor(level.m_46472_()) == null) {
            return;
        }
        PistonStructureResolver resolver = event.getStructureHelper();
        // When the move did not resolve, nothing can be checked, so the event is left alone.
        if (resolver == null || !resolver.m_60422_()) {
            return;
        }
        // Both position lists from the resolver are checked, so protected blocks can be neither
        // moved nor destroyed by the piston.
        for (BlockPos pos : resolver.m_60436_()) {
            if (isProtected(level, data, pos)) {
                event.setCanceled(true);
                return;
            }
        }
        for (BlockPos pos : resolver.m_60437_()) {
            if (isProtected(level, data, pos)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    /**
     * Stops mobs from destroying locked blocks or the support under a locked door.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingDestroyBlock(LivingDestroyBlockEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        LockedBlocksData data = LockedBlocksData.get(level.m_7654_());
        if (data.indexFor(level.m_46472_()) == null) {
            return;
        }
        if (isProtected(level, data, event.getPos())) {
            event.setCanceled(true);
        }
    }

    // Blocks neighbour updates into locked positions and puts out fire next to them.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Long2ObjectOpenHashMap<LockedBlocksData.Lock> index = LockedBlocksData.get(level.m_7654_())
                .indexFor(level.m_46472_());
        if (index == null) {
            return;
        }
        BlockPos pos = event.getPos();
        boolean touchesLock = false;
        for (Direction side : event.getNotifiedSides()) {
            if (index.containsKey(BlockPos.m_121882_(
                    pos.m_123341_() + side.m_122429_(),
                    pos.m_123342_() + side.m_122430_(),
                    pos.m_123343_() + side.m_122431_()))) {
                touchesLock = true;
                break;
            }
        }
        if (!touchesLock) {
            return;
        }
        event.setCanceled(true);
        if (event.getState().m_60734_() instanceof BaseFireBlock) {
            level.m_7471_(pos, false);
        }
    }

    /**
     * Login refreshes stamps that may be stale since the player's keys were last checked.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshInventory(player);
        }
    }

    /**
     * Closing a container refreshes keys that may have moved into the inventory.
     */
    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            refreshInventory(player);
        }
    }

    /**
     * The picked-up stack is refreshed before it enters the inventory, so its stamps are current
     * when it arrives.
     */
    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        ItemStack stack = event.getItem().m_32055_();
        if (stack.m_41720_() instanceof LockKeyItem && event.getEntity() instanceof ServerPlayer player) {
            refreshKey(player.f_8924_, stack);
        }
    }

    /**
     * Clears the data cache and the lockable sets, so a later server in the same process reloads
     * both.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        LockedBlocksData.clearCache();
        lockableTags = null;
        lockableBlocks = null;
    }
}
