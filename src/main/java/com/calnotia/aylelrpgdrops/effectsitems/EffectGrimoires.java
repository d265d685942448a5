/*
 * Runs two timed spells per player, mark and recall, which are started from an artefact slot and
 * then advanced once per server tick. Each running cast is a record in a static map keyed by
 * player UUID, holding the start dimension, position, time, slot and item. Every tick the cast is
 * checked against death, dimension change, item swap and movement beyond a configured tolerance,
 * and the first failure ends it. A mark that completes saves the player's block position and
 * dimension into a capability. A recall that completes looks for a safe spot near that mark,
 * teleports the player there and sets a cooldown measured on the overworld clock, which is also
 * sent to the client. Death and dimension events only queue a cancel message, and the tick loop
 * acts on it.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.capability.PlayerGrimoireMarkData;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;
import com.calnotia.aylelrpgdrops.handler.PlayerGrimoireMarkDataCapabilityHandler;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncItemCooldown;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.VisuelSoundGrimoire;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class EffectGrimoires
{
    /**
     * Search radius in blocks for the safe landing spot. Every ring up to this radius is tried at
     * five heights, so the search covers at most an 11 by 11 square.
     */
    private static final int RECALL_SAFE_SEARCH_RADIUS = 5;
    /**
     * Holds at most one running mark cast per player. Both start methods refuse while the player's
     * id is in either active map, so a player never runs a mark and a recall at once. These are
     * plain HashMaps shared by the event handlers and the tick loop.
     */
    private static final Map<UUID, MarkCastData> ACTIVE_MARK_CASTS = new HashMap<>();
    private static final Map<UUID, RecallCastData> ACTIVE_RECALL_CASTS = new HashMap<>();
    /**
     * Message keys queued by the death and travel handlers. The tick loop removes and acts on
     * them, so the handlers never remove entries from the active maps while the tick loop may be
     * iterating them.
     */
    private static final Map<UUID, String> PENDING_MARK_CANCELS = new HashMap<>();
    private static final Map<UUID, String> PENDING_RECALL_CANCELS = new HashMap<>();

    /**
     * Message keys sent through Component.m_237115_. MSG_MARK_SAVED also receives the saved
     * coordinates and dimension id as arguments.
     */
    private static final String MSG_MARK_ALREADY_CASTING = "message.aylelrpgdrops.grimoire.mark_already_casting";
    private static final String MSG_RECALL_ALREADY_CASTING = "message.aylelrpgdrops.grimoire.recall_already_casting";
    private static final String MSG_OTHER_ALREADY_CASTING = "message.aylelrpgdrops.grimoire.other_already_casting";
    private static final String MSG_MARK_CAST_START = "message.aylelrpgdrops.grimoire.mark_cast_start";
    private static final String MSG_RECALL_CAST_START = "message.aylelrpgdrops.grimoire.recall_cast_start";
    private static final String MSG_NO_MARK = "message.aylelrpgdrops.grimoire.no_mark";
    private static final String MSG_RECALL_ON_COOLDOWN = "message.aylelrpgdrops.grimoire.recall_on_cooldown";
    private static final String MSG_INTERRUPTED_DIMENSION = "message.aylelrpgdrops.grimoire.interrupted_dimension";
    private static final String MSG_MARK_INTERRUPTED_DEATH = "message.aylelrpgdrops.grimoire.mark_interrupted_death";
    private static final String MSG_MARK_INTERRUPTED_ITEM = "message.aylelrpgdrops.grimoire.mark_interrupted_item";
    private static final String MSG_MARK_INTERRUPTED_MOVE = "message.aylelrpgdrops.grimoire.mark_interrupted_move";
    private static final String MSG_MARK_SAVED = "message.aylelrpgdrops.grimoire.mark_saved";
    private static final String MSG_MARK_FAILED = "message.aylelrpgdrops.grimoire.mark_failed";
    private static final String MSG_RECALL_INTERRUPTED_DEATH = "message.aylelrpgdrops.grimoire.recall_interrupted_death";
    private static final String MSG_RECALL_INTERRUPTED_ITEM = "message.aylelrpgdrops.grimoire.recall_interrupted_item";
    private static final String MSG_RECALL_INTERRUPTED_MOVE = "message.aylelrpgdrops.grimoire.recall_interrupted_move";
    private static final String MSG_RECALL_SUCCESS = "message.aylelrpgdrops.grimoire.recall_success";
    private static final String MSG_RECALL_FAILED = "message.aylelrpgdrops.grimoire.recall_failed";

    /**
     * Used both to read the recall settings from JsonConfigManager and to name the cooldown in the
     * client packet.
     */
    public static final String RECALL_COOLDOWN_KEY = "recall_grimoire";

    // -----------------------------
    // ENTRANCES
    // -----------------------------

    public static void startMarkFromArtefactSlot(ServerPlayer player, int slot)
    {
        // Starts a mark cast unless one of the two casts is already running. The item in the slot
        // is captured now so the tick loop can detect a later swap.
        ItemStack itemStack = EffectArtefactSlots.findEquippedInSlot(player, slot);
        Level level = player.m_9236_();
        UUID playerId = player.m_20148_();

        if (ACTIVE_MARK_CASTS.containsKey(playerId)) {
            player.m_213846_(Component.m_237115_(MSG_MARK_ALREADY_CASTING));
            return;
        }

        if (ACTIVE_RECALL_CASTS.containsKey(playerId)) {
            player.m_213846_(Component.m_237115_(MSG_OTHER_ALREADY_CASTING));
            return;
        }

        // Cast time in seconds becomes ticks at 20 per second. For example, 5 seconds started at
        // game time 1000 gives an end time of 1100.
        int castTime = JsonConfigManager.getGrimoireCastTimeSeconds("mark_grimoire");
        long endTime = level.m_46467_() + castTime * 20L;

        // Stores the exact double position, not the block position, so the movement check measures
        // real distance from where the cast began.
        ACTIVE_MARK_CASTS.put(playerId, new MarkCastData(
                player.m_9236_().m_46472_(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                level.m_46467_(),
                endTime,
                slot,
                getItemRegistryId(itemStack)
        ));

        player.m_213846_(Component.m_237115_(MSG_MARK_CAST_START));
        VisuelSoundGrimoire.playMarkCastStartEffect(player.m_284548_(), player.m_20183_());
    }

    /**
     * Starts a recall only when a mark exists, no cast is running and the cooldown has expired,
     * checked in that order. Each refusal sends its own message and starts nothing.
     */
    public static void startRecallFromArtefactSlot(ServerPlayer player, int slot)
    {
        ItemStack itemStack = EffectArtefactSlots.findEquippedInSlot(player, slot);
        Level level = player.m_9236_();

        if (!hasPlayerMark(player)) {
            player.m_213846_(Component.m_237115_(MSG_NO_MARK));
            return;
        }

        UUID playerId = player.m_20148_();

        if (ACTIVE_RECALL_CASTS.containsKey(playerId)) {
            player.m_213846_(Component.m_237115_(MSG_RECALL_ALREADY_CASTING));
            return;
        }

        if (ACTIVE_MARK_CASTS.containsKey(playerId)) {
            player.m_213846_(Component.m_237115_(MSG_OTHER_ALREADY_CASTING));
            return;
        }

        // While the cooldown is running, the remaining ticks are sent again to the client and put
        // on the item so the player sees the timer, and no cast is created.
        if (isRecallOnCustomCooldown(player)) {
            int remainingTicks = getRemainingRecallCooldownTicks(player);
            applyVisualCooldown(player, getItemRegistryId(itemStack), remainingTicks);
            syncRecallCooldownToClient(player, remainingTicks);
            player.m_213846_(Component.m_237115_(MSG_RECALL_ON_COOLDOWN));
            return;
        }

        // The cooldown is read now and stored in the cast record, so a config change during the
        // cast does not change the cooldown applied when it succeeds.
        int cooldown = JsonConfigManager.getGrimoireCooldownSeconds(RECALL_COOLDOWN_KEY);
        int castTime = JsonConfigManager.getGrimoireCastTimeSeconds(RECALL_COOLDOWN_KEY);
        long endTime = level.m_46467_() + castTime * 20L;

        ACTIVE_RECALL_CASTS.put(playerId, new RecallCastData(
                player.m_9236_().m_46472_(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                level.m_46467_(),
                endTime,
                cooldown,
                slot,
                getItemRegistryId(itemStack)
        ));

        player.m_213846_(Component.m_237115_(MSG_RECALL_CAST_START));
        VisuelSoundGrimoire.playRecallCastStartEffect(player.m_284548_(), player.m_20183_());
    }

    /**
     * Returns true when either running cast was started from the given slot. The mark map is
     * checked first.
     */
    public static boolean isCastingFromArtefactSlot(UUID playerId, int slot)
    {
        MarkCastData mark = ACTIVE_MARK_CASTS.get(playerId);
        if (mark != null && mark.startedArtefactSlot() == slot) {
            return true;
        }

        RecallCastData recall = ACTIVE_RECALL_CASTS.get(playerId);
        return recall != null && recall.startedArtefactSlot() == slot;
    }

    /**
     * Removes the current entry through the iterator, because the callers are inside an entrySet
     * loop and removing through the map would make the loop's next step fail. The artefact slots
     * are then synced to the client. The offline-player branches remove entries without this sync.
     */
    private static void endCast(Iterator<? extends Map.Entry<UUID, ?>> iterator, ServerPlayer player)
    {
        iterator.remove();
        PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
    }

    // -----------------------------
    // MARK
    // -----------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event)
    {
        // The tick event fires in two phases, so only END is handled and each cast advances
        // exactly once per server tick.
        if (event.phase != TickEvent.Phase.END) return;

        MinecraftServer server = event.getServer();
        handleActiveMarkCasts(server);
        handleActiveRecallCasts(server);
    }

    private static void handleActiveMarkCasts(MinecraftServer server)
    {
        if (ACTIVE_MARK_CASTS.isEmpty()) return;

        Iterator<Map.Entry<UUID, MarkCastData>> iterator = ACTIVE_MARK_CASTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, MarkCastData> entry = iterator.next();
            UUID playerId = entry.getKey();
            MarkCastData castData = entry.getValue();

            // Looks up the online player by UUID. When the player is gone the cast is dropped
            // silently, and any queued cancel is removed too so it cannot end a later cast.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);

            if (player == null) {
                iterator.remove();
                PENDING_MARK_CANCELS.remove(playerId);
                continue;
            }

            // A queued cancel comes before every other check and ends the cast with the message
            // that was queued.
            String pendingCancel = PENDING_MARK_CANCELS.remove(playerId);
            if (pendingCancel != null) {
                player.m_213846_(Component.m_237115_(pendingCancel));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // Ticks since the cast began. Tick effects play at 0, 10, 20 and so on, and a negative
            // value (current level time behind the stored start) plays nothing.
            int elapsedTicks = (int) (player.m_9236_().m_46467_() - castData.startGameTime());
            if (elapsedTicks >= 0 && elapsedTicks % 10 == 0) {
                VisuelSoundGrimoire.playMarkCastTickEffect(player.m_284548_(), player.m_20183_(), elapsedTicks);
            }

            // The checks run in a fixed order: death, dimension, item, then movement. The first
            // one that fails ends the cast with its own message and the fail effect.
            if (!player.m_6084_()) {
                player.m_213846_(Component.m_237115_(MSG_MARK_INTERRUPTED_DEATH));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            if (!player.m_9236_().m_46472_().equals(castData.dimension())) {
                player.m_213846_(Component.m_237115_(MSG_INTERRUPTED_DIMENSION));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // Fails if the slot now holds a different item type or is empty. A different stack of
            // the same item passes, because only registry ids are compared.
            if (!isCastItemStillEquipped(player, castData.startedArtefactSlot(), castData.startedItemId())) {
                player.m_213846_(Component.m_237115_(MSG_MARK_INTERRUPTED_ITEM));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // A VIS STOP MVT
            double tolerance = JsonConfigManager.getGrimoireMovementToleranceBlocks("mark_grimoire");
            // Compares squared distances so no square root is needed. With a tolerance of 1.5 the
            // limit is 2.25, so moving 1.2 on X and 1 on Z (1.44 + 1 = 2.44) cancels. The
            // tolerance is read from config every tick.
            double movedDistanceSquared = getDistanceSquared(
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    castData.startX(),
                    castData.startY(),
                    castData.startZ()
            );

            if (movedDistanceSquared > tolerance * tolerance) {
                player.m_213846_(Component.m_237115_(MSG_MARK_INTERRUPTED_MOVE));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // A VIS Cast success
            if (player.m_9236_().m_46467_() >= castData.castEndGameTime()) {
                // Every check passed on or after the end time. The mark is taken from the player's
                // block position now, which may differ slightly from the start position within the
                // tolerance.
                savePlayerMark(player);

                // Reads the mark back from the capability. Both values are null when the
                // capability is missing, because savePlayerMark then returns without saving, and
                // this leads to MSG_MARK_FAILED.
                BlockPos savedPos = getPlayerMarkPos(player);
                String dimId = getPlayerMarkDimensionId(player);

                if (savedPos != null && dimId != null) {
                    player.m_213846_(Component.m_237110_(
                            MSG_MARK_SAVED,
                            savedPos.m_123341_(),
                            savedPos.m_123342_(),
                            savedPos.m_123343_(),
                            dimId
                    ));
                    VisuelSoundGrimoire.playMarkSuccessEffect(player.m_284548_(), player.m_20183_());
                }
                else {
                    player.m_213846_(Component.m_237115_(MSG_MARK_FAILED));
                    VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                }

                // The cast ends whether the save worked or not. Before the end time the entry
                // stays and is checked again next tick.
                endCast(iterator, player);
            }
        }
    }

    // -----------------------------
    // RECALL
    // -----------------------------

    private static void handleActiveRecallCasts(MinecraftServer server)
    {
        if (ACTIVE_RECALL_CASTS.isEmpty()) return;

        Iterator<Map.Entry<UUID, RecallCastData>> iterator = ACTIVE_RECALL_CASTS.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, RecallCastData> entry = iterator.next();
            UUID playerId = entry.getKey();
            RecallCastData castData = entry.getValue();

            // Same offline handling as the mark loop, including dropping any queued recall cancel.
            ServerPlayer player = server.m_6846_().m_11259_(playerId);

            if (player == null) {
                iterator.remove();
                PENDING_RECALL_CANCELS.remove(playerId);
                continue;
            }

            String pendingCancel = PENDING_RECALL_CANCELS.remove(playerId);
            if (pendingCancel != null) {
                player.m_213846_(Component.m_237115_(pendingCancel));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // Tick effects play every 10 ticks, the same as for the mark cast.
            int elapsedTicks = (int) (player.m_9236_().m_46467_() - castData.startGameTime());
            if (elapsedTicks >= 0 && elapsedTicks % 10 == 0) {
                VisuelSoundGrimoire.playRecallCastTickEffect(player.m_284548_(), player.m_20183_(), elapsedTicks);
            }

            if (!player.m_6084_()) {
                player.m_213846_(Component.m_237115_(MSG_RECALL_INTERRUPTED_DEATH));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // This is the only check that catches a dimension change during a recall, because
            // onTravelDimension queues cancels only for mark casts.
            if (!player.m_9236_().m_46472_().equals(castData.dimension())) {
                player.m_213846_(Component.m_237115_(MSG_INTERRUPTED_DIMENSION));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            if (!isCastItemStillEquipped(player, castData.startedArtefactSlot(), castData.startedItemId())) {
                player.m_213846_(Component.m_237115_(MSG_RECALL_INTERRUPTED_ITEM));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // A VIS STOP MVT
            double tolerance = JsonConfigManager.getGrimoireMovementToleranceBlocks(RECALL_COOLDOWN_KEY);
            double movedDistanceSquared = getDistanceSquared(
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    castData.startX(),
                    castData.startY(),
                    castData.startZ()
            );

            if (movedDistanceSquared > tolerance * tolerance) {
                player.m_213846_(Component.m_237115_(MSG_RECALL_INTERRUPTED_MOVE));
                VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                endCast(iterator, player);
                continue;
            }

            // A VIS : Cast success
            if (player.m_9236_().m_46467_() >= castData.castEndGameTime()) {
                // Returns false without moving the player when the mark, its dimension, the level
                // or a safe spot is missing.
                boolean teleported = teleportPlayerToMark(player);

                if (teleported) {
                    // The cooldown is set only when the teleport worked, so a failed recall can be
                    // tried again at once. The remaining ticks are read back from the capability,
                    // so they are 0 when nothing was stored, and then the visual and the sync are
                    // both skipped.
                    setRecallCustomCooldown(player, castData.cooldownSeconds());
                    applyVisualCooldown(player, castData.startedItemId(), getRemainingRecallCooldownTicks(player));
                    syncRecallCooldownToClient(player, getRemainingRecallCooldownTicks(player));
                    player.m_213846_(Component.m_237115_(MSG_RECALL_SUCCESS));
                    // The position is read after the teleport, so the success effect plays at the
                    // destination.
                    VisuelSoundGrimoire.playRecallSuccessEffect(player.m_284548_(), player.m_20183_());
                }
                else {
                    player.m_213846_(Component.m_237115_(MSG_RECALL_FAILED));
                    VisuelSoundGrimoire.playCastFailEffect(player.m_284548_(), player.m_20183_());
                }

                endCast(iterator, player);
            }
        }
    }

    // -----------------------------
    // ANNULATION 
    // -----------------------------

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event)
    {
        // Only queues the cancel, and both cast types are checked. The tick loop sends the message
        // and ends the cast on its next pass.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.m_20148_();

        if (ACTIVE_MARK_CASTS.containsKey(playerId)) {
            PENDING_MARK_CANCELS.put(playerId, MSG_MARK_INTERRUPTED_DEATH);
        }
        if (ACTIVE_RECALL_CASTS.containsKey(playerId)) {
            PENDING_RECALL_CANCELS.put(playerId, MSG_RECALL_INTERRUPTED_DEATH);
        }
    }

    @SubscribeEvent
    public static void onTravelDimension(EntityTravelToDimensionEvent event)
    {
        // Queues a cancel only for a mark cast. A recall cast caught mid-travel is ended by the
        // tick loop's own dimension check.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID playerId = player.m_20148_();

        if (ACTIVE_MARK_CASTS.containsKey(playerId)) {
            PENDING_MARK_CANCELS.put(playerId, MSG_INTERRUPTED_DIMENSION);
        }
    }

    // -----------------------------
    // SAVE MArque 
    // -----------------------------

    public static void savePlayerMark(ServerPlayer player)
    {
        // Overwrites any earlier mark with the dimension id string and integer block coordinates.
        // Does nothing when the player has no capability.
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null) return;

        BlockPos pos = player.m_20183_();
        
        //Convertie la Position en BlockPos
        data.setMark(
                player.m_9236_().m_46472_().m_135782_().toString(),
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_()
        );
    }

    /**
     * False both when the capability is missing and when no mark is stored.
     */
    public static boolean hasPlayerMark(ServerPlayer player)
    {
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        return data != null && data.hasMark();
    }

    public static void clearPlayerMark(ServerPlayer player)
    {
        // Does nothing when the capability is missing.
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null) return;

        data.clearMark();
    }

    /**
     * Rebuilds the position from the stored integers. Null means no mark, and every caller treats
     * it as failure.
     */
    public static BlockPos getPlayerMarkPos(ServerPlayer player)
    {
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null || !data.hasMark()) return null;

        return new BlockPos(data.getMarkX(), data.getMarkY(), data.getMarkZ());
    }

    public static String getPlayerMarkDimensionId(ServerPlayer player)
    {
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null || !data.hasMark()) return null;

        return data.getDimensionId();
    }

    /**
     * Turns the stored id string back into a dimension key. A blank id, or one the parser rejects
     * with null, gives null.
     */
    public static ResourceKey<Level> getPlayerMarkDimensionKey(ServerPlayer player)
    {
        String dimId = getPlayerMarkDimensionId(player);
        if (dimId == null || dimId.isBlank()) return null;

        ResourceLocation dimensionRl = ResourceLocation.m_135820_(dimId);
        if (dimensionRl == null) return null;

        return ResourceKey.m_135785_(Registries.f_256858_, dimensionRl);
    }

    // -----------------------------
    // TP + SPOT SAFE
    // -----------------------------

    private static boolean teleportPlayerToMark(ServerPlayer player)
    {
        // Every missing piece returns false before the player is touched.
        ResourceKey<Level> targetDimension = getPlayerMarkDimensionKey(player);
        BlockPos targetPos = getPlayerMarkPos(player);

        if (targetDimension == null || targetPos == null) return false;

        MinecraftServer server = player.m_20194_();
        if (server == null) return false;

        // Null when the server has no level for the saved dimension key.
        ServerLevel targetLevel = server.m_129880_(targetDimension);
        if (targetLevel == null) return false;

        BlockPos safePos = findNearestSafeTeleportPosition(
                targetLevel,
                targetPos,
                RECALL_SAFE_SEARCH_RADIUS
        );

        if (safePos == null) return false;

        // Puts the player at the horizontal center of the block, with the feet at its bottom.
        double x = safePos.m_123341_() + 0.5;
        double y = safePos.m_123342_();
        double z = safePos.m_123343_() + 0.5;

        // Moves the player to the target level and keeps the player's current rotation.
        player.m_8999_(
                targetLevel,
                x,
                y,
                z,
                player.m_146908_(),
                player.m_146909_()
        );

        return true;
    }

    private static BlockPos findNearestSafeTeleportPosition(
            ServerLevel level,
            BlockPos center,
            int maxRadius
    )
    {
        // Heights tried at each ring: the mark's own level, then 1 and 2 above, then 1 and 2
        // below.
        int[] yOffsets = new int[]{0, 1, 2, -1, -2};

        // Rings grow outward, and the first ring with any safe spot wins. So ring 1 at Y offset 2
        // (score 1 + 4 = 5) is returned before ring 2 at Y offset 0 (score 4) is ever looked at.
        for (int radius = 0; radius <= maxRadius; radius++) {
            BlockPos bestCandidate = null;
            double bestDistance = Double.MAX_VALUE;

            for (int yOffset : yOffsets) {
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        // Keeps only the cells on the ring's edge, where the larger of |dx| and
                        // |dz| equals the radius. At radius 2, (2, -1) is tested and (1, 1) is
                        // skipped because ring 1 already covered it.
                        if (radius > 0
                                && Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                            continue;
                        }

                        BlockPos candidate = center.m_7918_(dx, yOffset, dz);

                        if (!isSafeTeleportPosition(level, candidate)) {
                            continue;
                        }

                        // Squared distance picks the best spot within the ring. Because the test
                        // is strictly less, ties keep the first one found, in Y-offset order and
                        // then by ascending dx and dz.
                        double distance = dx * dx + yOffset * yOffset + dz * dz;
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            bestCandidate = candidate;
                        }
                    }
                }
            }

            if (bestCandidate != null) {
                return bestCandidate;
            }
        }

        // No safe spot within the radius, so the recall fails and no cooldown is set.
        return null;
    }

    /**
     * A spot is accepted only when the feet block and the head block above it pass the empty-shape
     * check, and the block below passes the solid check on its upward face.
     */
    private static boolean isSafeTeleportPosition(ServerLevel level, BlockPos feetPos)
    {
        BlockPos headPos = feetPos.m_7494_();
        BlockPos groundPos = feetPos.m_7495_();
        BlockState feetState = level.m_8055_(feetPos);
        BlockState headState = level.m_8055_(headPos);
        BlockState groundState = level.m_8055_(groundPos);
        boolean hasFeetSpace = feetState.m_60812_(level, feetPos).m_83281_();
        boolean hasHeadSpace = headState.m_60812_(level, headPos).m_83281_();
        boolean hasSolidGround = groundState.m_60783_(level, groundPos, Direction.UP);

        return hasFeetSpace && hasHeadSpace && hasSolidGround;
    }

    private static boolean isCastItemStillEquipped(
            ServerPlayer player,
            int slot,
            String expectedRegistryId
    )
    {
        // The item id comes from the slot as it is now and is compared with the id captured when
        // the cast began.
        ItemStack currentStack = EffectArtefactSlots.findEquippedInSlot(player, slot);
        return expectedRegistryId.equals(getItemRegistryId(currentStack));
    }

    private static void syncRecallCooldownToClient(ServerPlayer player, int durationTicks)
    {
        // Sends nothing when no time remains, so a login without a cooldown sends no packet.
        if (durationTicks <= 0) return;

        // Ticks are converted to milliseconds at 50 ms per tick. For example, 100 ticks are sent
        // as 5000.
        NetworkHandler.INSTANCE.send(
                PacketDistributor.PLAYER.with(() -> player),
                new PacketServerToClientSyncItemCooldown(RECALL_COOLDOWN_KEY, durationTicks * 50L)
        );
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Tells the client the remaining recall cooldown after login, since the cooldown lives
        // only in the server-side capability.
        syncRecallCooldownToClient(player, getRemainingRecallCooldownTicks(player));
    }

    private static String getItemRegistryId(ItemStack stack)
    {
        // Returns an empty string when the item has no registry key.
        ResourceLocation registryName = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return registryName != null ? registryName.toString() : "";
    }

    // -----------------------------
    // COOLDOWN APPLIQUE 
    // -----------------------------

    private static void setRecallCustomCooldown(ServerPlayer player, int cooldownSeconds)
    {
        // A cooldown of zero or less leaves the previous end tick unchanged.
        MinecraftServer server = player.m_20194_();
        if (server == null || cooldownSeconds <= 0) return;
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null) return;

        // The end tick is measured on the overworld clock, so one clock applies in every
        // dimension. For example, 30 seconds at tick 5000 gives an end tick of 5600.
        long currentTick = getCurrentServerTick(server);
        data.setRecallCooldownEndTick(currentTick + cooldownSeconds * 20L);
    }

    private static boolean isRecallOnCustomCooldown(ServerPlayer player)
    {
        return getRemainingRecallCooldownTicks(player) > 0;
    }

    
    /**
     * End tick minus current tick, floored at 0. With an end tick of 5600 at tick 5450, 150 ticks
     * remain.
     */
    private static int getRemainingRecallCooldownTicks(ServerPlayer player)
    {
        MinecraftServer server = player.m_20194_();
        if (server == null) return 0;
        PlayerGrimoireMarkData data = PlayerGrimoireMarkDataCapabilityHandler.get(player);
        if (data == null) return 0;

        long currentTick = getCurrentServerTick(server);
        long remaining = data.getRecallCooldownEndTick() - currentTick;

        return (int) Math.max(remaining, 0L);
    }

    private static long getCurrentServerTick(MinecraftServer server)
    {
        // Falls back to 0 when the server has no overworld level.
        ServerLevel overworld = server.m_129783_();
        return overworld != null ? overworld.m_46467_() : 0L;
    }

    private static void applyVisualCooldown(ServerPlayer player, String itemRegistryId, int durationTicks)
    {
        if (durationTicks <= 0) return;

        // Skips the visual when the stored id does not parse or names no registered item.
        ResourceLocation registryName = ResourceLocation.m_135820_(itemRegistryId);
        if (registryName == null) return;

        Item item = ForgeRegistries.ITEMS.getValue(registryName);
        if (item == null) return;

        player.m_36335_().m_41524_(item, durationTicks);
    }

    /**
     * Squared straight-line distance between two points. Callers compare it with a squared
     * tolerance.
     */
    private static double getDistanceSquared(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        double dx = x1 - x2;
        double dy = y1 - y2;
        double dz = z1 - z2;

        return dx * dx + dy * dy + dz * dz;
    }
    /**
     * Snapshot taken when a mark cast begins. Each tick compares the player's current state with
     * these values.
     */
    private record MarkCastData(
            ResourceKey<Level> dimension,
            double startX,
            double startY,
            double startZ,
            long startGameTime,
            long castEndGameTime,
            int startedArtefactSlot,
            String startedItemId
    )
    {
    }

    /**
     * Like MarkCastData, plus the cooldown in seconds that was read when the recall began.
     */
    private record RecallCastData(
            ResourceKey<Level> dimension,
            double startX,
            double startY,
            double startZ,
            long startGameTime,
            long castEndGameTime,
            int cooldownSeconds,
            int startedArtefactSlot,
            String startedItemId
    )
    {
    }
}
