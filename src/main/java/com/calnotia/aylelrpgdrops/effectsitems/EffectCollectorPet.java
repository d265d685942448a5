/*
 * Manages each player's single collector pet on the server: equipping and unequipping a pet card,
 * spawning the matching entity, and keeping it alive, near its owner and in the right dimension.
 * LIVE_COLLECTORS is the shared state, mapping an owner's UUID to the live entity and its per-pet
 * runtime data. Player tick, login, death, respawn and dimension events summon, teleport or
 * despawn pets through that map. Join and living-tick handlers discard any collector entity that
 * is not the instance registered there. Rarity lookup, sort filtering and collected-item XP
 * helpers serve the movement code and the ranking registry.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.entity.CollectorPetData;
import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.CollectorPetBehavior;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class EffectCollectorPet {
    /**
     * Keyed by owner UUID, so each player has at most one live pet, and put() on summon replaces
     * any earlier entry. Entries exist only in memory and are cleared on server stop, so after a
     * restart every pet must be summoned again from the equipped card.
     */
    private static final Map<UUID, ActiveCollectorPetData> LIVE_COLLECTORS = new ConcurrentHashMap<>();

    static final int BLACKLIST_DURATION_TICKS = 200;
    static final int ITEM_SEARCH_COOLDOWN_TICKS = 5;
    /**
     * Compared against squared distances to avoid a square root: 100 blocks gives 10000.0. Beyond
     * this, or in another dimension, the pet is discarded and summoned again.
     */
    private static final double RESUMMON_DISTANCE_SQR = 100.0 * 100.0;
    /**
     * 48 blocks squared is 2304.0. This is checked every tick, so a pet in the same dimension is
     * normally teleported long before the 100-block resummon limit applies.
     */
    private static final double TELEPORT_DISTANCE_SQR = 48.0 * 48.0;

    /**
     * Runtime state for one live pet, created fresh on every summon and never saved. Teleporting
     * and resummoning therefore clear target locks, the blacklist and the cooldowns.
     */
    static class ActiveCollectorPetData {
        final UUID playerUuid;
        final UUID petUuid;
        Entity petEntity;
        int navigationRecalcCooldown;

        UUID currentTargetItemUuid;

        ActiveCollectorPetData(UUID playerUuid, UUID petUuid, Entity petEntity) {
            this.playerUuid = playerUuid;
            this.petUuid = petUuid;
            this.petEntity = petEntity;
            this.navigationRecalcCooldown = 0;
            this.currentTargetItemUuid = null;
            this.targetLockTicks = 0;
            this.stuckTargetItemUuid = null;
            // MAX_VALUE means no distance has been measured yet, so the first real measurement
            // always counts as progress.
            this.lastDistanceToTarget = Double.MAX_VALUE;
            this.noProgressTicks = 0;
            this.itemSearchCooldown = 0;
        }

        int targetLockTicks;

        UUID stuckTargetItemUuid;
        double lastDistanceToTarget;
        int noProgressTicks;

        /**
         * Item entity UUIDs the pet should skip. tickStuckTargetAndShouldReset adds an entry with
         * BLACKLIST_DURATION_TICKS as its value.
         */
        final Map<UUID, Integer> blacklistedItems = new HashMap<>();

        int itemSearchCooldown;

        int hybridIdleTicks;

        int hybridPerchTicks;

        int hybridModeLockTicks;

        int hybridPendingPerch;
    }

    /**
     * The slot must hold a collector pet item. Only one card is taken from the stack, so a slot of
     * 3 cards keeps 2, while a slot of 1 is cleared. Any card already equipped goes back to the
     * inventory first. If it does not fit, the slot is restored from the backup and nothing else
     * changes.
     */
    public static void equipFromInventorySlot(ServerPlayer sp, int slot) {
        if (sp == null) {
            return;
        }
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null) {
            return;
        }
        if (slot < 0 || slot >= sp.getInventory().items.size()) {
            return;
        }
        ItemStack candidate = sp.getInventory().items.get(slot);
        if (candidate.isEmpty() || !(candidate.getItem() instanceof AbstractCollectorPetItem)) {
            return;
        }
        // The copy is taken before split(1) shrinks the stack, so the restore below puts back the
        // full original count.
        ItemStack backup = candidate.copy();
        ItemStack newCard = candidate.split(1);

        if (candidate.isEmpty()) {
            sp.getInventory().items.set(slot, ItemStack.EMPTY);
        }

        if (equipment.hasEquippedCard()) {

            ItemStack old = equipment.copyEquippedCard();
            // Only the returned copy is marked inactive. The equipment still holds the old card
            // until setEquippedCard replaces it.
            setPetActive(old, false);

            if (!sp.getInventory().add(old)) {
                sp.getInventory().items.set(slot, backup);
                sendRed(sp, "message.aylelrpgdrops.collector_pet.inventory_full");
                return;
            }
        }
        // The old pet must be despawned before the new one is summoned. Otherwise the new map
        // entry would overwrite the old one and leave its entity behind.
        despawnAndForget(sp.getUUID());
        initializePetData(newCard);
        setPetActive(newCard, true);
        if (newCard.getItem() instanceof AbstractCollectorPetItem collectorItem) {
            collectorItem.setLastMaster(newCard, sp);
        }

        // The backfill result gives the number of levels gained. A positive value triggers the
        // level-up message once the card is equipped and synced.
        int levelsGained = newCard.getItem() instanceof AbstractCollectorPetItem petItem
                ? petItem.applyCollectedCountBackfill(newCard) : -1;
        equipment.setEquippedCard(newCard);
        recordInRegistry(sp, newCard);
        CollectorPetEquipmentCapabilityHandler.syncToClient(sp);

        if (levelsGained > 0) {
            announceLevel(sp, newCard);
        }
        summonForPlayer(sp, newCard);
    }

    /**
     * If the inventory has no room for the card, the pet stays equipped and alive and only a red
     * warning is shown. The equipped slot is cleared only after the card has been added.
     */
    public static void unequip(ServerPlayer sp) {
        if (sp == null) {
            return;
        }
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null || !equipment.hasEquippedCard()) {
            return;
        }
        ItemStack copy = equipment.copyEquippedCard();
        setPetActive(copy, false);

        if (!sp.getInventory().add(copy)) {
            sendRed(sp, "message.aylelrpgdrops.collector_pet.inventory_full");
            return;
        }
        // Record the card's final state in the ranking registry before the pet is removed.
        recordInRegistry(sp, copy);
        despawnAndForget(sp.getUUID());
        equipment.setEquippedCard(ItemStack.EMPTY);
        CollectorPetEquipmentCapabilityHandler.syncToClient(sp);
    }

    /**
     * Builds the entity from the card, places it near the owner, and stamps it with pet UUID,
     * owner, type, speed and name. Returns false if there is no server level, the card is not a
     * collector item, entity creation fails, or the level rejects the entity.
     */
    private static boolean summonForPlayer(ServerPlayer sp, ItemStack stack) {
        if (!(sp.level() instanceof ServerLevel level)) {
            return false;
        }
        if (stack.isEmpty() || !(stack.getItem() instanceof AbstractCollectorPetItem item)) {
            return false;
        }

        Entity entity = item.createCollectorEntity(level);
        if (entity == null) {
            return false;
        }

        // Flying and hybrid pets spawn at head height with gravity off. Ground pets use a
        // floor-level spot.
        boolean isFlyingOrHybrid =
                item.getMovementKind() == AbstractCollectorPetItem.MovementKind.FLYING ||
                        item.getMovementKind() == AbstractCollectorPetItem.MovementKind.HYBRID;

        Vec3 spawnPos = isFlyingOrHybrid
                ? findSafeFlyingSpawnNearPlayer(level, sp)
                : findSafeSpawnNearPlayer(level, sp);

        entity.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, sp.getYRot(), 0.0f);

        applyCommonCollectorData(entity, sp, stack, item.getPetType(stack));

        if (isFlyingOrHybrid) {
            entity.setNoGravity(true);
        }
        if (entity instanceof CollectorPetData.Hybrid hybrid) {
            hybrid.setAirborne(true);
        }

        ActiveCollectorPetData data = new ActiveCollectorPetData(
                sp.getUUID(), getPetUUID(stack), entity);
        // Registering before addFreshEntity matters. onEntityJoinLevel cancels any collector whose
        // owner entry does not point to this exact entity, so adding it first would get the pet
        // refused.
        LIVE_COLLECTORS.put(sp.getUUID(), data);

        if (!level.addFreshEntity(entity)) {
            // The two-argument remove only drops the entry if it still maps to this data, leaving
            // any newer entry for the same player alone.
            LIVE_COLLECTORS.remove(sp.getUUID(), data);
            return false;
        }
        return true;
    }

    /**
     * Removes the map entry before discarding the entity. From then on the entity fails
     * isLegitimate and would be removed by the ghost check even if discard left it around.
     */
    private static void despawnAndForget(UUID playerUuid) {
        ActiveCollectorPetData data = LIVE_COLLECTORS.remove(playerUuid);
        if (data == null) return;
        Entity entity = data.petEntity;
        if (entity == null) return;
        entity.discard();
    }

    /**
     * Does nothing for entities that do not implement CollectorPetData. Invulnerability and the
     * always-visible name are set on every summon, because the entity is always newly created.
     */
    private static void applyCommonCollectorData(Entity entity, ServerPlayer owner,
                                                 ItemStack stack, String petTypeId) {
        if (!(entity instanceof CollectorPetData data)) return;
        data.setCollectorPetUuid(getPetUUID(stack));
        data.setCollectorOwnerUuid(owner.getUUID());
        data.setCollectorPetType(petTypeId);
        data.setCollectorMoveSpeed(getMoveSpeed(stack));
        entity.setInvulnerable(true);
        entity.setCustomName(Component.literal(getPetName(stack)));

        entity.setCustomNameVisible(true);
    }

    /**
     * Scans a 5x5 area at the player's foot level, starting at the (-2,-2) corner and going row by
     * row. It returns the first column whose block and the block above are both empty, centred on
     * the block. If none is found, it falls back to the player's exact position.
     */
    private static Vec3 findSafeSpawnNearPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos base = player.blockPosition();
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = base.offset(dx, 0, dz);
                if (level.isEmptyBlock(p) && level.isEmptyBlock(p.above())) {
                    return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
                }
            }
        return player.position();
    }

    /**
     * Same 5x5 scan, but 1.6 blocks above the player's position. The chosen spot is lifted 0.2
     * above the block floor. If no column is free, it returns the raised base point itself.
     */
    private static Vec3 findSafeFlyingSpawnNearPlayer(ServerLevel level, ServerPlayer player) {
        Vec3 base = player.position().add(0, 1.6, 0);
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos p = BlockPos.containing(base.x + dx, base.y, base.z + dz);
                if (level.isEmptyBlock(p) && level.isEmptyBlock(p.above())) {
                    return new Vec3(p.getX() + 0.5, p.getY() + 0.2, p.getZ() + 0.5);
                }
            }
        return base;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent e) {
        // Runs once per tick at END on the server only. The client copy of the player is skipped
        // by the ServerPlayer check.
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        if (!(e.player instanceof ServerPlayer sp)) {
            return;
        }
        if (!sp.isAlive()) {
            return;
        }

        // The spawn, despawn and resummon check runs every 10th tick. The teleport and movement
        // code below runs every tick.
        if (sp.tickCount % RESUMMON_CHECK_INTERVAL_TICKS == 0) {
            ensureCollectorNearOwner(sp);
        }

        ActiveCollectorPetData data = LIVE_COLLECTORS.get(sp.getUUID());
        if (data == null) {
            return;
        }
        Entity pet = data.petEntity;
        if (pet == null || pet.isRemoved() || !pet.isAlive()) {
            return;
        }
        // Movement is skipped when owner and pet are in different levels. The periodic
        // ensureCollectorNearOwner check handles that case by resummoning.
        if (pet.level() != sp.level()) {
            return;
        }

        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null) {
            return;
        }
        ItemStack stack = equipment.getEquippedCard();
        if (stack.isEmpty()) {
            return;
        }

        if (pet.distanceToSqr(sp) > TELEPORT_DISTANCE_SQR) {
            teleportPetNearOwner(sp, pet, stack);

            // After a teleport the old navigation and target lock no longer apply, so both are
            // reset before the movement update.
            data.navigationRecalcCooldown = 0;
            resetTargetLock(data);
        }
        update(sp, pet, stack, data);
    }

    /**
     * Brings the map in line with the equipped card. No card means any live pet is despawned. A
     * card with no entry means the pet is summoned. A dead, removed, other-dimension or
     * too-distant pet is replaced by a new one.
     */
    private static void ensureCollectorNearOwner(ServerPlayer sp) {
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null) {
            return;
        }
        ItemStack equipped = equipment.getEquippedCard();
        ActiveCollectorPetData data = LIVE_COLLECTORS.get(sp.getUUID());

        if (equipped.isEmpty()) {
            if (data != null) {
                despawnAndForget(sp.getUUID());
            }
            return;
        }

        if (data == null) {

            summonForPlayer(sp, equipped);
            return;
        }
        Entity pet = data.petEntity;
        boolean dead = pet == null || pet.isRemoved() || !pet.isAlive();
        // Short-circuit evaluation means distanceToSqr is only called on a live pet in the owner's
        // level, never on a null pet.
        boolean sameDim = !dead && pet.level() == sp.level();
        boolean tooFar  = !sameDim || pet.distanceToSqr(sp) > RESUMMON_DISTANCE_SQR;
        if (!dead && !tooFar) {
            return;
        }
        despawnAndForget(sp.getUUID());
        summonForPlayer(sp, equipped);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {

        if (!(event.getEntity() instanceof CollectorPetData)) {
            return;
        }
        // Set on both client and server so collector pets never block block placement.
        event.getEntity().blocksBuilding = false;

        if (event.getLevel().isClientSide()) {
            return;
        }

        // On the server, only the entity registered in LIVE_COLLECTORS is allowed to join. Any
        // other copy, such as one read back from saved world data, is refused.
        if (!isLegitimate(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Legitimate means the entity is a CollectorPetData with a non-null owner, and that owner's
     * map entry holds this very instance. Comparison is by reference, not by pet UUID.
     */
    private static boolean isLegitimate(Entity entity) {
        if (!(entity instanceof CollectorPetData data)) {
            return false;
        }

        UUID owner = data.getCollectorOwnerUuid();
        if (owner == null) {
            return false;
        }
        ActiveCollectorPetData slot = LIVE_COLLECTORS.get(owner);

        return slot != null && slot.petEntity == entity;
    }

    /**
     * With the mask 31, the check below passes when tickCount is a multiple of 32. Each living
     * entity is therefore examined about once every 32 ticks, and the cheap mask test runs before
     * the instanceof check.
     */
    private static final int GHOST_CHECK_MASK = 31;

    @SubscribeEvent
    public static void onLivingTick(net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent event) {
        Entity entity = event.getEntity();

        if ((entity.tickCount & GHOST_CHECK_MASK) != 0) {
            return;
        }
        if (!(entity instanceof CollectorPetData)) {
            return;
        }

        if (entity.level().isClientSide()) {
            return;
        }
        if (isLegitimate(entity)) {
            return;
        }
        entity.discard();
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        LIVE_COLLECTORS.clear();
    }

    private static void update(ServerPlayer owner, Entity pet, ItemStack stack, ActiveCollectorPetData data) {
        if (!(stack.getItem() instanceof AbstractCollectorPetItem item)) return;

        var kind = item.getMovementKind();
        EffectCollectorPetMovement.update(owner, pet, stack, data, kind);
    }

    static void resetTargetLock(ActiveCollectorPetData data) {
        data.currentTargetItemUuid = null;
        data.targetLockTicks = 0;
    }

    /**
     * Returns true once the pet has made no progress toward the same target for
     * STUCK_TARGET_TIMEOUT_TICKS calls, after blacklisting that target and clearing the lock. A
     * new target UUID restarts the measurement and never counts as stuck.
     */
    static boolean tickStuckTargetAndShouldReset(ActiveCollectorPetData data,
                                                 UUID targetUuid,
                                                 Entity pet,
                                                 Entity target) {
        if (data == null || targetUuid == null || target == null) return false;
        if (!targetUuid.equals(data.stuckTargetItemUuid)) {
            data.stuckTargetItemUuid = targetUuid;
            data.lastDistanceToTarget = pet.distanceToSqr(target);
            data.noProgressTicks = 0;
            return false;
        }

        double currentDistance = pet.distanceToSqr(target);
        // Progress means the squared distance fell by more than 0.1. For example, going from 25.0
        // to 24.95 is not below 24.9, so it counts as a tick without progress.
        if (currentDistance < data.lastDistanceToTarget - 0.1) {
            data.lastDistanceToTarget = currentDistance;
            data.noProgressTicks = 0;
            return false;
        }
        data.noProgressTicks++;
        if (data.noProgressTicks >= com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet.STUCK_TARGET_TIMEOUT_TICKS) {
            data.blacklistedItems.put(targetUuid, com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet.BLACKLIST_DURATION_TICKS);
            data.stuckTargetItemUuid = null;
            resetTargetLock(data);
            return true;
        }
        return false;
    }

    /**
     * Uses the same spot search as summoning, chosen by movement kind. Hybrid pets lose their
     * perch spot and are marked airborne so they do not stay anchored to a perch near the old
     * position.
     */
    private static void teleportPetNearOwner(ServerPlayer owner, Entity pet, ItemStack stack) {
        if (!(owner.level() instanceof ServerLevel level)) {
            return;
        }

        boolean isFlyingOrHybrid = stack.getItem() instanceof AbstractCollectorPetItem item &&
                (item.getMovementKind() == AbstractCollectorPetItem.MovementKind.FLYING ||
                        item.getMovementKind() == AbstractCollectorPetItem.MovementKind.HYBRID);

        Vec3 destination = isFlyingOrHybrid
                ? findSafeFlyingSpawnNearPlayer(level, owner)
                : findSafeSpawnNearPlayer(level, owner);

        if (pet instanceof CollectorPetData.Hybrid hybrid) {
            hybrid.setPerchSpot(CollectorPetData.Hybrid.PERCH_NONE);
            hybrid.setAirborne(true);
        }

        pet.teleportTo(destination.x, destination.y, destination.z);
    }

    private static final int STUCK_TARGET_TIMEOUT_TICKS = 60;

    private static final int RESUMMON_CHECK_INTERVAL_TICKS = 10;

    /**
     * On login the stats sync packet is sent to this player only. The equipped card is then
     * backfilled before summoning, so the entity is named and configured from the updated card.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) {
            return;
        }

        com.calnotia.aylelrpgdrops.network.NetworkHandler.INSTANCE
                .send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> sp),
                        new com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncCollectorPetStats());
        backfillEquippedCard(sp);
        resummonFromEquipment(sp);
    }

    /**
     * Sets the last master if the card has none, then records the card in the ranking registry. A
     * negative backfill result ends the method after that first record. Otherwise the card is
     * recorded again with the backfilled values, marked dirty and synced, and a level message is
     * sent only when levels were actually granted.
     */
    private static void backfillEquippedCard(ServerPlayer sp) {
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null || !equipment.hasEquippedCard()) {
            return;
        }
        ItemStack stack = equipment.getEquippedCard();
        if (!(stack.getItem() instanceof AbstractCollectorPetItem item)) {
            return;
        }

        if (item.getLastMasterUuid(stack) == null) {
            item.setLastMaster(stack, sp);
            equipment.markDirty();
        }
        recordInRegistry(sp, stack);

        int levelsGranted = item.applyCollectedCountBackfill(stack);
        if (levelsGranted < 0) {

            return;
        }

        recordInRegistry(sp, stack);
        equipment.markDirty();
        CollectorPetEquipmentCapabilityHandler.syncToClient(sp);
        if (levelsGranted > 0) {
            announceLevel(sp, stack);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            despawnAndForget(sp.getUUID());
        }
    }

    /**
     * LivingDeathEvent fires for every living entity, but only a dying server player loses their
     * pet here. The pet comes back through onRespawn.
     */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            despawnAndForget(sp.getUUID());
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            resummonFromEquipment(sp);
        }
    }

    /**
     * The old pet is despawned first, so the new one is created in the player's new level instead
     * of following across dimensions.
     */
    @SubscribeEvent
    public static void onDim(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            despawnAndForget(sp.getUUID());
            resummonFromEquipment(sp);
        }
    }

    /**
     * Does not despawn an existing pet. Callers that might still have one call despawnAndForget
     * first.
     */
    private static void resummonFromEquipment(ServerPlayer sp) {
        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(sp);
        if (equipment == null || !equipment.hasEquippedCard()) {
            return;
        }
        summonForPlayer(sp, equipment.getEquippedCard());
    }

    /**
     * Holding a rename item in either hand lets the interaction continue uncanceled. Any other
     * right-click on a collector is canceled on both sides with SUCCESS, so no default entity
     * interaction runs. Only the server's main-hand event opens the menu, because the event fires
     * once per hand.
     */
    @SubscribeEvent
    public static void onCollectorRightClicked(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof CollectorPetData data)) {
            return;
        }

        net.minecraft.world.entity.player.Player player = event.getEntity();
        if (player.isSpectator()) {
            return;
        }

        if (player.getMainHandItem().getItem() instanceof com.calnotia.aylelrpgdrops.items.PetRenameItem
                || player.getOffhandItem().getItem() instanceof com.calnotia.aylelrpgdrops.items.PetRenameItem) {
            return;
        }

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().isClientSide() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(player instanceof ServerPlayer sp)) {
            return;
        }

        java.util.UUID ownerUuid = data.getCollectorOwnerUuid();
        if (!sp.getUUID().equals(ownerUuid)) {
            // The owner's name is shown only if they are online. An offline or missing owner
            // appears as "?".
            net.minecraft.server.level.ServerPlayer owner = ownerUuid == null ? null
                    : sp.server.getPlayerList().getPlayer(ownerUuid);
            String ownerName = owner != null ? owner.getGameProfile().getName() : "?";
            sp.displayClientMessage(
                    Component.translatable("message.aylelrpgdrops.collector_pet.belongs_to", ownerName)
                            .withStyle(net.minecraft.ChatFormatting.RED),
                    true);
            return;
        }

        com.calnotia.aylelrpgdrops.gui.CollectorPetMenu.openFor(sp);
    }

    /**
     * Returns 0, meaning no filter, until the card reaches the configured unlock tier. From that
     * tier on it returns the filter stored on the card.
     */
    static int getActiveSortFilter(ItemStack stack) {
        if (stack.getItem() instanceof AbstractCollectorPetItem item) {

            if (item.getTier(stack) < com.calnotia.aylelrpgdrops.utility.JsonConfigManager.getCollectorSortFilterUnlockTier()) {
                return 0;
            }
            return item.getSortFilter(stack);
        }
        return 0;
    }

    /**
     * Ranks rarities by their declaration order in TooltipStyle.Rarity. passesSortFilter compares
     * these ordinals with the card's filter value.
     */
    private static final Map<String, Integer> RARITY_RANK =
            Arrays.stream(TooltipStyle.Rarity.values()).collect(Collectors.toUnmodifiableMap(
                    Enum::name,
                    Enum::ordinal));

    /**
     * A filter of 0 or below accepts everything. A filter f accepts items whose rarity ordinal is
     * at least f-1, so filter 1 accepts any item with a known rarity, and filter 3 accepts only
     * rarities at ordinal 2 or later. When a filter is active, items with no resolvable rarity
     * always fail.
     */
    static boolean passesSortFilter(ItemStack candidate, int sortFilter) {
        if (sortFilter <= 0) {
            return true;
        }
        String rarity = com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet.resolveRarityName(candidate);
        if (rarity == null && EffectCollectorPetMovement.LEVELING_LOADED) {
            rarity = levelingRarityOnInventoryEntry(candidate);
        }
        if (rarity == null) {
            return false;
        }
        Integer rank = RARITY_RANK.get(rarity);
        return rank != null && rank >= sortFilter - 1;
    }

    /**
     * Catching Throwable also covers linkage errors such as NoSuchMethodError or
     * NoClassDefFoundError. In that case the lookup yields null instead of breaking the pet tick.
     */
    private static String levelingRarityOnInventoryEntry(ItemStack candidate) {
        try {
            return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.getItemRarityNameOnInventoryEntry(candidate);
        } catch (Throwable notAvailableOnThisVersion) {
            return null;
        }
    }

    /**
     * Clears the skip list and the search cooldown, so items the pet had set aside become
     * candidates again on its next search.
     */
    public static void forgetSetAsideItems(ServerPlayer sp) {
        if (sp == null) {
            return;
        }
        ActiveCollectorPetData data = LIVE_COLLECTORS.get(sp.getUUID());
        if (data == null) {
            return;
        }
        data.blacklistedItems.clear();
        data.itemSearchCooldown = 0;
    }

    /**
     * Blank names are ignored and the name is trimmed. A null pet UUID renames whatever pet is
     * live. A non-null UUID must match the live pet.
     */
    public static void updateActivePetName(ServerPlayer sp, UUID collectorPetUuid, String newName) {
        if (sp == null || newName == null || newName.trim().isEmpty()) {
            return;
        }
        ActiveCollectorPetData data = LIVE_COLLECTORS.get(sp.getUUID());
        if (data == null) {
            return;
        }
        if (collectorPetUuid != null && !collectorPetUuid.equals(data.petUuid)) {
            return;
        }
        Entity live = data.petEntity;
        if (live == null || !live.isAlive()) {
            return;
        }
        if (live instanceof PetRenameEffect.RenameableCollectorPet renameable) {
            renameable.applyCollectorDisplayName(newName.trim());
        }
    }

    /**
     * Returns null unless the registered entity is still alive and not removed. Callers never get
     * a stale reference.
     */
    public static Entity getLiveCollector(ServerPlayer sp) {
        if (sp == null) {
            return null;
        }
        ActiveCollectorPetData data = LIVE_COLLECTORS.get(sp.getUUID());
        if (data == null) {
            return null;
        }
        Entity entity = data.petEntity;
        return entity != null && entity.isAlive() && !entity.isRemoved() ? entity : null;
    }

    private static void initializePetData(ItemStack stack) {
        if (!(stack.getItem() instanceof CollectorPetBehavior behavior)) {
            return;
        }
        behavior.initializePetData(stack);
    }

    /**
     * These helpers require the stack's item to implement CollectorPetBehavior. For any other item
     * the cast throws ClassCastException, so callers check the item type first.
     */
    private static UUID getPetUUID(ItemStack stack) {
        return ((CollectorPetBehavior) stack.getItem()).getPetUUID(stack);
    }

    private static String getPetName(ItemStack stack) {
        return ((CollectorPetBehavior) stack.getItem()).getPetName(stack);
    }

    static double getPickupRadius(ItemStack stack) {
        return ((CollectorPetBehavior) stack.getItem()).getPickupRadius(stack);
    }

    static double getMoveSpeed(ItemStack stack) {
        return ((CollectorPetBehavior) stack.getItem()).getMoveSpeed(stack);
    }

    private static void setPetActive(ItemStack stack, boolean active) {
        ((CollectorPetBehavior) stack.getItem()).setPetActive(stack, active);
    }

    /**
     * The collected count always grows by amount. XP is added only when feedsCollectorLeveling is
     * true, computed as amount times the configured XP for the picked-up item's rarity, plus any
     * gleaner bonus. A level-up re-records the whole card, syncs it and announces it. Otherwise
     * only the collected count is pushed to the ranking data.
     */
    static void addCollectedItems(ServerPlayer player, ItemStack pickedUp, int amount, boolean feedsCollectorLeveling) {
        if (player == null || amount <= 0) {
            return;
        }

        CollectorPetEquipment equipment = CollectorPetEquipmentCapabilityHandler.get(player);
        if (equipment == null || !equipment.hasEquippedCard()) {
            return;
        }
        ItemStack stack = equipment.getEquippedCard();
        if (!(stack.getItem() instanceof AbstractCollectorPetItem behavior)) {
            return;
        }

        int levelsGained = 0;
        behavior.addCollectedCount(stack, amount);
        if (feedsCollectorLeveling) {
            // Widening amount to long first makes the multiplication run in 64-bit arithmetic.
            long xpAmount = (long) amount * JsonConfigManager.getCollectorXpPerItem(resolveRarityName(pickedUp));
            double gleanerBonus = EffectProgressArtefacts.gleanerXpBonusFraction(player);
            if (gleanerBonus > 0.0 && xpAmount > 0L) {

                // Uses stochastic rounding so the bonus holds on average. For example, 10 XP with
                // a 0.25 bonus gives 12.5, which becomes 12, or 13 with a 50% chance.
                double boosted = xpAmount * (1.0 + gleanerBonus);
                long floored = (long) Math.floor(boosted);
                if (player.getRandom().nextDouble() < (boosted - floored)) {
                    floored += 1L;
                }
                xpAmount = floored;
            }
            levelsGained = behavior.addExperience(stack, xpAmount);
        }
        equipment.markDirty();

        if (levelsGained > 0) {
            recordInRegistry(player, stack);
        } else if (player.getServer() != null) {
            com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.get(player.getServer())
                    .updateCollected(com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem.readPetUuid(stack),
                            behavior.getCollectedCount(stack));
        }
        if (levelsGained > 0) {
            CollectorPetEquipmentCapabilityHandler.syncToClient(player);
            announceLevel(player, stack);
        }
    }

    /**
     * Records the card with the overworld game time as the timestamp, whichever dimension the
     * player is in.
     */
    public static void recordInRegistry(ServerPlayer player, ItemStack stack) {
        if (player == null || player.getServer() == null || stack.isEmpty()) {
            return;
        }
        com.calnotia.aylelrpgdrops.world.CollectorPetRankingData.get(player.getServer())
                .record(stack, player.getServer().overworld().getGameTime());
    }

    /**
     * Caches the static rarity per Item. The empty string stands for no rarity, because
     * ConcurrentHashMap cannot store null and a null result from computeIfAbsent would force the
     * lookup to repeat every time.
     */
    private static final Map<Item, String> STATIC_ITEM_RARITY = new ConcurrentHashMap<>();

    private static final Set<String> VALID_RARITIES =
            Arrays.stream(TooltipStyle.Rarity.values())
                    .map(Enum::name)
                    .collect(Collectors.toUnmodifiableSet());

    public static final String CRAFTED_ITEM_TAG = "CalnotiaRPGCrafted";

    /**
     * Crafted items carrying the tag have no rarity when the config option is on. All other items
     * fall through to the normal lookup.
     */
    public static String resolveNestorRarityName(ItemStack candidate) {
        if (candidate != null && candidate.hasTag() && candidate.getTag().getBoolean(CRAFTED_ITEM_TAG)
                && JsonConfigManager.isNestorCraftedItemWithoutRarity()) {

            return null;
        }

        return resolveRarityName(candidate);
    }

    /**
     * The leveling mod's per-stack rarity is tried first, but only for stacks with a tag.
     * Otherwise the item's cached static rarity is used, and the cached empty marker is turned
     * back into null.
     */
    public static String resolveRarityName(ItemStack candidate) {
        if (candidate == null || candidate.isEmpty()) {
            return null;
        }

        if (EffectCollectorPetMovement.LEVELING_LOADED && candidate.hasTag()) {
            String levelingRarity = levelingRarityName(candidate);
            if (levelingRarity != null) {
                return levelingRarity;
            }
        }
        String staticRarity = STATIC_ITEM_RARITY.computeIfAbsent(
                candidate.getItem(), EffectCollectorPet::readStaticRarity);
        return staticRarity.isEmpty() ? null : staticRarity;
    }

    private static String levelingRarityName(ItemStack candidate) {
        try {
            return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.getItemRarityName(candidate);
        } catch (Throwable notAvailableOnThisVersion) {
            return null;
        }
    }

    /**
     * Items implementing this mod's rarity interface answer directly. For other items, reflection
     * looks for an interface whose name ends in $RarityStyledItem and calls its getRarity. The
     * result is accepted only if it is an enum whose name is also a valid TooltipStyle.Rarity
     * name. Any failure yields the empty marker.
     */
    private static String readStaticRarity(Item item) {
        if (item instanceof TooltipStyle.RarityStyledItem rarityStyled) {
            return rarityStyled.getRarity().name();
        }

        try {
            Class<?> rarityInterface = findCalnotiaRarityInterface(item.getClass());
            if (rarityInterface == null) {
                return "";
            }
            Object rarity = rarityInterface.getMethod("getRarity").invoke(item);
            if (!(rarity instanceof Enum<?> rarityEnum) || !VALID_RARITIES.contains(rarityEnum.name())) {
                return "";
            }
            return rarityEnum.name();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Walks the class and its superclasses, checking only interfaces each class declares directly.
     * Interfaces inherited through other interfaces are not searched.
     */
    private static Class<?> findCalnotiaRarityInterface(Class<?> itemClass) {
        for (Class<?> current = itemClass; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Class<?> iface : current.getInterfaces()) {
                if (iface.getName().endsWith("$RarityStyledItem")) {
                    return iface;
                }
            }
        }
        return null;
    }

    /**
     * The true flag shows the message in the action bar, not in chat.
     */
    private static void sendRed(ServerPlayer sp, String key) {
        sp.displayClientMessage(Component.translatable(key).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Sent to chat in gold, with the pet's name and its level as read from the card after the
     * gain.
     */
    private static void announceLevel(ServerPlayer player, ItemStack stack) {
        if (!(stack.getItem() instanceof AbstractCollectorPetItem item)) {
            return;
        }
        player.sendSystemMessage(Component
                .translatable("message.aylelrpgdrops.collector_pet.level_up", item.getPetName(stack),
                        String.valueOf(item.getPetLevel(stack)))
                .withStyle(ChatFormatting.GOLD));
    }
}
