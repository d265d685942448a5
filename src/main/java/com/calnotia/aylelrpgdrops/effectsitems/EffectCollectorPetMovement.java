/*
 * Moves a collector pet around its owner each call: it picks a dropped item to fetch, moves toward
 * it by pathfinding or by steering velocity, and inserts it into the owner's bag. update
 * dispatches by movement kind. Ground, aquatic and flying pets share one path tuned by a
 * MovementProfile, while hybrid pets go through updateHybrid, which switches between walking,
 * flying and perching on the player. All per-pet state lives in the ActiveCollectorPetData passed
 * in: the target uuid and lock ticks, the search and navigation cooldowns, the set-aside
 * blacklist, the stuck counter and the hybrid mode and perch counters. Every pickup or abandoned
 * target ends with resetTargetLock, so the next call searches afresh.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.entity.CollectorPetData;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

/**
 * Holds no mutable state of its own; every method reads and writes the data object passed by the
 * caller, so one set of static methods serves every active pet.
 */
class EffectCollectorPetMovement {
    /**
     * 900 is 30 squared, so a pet more than 30 blocks from its owner is teleported instead of
     * moved.
     */
    private static final double MAX_DISTANCE_BEFORE_TELEPORT_SQR = 900.0D;
    /**
     * Squared distance (2.5 blocks) at which the pet counts as "at" an item.
     */
    private static final double PICKUP_REACH_DISTANCE_SQR = 6.25D;
    /**
     * Squared distance (4.5 blocks) within which the pet can grab an item it is
     * stuck in front of. Only used once the pet has been stuck for
     * FETCH_AFTER_STUCK_TICKS.
     */
    private static final double FETCH_REACH_DISTANCE_SQR = 20.25D;
    /**
     * Ticks of zero progress on the current target after which the pet may grab
     * it from afar.
     */
    private static final int FETCH_AFTER_STUCK_TICKS = 30;
    /**
     * Number of resolveTarget calls a chosen item is kept without a fresh search, provided it
     * stays collectable and inside the pickup zone on each of those calls.
     */
    private static final int TARGET_LOCK_DURATION = 20;
    /**
     * Recompute the walking path this often (ticks) instead of every tick.
     */
    private static final int NAVIGATION_RECALC_DELAY = 10;
    /**
     * Evaluated once at class load; when false, isCollectable and collect never call into
     * CalnotiaRPGAPI.
     */
    static final boolean LEVELING_LOADED = ModList.get().isLoaded("aylelrpgleveling");

    /**
     * Height above the player's position used for the hover point and for teleports of flying
     * pets.
     */
    private static final double FLYING_FOLLOW_HEIGHT = 1.6D;
    /**
     * Straight-line distance, not squared, below which moveFlyingPetToward only damps the current
     * motion instead of steering.
     */
    private static final double FLYING_STOP_DISTANCE = 0.9D;
    /**
     * 3.0625 is 1.75 squared: an idle flying pet within 1.75 blocks of its hover point stops
     * steering and only damps its motion.
     */
    private static final double FLYING_IDLE_DISTANCE_SQR = 3.0625D;
    /**
     * Weight of the desired motion in the per-call blend; the current motion keeps a weight of
     * 0.75.
     */
    private static final double FLYING_MOTION_SMOOTHING = 0.25D;
    /**
     * Flying pets only move slightly up/down; horizontal direction carries travel.
     */
    private static final double FLYING_VERTICAL_CLAMP = 0.35D;

    /**
     * Arguments in order: follow max, follow min, vertical search range, speed multiplier, speed
     * floor, sort by player. For a ground pet with moveSpeed 0.1 the speed is max(0.6, 0.1 × 4) =
     * 0.6, and it starts following beyond 6 blocks and stops within 2.
     */
    private static final MovementProfile GROUND_PROFILE = new MovementProfile(6.0D, 2.0D, 4.0D, 4.0D, 0.6D, false);
    /**
     * Aquatic pets follow from further away (7.5 blocks), search 6 blocks up and down, and move at
     * max(0.8, moveSpeed × 5).
     */
    private static final MovementProfile AQUA_PROFILE = new MovementProfile(7.5D, 2.0D, 6.0D, 5.0D, 0.8D, false);
    /**
     * The follow minimum is 0 because the flying branch never reads it. sortByPlayerFirst makes
     * flying and hybrid pets pick the item nearest the player, not nearest themselves. Speed is
     * max(0.08, moveSpeed × 0.9), so moveSpeed 0.1 gives 0.09.
     */
    private static final MovementProfile FLYING_PROFILE =
            new MovementProfile(3.5D, 0.0D, 4.0D, 0.9D, 0.08D, true);

    /**
     * A pet with the Hybrid movement kind keeps its mode for at least this many ticks
     * after switching (~1s), so it cannot jitter between fly/walk on a boundary.
     */
    private static final int HYBRID_MODE_LOCK_TICKS = 20;
    /**
     * A hybrid pet only walks to an item whose Y difference is this small; bigger
     * height gaps make it fly up to reach the item.
     */
    private static final double HYBRID_WALK_MAX_HEIGHT_DIFF = 1.5D;
    /**
     * Hybrid ground-behaviour tuning: follow/stop radii while walking, the
     * owner height difference that forces take-off, and how close the pet must
     * be to a perch spot to settle on it.
     */
    private static final double HYBRID_GROUND_FOLLOW_MAX_SQR = 6.0D * 6.0D;
    /**
     * A walking hybrid pet closer than 2 blocks to the owner has its navigation stopped; between 2
     * and 6 blocks it is left alone.
     */
    private static final double HYBRID_GROUND_FOLLOW_MIN_SQR = 2.0D * 2.0D;
    private static final double HYBRID_LAND_NEAR_OWNER = 6.0D;
    /**
     * A grounded hybrid pet takes off when the owner's Y differs from its own by more than 2.5.
     */
    private static final double HYBRID_OWNER_HEIGHT_DIFF = 2.5D;
    /**
     * Compared as its square, 1.21, against the squared distance to the perch point.
     */
    private static final double HYBRID_PERCH_REACH = 1.1D;

    /**
     * Hybrid pets reuse FLYING_PROFILE for target search, whether they walk or fly. The switch
     * expression has no default, so every enum constant must be listed for it to compile.
     */
    private static MovementProfile profileFor(AbstractCollectorPetItem.MovementKind kind) {
        return switch (kind) {
            case FLYING, HYBRID -> FLYING_PROFILE;
            case AQUA -> AQUA_PROFILE;
            case GROUND -> GROUND_PROFILE;
        };
    }

    /**
     * Handles hybrid pets separately. For the other kinds the order is: teleport when too far,
     * then fetch or collect a target, then follow the owner. Pets that are neither flying nor a
     * Mob get only the teleport check.
     */
    static void update(ServerPlayer player, Entity pet, ItemStack card, EffectCollectorPet.ActiveCollectorPetData data, AbstractCollectorPetItem.MovementKind movementKind) {
        if (movementKind == AbstractCollectorPetItem.MovementKind.HYBRID) {
            updateHybrid(player, pet, card, data);
            return;
        }

        MovementProfile movementProfile = profileFor(movementKind);
        boolean flyingPet = movementKind == AbstractCollectorPetItem.MovementKind.FLYING;
        double moveSpeed = EffectCollectorPet.getMoveSpeed(card);
        // The speed for every non-hybrid kind: a ground pet with moveSpeed 0.25 gets
        // max(0.6, 1.0) = 1.0.
        double movementSpeed = Math.max(movementProfile.speedFloor, moveSpeed * movementProfile.speedMultiplier);
        double distanceToPlayerSqr = pet.m_20280_(player);
        // No gravity for flying pets.
        if (flyingPet) {
            pet.m_20242_(true);
        }
        if (distanceToPlayerSqr > MAX_DISTANCE_BEFORE_TELEPORT_SQR) {
            // Teleport to the player (flying pets to their follow height).
            net.minecraft.world.phys.Vec3 top = flyingPet
                    ? player.m_20182_().m_82520_(0.0D, FLYING_FOLLOW_HEIGHT, 0.0D)
                    : player.m_20182_();
            pet.m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
            if (flyingPet) {
                pet.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            }
            // Clearing the cooldown and the target lock makes the next call path and search from
            // the new position instead of keeping a target chosen from the old one.
            data.navigationRecalcCooldown = 0;
            EffectCollectorPet.resetTargetLock(data);
            return;
        }
        // Ground and aquatic pets must be Mobs because they are moved through the Mob navigation;
        // other entities are never cast.
        if (flyingPet || pet instanceof Mob) {
            ItemEntity target = resolveTarget(player, pet, card, data, movementProfile);
            if (target != null) {
                // Drop a target the pet makes no progress on.
                if (EffectCollectorPet.tickStuckTargetAndShouldReset(data, target.m_20148_(), pet, target)) {
                    return;
                }
                // Stuck but close with a clear line: grab from afar.
                if (canFetchFromAfar(player, pet, target, data)) {
                    if (pet instanceof CollectorPetData.PickupAnimated animated) {
                        animated.playPickupAnimation();
                    }
                    collect(player, target, card, data);
                    return;
                }
                // Flying pets measure reach to a point 0.15 above the item; once within 2.5 blocks
                // of it they fall through to the pickup below.
                if (flyingPet) {
                    // Aim slightly above the item.
                    net.minecraft.world.phys.Vec3 targetPos = target.m_20182_().m_82520_(0.0D, 0.15D, 0.0D);
                    if (pet.m_20182_().m_82557_(targetPos) > PICKUP_REACH_DISTANCE_SQR) {
                        moveFlyingPetToward(pet, targetPos, movementSpeed);
                        return;
                    }
                } else if (pet.m_20280_(target) > PICKUP_REACH_DISTANCE_SQR) {
                    // Walk to the item with throttled path recalculation.
                    if (data.navigationRecalcCooldown <= 0) {
                        ((Mob) pet).m_21573_().m_5624_(target, movementSpeed);
                        data.navigationRecalcCooldown = NAVIGATION_RECALC_DELAY;
                    } else {
                        data.navigationRecalcCooldown--;
                    }
                    return;
                }
                // Reached only when the pet is within pickup reach, either of the aim point
                // (flying) or of the item itself (walking).
                if (pet instanceof CollectorPetData.PickupAnimated animated) {
                    animated.playPickupAnimation();
                }
                collect(player, target, card, data);
                return;
            }
            // No target: a flying pet either flies back toward the owner or holds a hover point
            // beside them.
            if (flyingPet) {
                if (distanceToPlayerSqr > movementProfile.followMaxDistanceSqr) {
                    net.minecraft.world.phys.Vec3 top = player.m_20182_().m_82520_(0.0D, FLYING_FOLLOW_HEIGHT, 0.0D);
                    moveFlyingPetToward(pet, top, movementSpeed);
                    data.navigationRecalcCooldown = 0;
                    return;
                }
                // The 1.2-block sideways offset is rotated by the player's m_146908_ angle, so the
                // hover point turns with the player.
                net.minecraft.world.phys.Vec3 offset = new net.minecraft.world.phys.Vec3(1.2D, FLYING_FOLLOW_HEIGHT, 0.0D)
                        .m_82524_((float) Math.toRadians(-player.m_146908_()));
                net.minecraft.world.phys.Vec3 hover = player.m_20182_().m_82549_(offset);
                if (pet.m_20182_().m_82557_(hover) > FLYING_IDLE_DISTANCE_SQR) {
                    moveFlyingPetToward(pet, hover, movementSpeed);
                } else {
                    // Scaling the motion by 0.55 on each call decays it geometrically: after three
                    // calls about 17% (0.55³ ≈ 0.166) remains.
                    pet.m_20256_(pet.m_20184_().m_82490_(0.55D));
                }
                return;
            }
            // Walking pets: far behind -> navigate to the player, close -> stop the navigation.
            Mob mob = (Mob) pet;
            // Beyond the follow maximum the path is reissued on every call without throttling.
            // Between the minimum and maximum nothing is done, so a running path finishes, which
            // gives a 2-to-6-block band for ground pets.
            if (distanceToPlayerSqr > movementProfile.followMaxDistanceSqr) {
                mob.m_21573_().m_5624_(player, movementSpeed);
                data.navigationRecalcCooldown = 0;
                return;
            }
            if (distanceToPlayerSqr < movementProfile.followMinDistanceSqr) {
                mob.m_21573_().m_26573_();
                data.navigationRecalcCooldown = 0;
            }
        }
    }

    /**
     * True when the pet can grab the target from where it stands: it has been
     * stuck for at least FETCH_AFTER_STUCK_TICKS, is close enough, and there is
     * a clear straight line to the item from the pet's or the player's eyes.
     */
    private static boolean canFetchFromAfar(ServerPlayer player, Entity pet, ItemEntity target, EffectCollectorPet.ActiveCollectorPetData data) {
        // Checks run cheapest first. noProgressTicks is read from data here and never changed by
        // this method.
        if (data.noProgressTicks < FETCH_AFTER_STUCK_TICKS) {
            return false;
        }
        if (pet.m_20280_(target) > FETCH_REACH_DISTANCE_SQR) {
            return false;
        }
        // Both rays aim 0.2 above the item, and either a clear line from the pet's eyes or one
        // from the player's eyes is enough.
        net.minecraft.world.phys.Vec3 targetPos = target.m_20182_().m_82520_(0.0D, 0.2D, 0.0D);
        return hasClearLine(pet.m_9236_(), pet.m_146892_(), targetPos, pet)
                || hasClearLine(pet.m_9236_(), player.m_146892_(), targetPos, player);
    }

    /**
     * Traces against block collision shapes and ignores fluids. Only a MISS counts as clear, so
     * any block collider between the two points fails the check.
     */
    private static boolean hasClearLine(Level level, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, Entity viewer) {
        net.minecraft.world.phys.HitResult hit = level.m_45547_(new net.minecraft.world.level.ClipContext(
                from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER,
                net.minecraft.world.level.ClipContext.Fluid.NONE, viewer));
        return hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    /**
     * Returns the locked target while the lock holds. Otherwise it runs a throttled search of the
     * area around the player and locks onto the nearest collectable item. It returns null when no
     * search was due or nothing qualified.
     */
    private static ItemEntity resolveTarget(ServerPlayer player, Entity pet, ItemStack card, EffectCollectorPet.ActiveCollectorPetData data, MovementProfile profile) {
        double pickupRadius = EffectCollectorPet.getPickupRadius(card);
        int activeSortFilter = EffectCollectorPet.getActiveSortFilter(card);
        if (data.currentTargetItemUuid != null) {
            Entity existing = player.m_284548_().m_8791_(data.currentTargetItemUuid);
            // The lock is kept only while ticks remain, the uuid still resolves to an ItemEntity,
            // and that item is collectable and within the pickup zone. Failing any of these drops
            // the lock, and the code falls through to the search in the same call.
            if (data.targetLockTicks > 0 && existing instanceof ItemEntity itemEntity
                    && isCollectable(player, itemEntity, data, activeSortFilter)
                    && isWithinPickupZone(player, itemEntity, pickupRadius, profile.verticalRange)) {
                data.targetLockTicks--;
                return itemEntity;
            }
            EffectCollectorPet.resetTargetLock(data);
        }
        // A search sets the cooldown to 5, so without a target at most one search happens every
        // six calls.
        if (data.itemSearchCooldown > 0) {
            data.itemSearchCooldown--;
            return null;
        }
        data.itemSearchCooldown = EffectCollectorPet.ITEM_SEARCH_COOLDOWN_TICKS;
        // Blacklist counts fall by one per search pass, not per call. Entries that reach zero are
        // removed before the query, so an item set aside with 200 becomes eligible again on the
        // 200th search.
        data.blacklistedItems.entrySet().removeIf(entry -> {
            entry.setValue(entry.getValue() - 1);
            return entry.getValue() <= 0;
        });
        // The query box is centred on the player, widened by pickupRadius on x and z and by the
        // profile's verticalRange on y.
        AABB area = player.m_20191_().m_82377_(pickupRadius, profile.verticalRange, pickupRadius);
        List<ItemEntity> items = player.m_9236_().m_6443_(ItemEntity.class, area, itemEntity -> isCollectable(player, itemEntity, data, activeSortFilter));
        if (items.isEmpty()) {
            return null;
        }
        ItemEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            ItemEntity itemEntity = items.get(i);
            // Strict less-than keeps the first of two equally distant items in list order.
            double dist = profile.sortByPlayerFirst ? player.m_20280_(itemEntity) : pet.m_20280_(itemEntity);
            if (dist < bestDist) {
                bestDist = dist;
                best = itemEntity;
            }
        }
        if (best == null) {
            return null;
        }
        // Locking stores only the uuid; later calls resolve it again through the server level.
        data.currentTargetItemUuid = best.m_20148_();
        data.targetLockTicks = TARGET_LOCK_DURATION;
        return best;
    }

    /**
     * The sort-filter check comes last because it has a side effect: only items that pass every
     * earlier check are blacklisted for failing the filter. The search predicate runs this check
     * too, so blacklisting can happen inside the entity query.
     */
    private static boolean isCollectable(ServerPlayer player, ItemEntity itemEntity, EffectCollectorPet.ActiveCollectorPetData data, int activeSortFilter) {
        return itemEntity.m_6084_()
                && !itemEntity.m_32063_()
                && !itemEntity.m_32055_().m_41619_()
                && !data.blacklistedItems.containsKey(itemEntity.m_20148_())
                // Respect CalnotiaRPGAPI's loot ownership rules when Leveling is present.
                && (!LEVELING_LOADED || isLootAllowedFor(player, itemEntity))
                && passesSortFilterOrSetAside(itemEntity, data, activeSortFilter);
    }

    /**
     * A mismatching item is set aside (blacklisted), not destroyed; the sort
     * filter only affects pickup.
     */
    private static boolean passesSortFilterOrSetAside(ItemEntity itemEntity, EffectCollectorPet.ActiveCollectorPetData data, int activeSortFilter) {
        // A filter of zero or less means no filter, so nothing is blacklisted.
        if (activeSortFilter <= 0) {
            return true;
        }
        if (EffectCollectorPet.passesSortFilter(itemEntity.m_32055_(), activeSortFilter)) {
            return true;
        }
        // ~10 second set-aside.
        data.blacklistedItems.put(itemEntity.m_20148_(), EffectCollectorPet.BLACKLIST_DURATION_TICKS);
        return false;
    }

    /**
     * Checks CalnotiaRPGAPI's loot rules for this player. Any failure (e.g. a
     * Leveling build without this API) counts as allowed.
     */
    private static boolean isLootAllowedFor(ServerPlayer player, ItemEntity itemEntity) {
        try {
            return CalnotiaRPGAPI.canPickUpLoot(itemEntity, player);
        } catch (Throwable outdatedLeveling) {
            return true;
        }
    }

    /**
     * Hands a loot item over to CalnotiaRPGAPI's party-loot handling. Returns true
     * when the API took it, so the pet stops targeting it. Any failure (e.g. a
     * Leveling build without this API) counts as "not handled".
     */
    private static boolean handOverPartyLoot(ServerPlayer player, ItemEntity itemEntity) {
        try {
            return CalnotiaRPGAPI.handOverPartyLoot(itemEntity, player);
        } catch (Throwable outdatedLeveling) {
            return false;
        }
    }

    /**
     * The horizontal test is a circle, while the search box is a square. With radius 8, an item at
     * dx 6, dz 6 gives 72 > 64: the search can find it, but the lock is dropped on the next call.
     * Vertical tolerance is one block more than the search range.
     */
    private static boolean isWithinPickupZone(ServerPlayer player, ItemEntity itemEntity, double pickupRadius, double verticalRange) {
        double dx = itemEntity.m_20185_() - player.m_20185_();
        double dz = itemEntity.m_20189_() - player.m_20189_();
        double dy = itemEntity.m_20186_() - player.m_20186_();
        return Math.abs(dy) <= verticalRange + 1.0D && (dx * dx + dz * dz) <= pickupRadius * pickupRadius;
    }

    /**
     * Order: validate the item, offer it to party-loot handling, validate again, insert a copy
     * into the bag, then shrink or discard the entity by what was left. Every path ends by
     * dropping the target lock.
     */
    private static void collect(ServerPlayer player, ItemEntity itemEntity, ItemStack card, EffectCollectorPet.ActiveCollectorPetData data) {
        if (!itemEntity.m_6084_() || itemEntity.m_32055_().m_41619_()) {
            EffectCollectorPet.resetTargetLock(data);
            return;
        }
        // Loot that CalnotiaRPGAPI takes over is not stored by the pet.
        if (LEVELING_LOADED && handOverPartyLoot(player, itemEntity)) {
            EffectCollectorPet.resetTargetLock(data);
            data.itemSearchCooldown = 0;
            return;
        }
        // handOverPartyLoot may act on the item even when it returns false, so its state is
        // checked again before insertion.
        if (!itemEntity.m_6084_() || itemEntity.m_32055_().m_41619_()) {
            EffectCollectorPet.resetTargetLock(data);
            return;
        }
        ItemStack sourceStack = itemEntity.m_32055_();
        // Insertion works on a copy; its leftover count is written back to the item entity.
        ItemStack copy = sourceStack.m_41777_();
        // Anything whose m_19749_ is not a Player, null included, is counted as mob loot.
        boolean fromMob = !(itemEntity.m_19749_() instanceof Player);
        AbstractCollectorPetItem collectorItem = (AbstractCollectorPetItem) card.m_41720_();
        // Insert the loot into the player's Collector Pet magic bag.
        com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment equipment =
                com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler.get(player);
        // tryInsertItem returns how many it accepted and leaves the rest as the copy's count. With
        // no equipment, a null inventory supplier is passed.
        int accepted = com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag.tryInsertItem(
                player, copy,
                collectorItem.getStorageOrder(card),
                equipment != null ? equipment::getPetInventory : null,
                collectorItem.getOpenInventorySlots(card));
        // Example: a 64-item entity, bag takes 40: accepted is 40, the copy holds 24, and the
        // entity's own stack is set to 24.
        int remainder = copy.m_41613_();
        if (accepted > 0) {
            EffectCollectorPet.addCollectedItems(player, sourceStack, accepted, fromMob);
        }
        // Only a fully taken stack removes the entity; a partial insert leaves it in the world
        // with the smaller count.
        if (remainder <= 0) {
            itemEntity.m_146870_();
        } else {
            sourceStack.m_41764_(remainder);
        }
        data.navigationRecalcCooldown = 0;
        EffectCollectorPet.resetTargetLock(data);
        // The search cooldown is cleared only when something was stored, so a full bag does not
        // trigger a new search on every call.
        if (accepted > 0) {
            data.itemSearchCooldown = 0;
        }
    }

    // ---------------------------------------------------------------------------------------
    // MovementKind.HYBRID — flight behaviour.
    // ---------------------------------------------------------------------------------------
    //
    // A Hybrid pet takes off when an item or its owner is out of walkable reach, follows the
    // player while flying, and lands next to the owner when the owner is on the ground and
    // close by. A mode lock prevents jitter on the fly/walk boundary.
    private static void updateHybrid(ServerPlayer player, Entity pet, ItemStack card, EffectCollectorPet.ActiveCollectorPetData data) {
        // Requires the pet to be both a Mob and a CollectorPetData.Hybrid; anything else is left
        // untouched.
        if (!(pet instanceof Mob mob) || !(pet instanceof CollectorPetData.Hybrid hybrid)) {
            return;
        }
        if (!(card.m_41720_() instanceof AbstractCollectorPetItem item)) {
            return;
        }
        // Walk range, perch duration and idle delay come from the JSON config for this item id.
        String itemId = item.getItemConfigId();
        double moveSpeed = EffectCollectorPet.getMoveSpeed(card);
        // Flying uses the flying profile's speed rule and walking uses the ground profile's, both
        // from the same card speed.
        double flySpeed = Math.max(FLYING_PROFILE.speedFloor, moveSpeed * FLYING_PROFILE.speedMultiplier);
        double walkSpeed = Math.max(GROUND_PROFILE.speedFloor, moveSpeed * GROUND_PROFILE.speedMultiplier);
        double walkRange = JsonConfigManager.getCollectorHybridWalkRange(itemId);
        // The mode lock counts down once per call before any branch, so the 20 set by takeOff or
        // land lasts 20 calls.
        if (data.hybridModeLockTicks > 0) {
            data.hybridModeLockTicks--;
        }
        // Player very far away: leave any perch, become airborne and teleport
        // to the player's follow height.
        if (pet.m_20280_(player) > MAX_DISTANCE_BEFORE_TELEPORT_SQR) {
            hybrid.setPerchSpot(CollectorPetData.Hybrid.PERCH_NONE);
            hybrid.setAirborne(true);
            mob.m_21573_().m_26573_();
            net.minecraft.world.phys.Vec3 top = player.m_20182_().m_82520_(0.0D, FLYING_FOLLOW_HEIGHT, 0.0D);
            pet.m_6021_(top.f_82479_, top.f_82480_, top.f_82481_);
            pet.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
            data.navigationRecalcCooldown = 0;
            data.hybridPendingPerch = 0;
            EffectCollectorPet.resetTargetLock(data);
            return;
        }
        // Resolve the target first: a perched pet that gets an item takes off below.
        ItemEntity target = resolveTarget(player, pet, card, data, FLYING_PROFILE);
        // Perched on the player: stay while there is no target, the owner can
        // carry it and it has not perched too long (unless the owner sprints).
        if (hybrid.getPerchSpot() != CollectorPetData.Hybrid.PERCH_NONE) {
            data.hybridPerchTicks++;
            // Tiredness compares perch calls against seconds × 20; a 30-second setting gives 600.
            // A sprinting owner never tires the pet.
            boolean tired = data.hybridPerchTicks
                    > JsonConfigManager.getCollectorHybridPerchMaxSeconds(itemId) * 20
                    && !player.m_20142_();
            if (target == null && canPerchOn(player) && !tired) {
                holdOnPerch(player, mob, hybrid.getPerchSpot());
                return;
            }
            // On leaving the perch the pet always takes off. Without a target the call ends; with
            // one it goes straight on to fetch it in this same call.
            hybrid.setPerchSpot(CollectorPetData.Hybrid.PERCH_NONE);
            takeOff(mob, hybrid, data);
            data.hybridIdleTicks = 0;
            data.hybridPerchTicks = 0;
            if (target == null) {
                return;
            }
        }
        // Any target cancels idle counting and a pending perch approach.
        if (target != null) {
            data.hybridIdleTicks = 0;
            data.hybridPendingPerch = 0;
            // Drop a target the pet makes no progress on.
            if (EffectCollectorPet.tickStuckTargetAndShouldReset(data, target.m_20148_(), pet, target)) {
                return;
            }
            if (canFetchFromAfar(player, pet, target, data)) {
                if (pet instanceof CollectorPetData.PickupAnimated animated) {
                    animated.playPickupAnimation();
                }
                collect(player, target, card, data);
                return;
            }
            if (hybrid.isAirborne()) {
                // Fly toward a point slightly above the item.
                net.minecraft.world.phys.Vec3 targetPos = target.m_20182_().m_82520_(0.0D, 0.15D, 0.0D);
                if (pet.m_20182_().m_82557_(targetPos) > PICKUP_REACH_DISTANCE_SQR) {
                    moveFlyingPetToward(pet, targetPos, flySpeed);
                    return;
                }
            } else {
                // Walk to an item that is out of water, within walk range and at
                // about the same height; otherwise take off.
                double dx = target.m_20185_() - pet.m_20185_();
                double dz = target.m_20189_() - pet.m_20189_();
                boolean itemWalkable = !pet.m_20069_()
                        && (dx * dx + dz * dz) <= (walkRange * walkRange)
                        && Math.abs(target.m_20186_() - pet.m_20186_()) <= HYBRID_WALK_MAX_HEIGHT_DIFF;
                // While mode-locked, a grounded pet keeps trying to walk even to an unwalkable
                // item, which keeps it from taking off right after landing.
                if (!itemWalkable && data.hybridModeLockTicks == 0) {
                    takeOff(mob, hybrid, data);
                    return;
                }
                // Same throttling as for ground pets, but a failed path request may also switch
                // the pet to flight.
                if (pet.m_20280_(target) > PICKUP_REACH_DISTANCE_SQR) {
                    if (data.navigationRecalcCooldown <= 0) {
                        boolean pathFound = mob.m_21573_().m_5624_(target, walkSpeed);
                        data.navigationRecalcCooldown = NAVIGATION_RECALC_DELAY;
                        // No ground path and not mode-locked: take off.
                        if (!pathFound && data.hybridModeLockTicks == 0) {
                            takeOff(mob, hybrid, data);
                        }
                    } else {
                        data.navigationRecalcCooldown--;
                    }
                    return;
                }
            }
            if (pet instanceof CollectorPetData.PickupAnimated animated) {
                animated.playPickupAnimation();
            }
            collect(player, target, card, data);
            return;
        }
        // Idle without a target: a sprinting owner or an expired idle countdown
        // makes the pet fly to a perch spot on the player. The spot is drawn
        // once per approach.
        data.hybridIdleTicks++;
        boolean settleOnPlayer = (player.m_20142_()
                || data.hybridIdleTicks >= JsonConfigManager.getCollectorHybridPerchAfterIdleSeconds(itemId) * 20)
                && canPerchOn(player);
        if (settleOnPlayer) {
            if (data.hybridPendingPerch == 0) {
                // The perch spot (1 to 3) is drawn once and kept in hybridPendingPerch until the
                // pet arrives, so the approach does not switch spots on each call.
                data.hybridPendingPerch = 1 + pet.m_9236_().m_213780_().m_188503_(3);
            }
            if (!hybrid.isAirborne()) {
                takeOff(mob, hybrid, data);
            }
            net.minecraft.world.phys.Vec3 spot = perchPoint(player, data.hybridPendingPerch);
            if (pet.m_20182_().m_82557_(spot) > (HYBRID_PERCH_REACH * HYBRID_PERCH_REACH)) {
                // A sprinting owner gets a faster approach.
                double diveSpeed = player.m_20142_() ? Math.max(flySpeed * 1.6D, 0.6D) : flySpeed;
                moveFlyingPetToward(pet, spot, diveSpeed);
                return;
            }
            // Arrival within 1.1 blocks commits the spot on the pet, clears the pending value and
            // starts the perch-duration count from zero.
            hybrid.setPerchSpot(data.hybridPendingPerch);
            data.hybridPendingPerch = 0;
            data.hybridPerchTicks = 0;
            holdOnPerch(player, mob, hybrid.getPerchSpot());
            return;
        }
        // Not settling this call, so a later approach draws a fresh spot.
        data.hybridPendingPerch = 0;
        // Follow the owner without a target:
        //   - airborne: land next to an owner who is on the ground and close by,
        //     otherwise hover beside the owner
        //   - grounded: take off when in water, too far or at a very different
        //     height, otherwise walk after the owner
        double ownerDx = player.m_20185_() - pet.m_20185_();
        double ownerDz = player.m_20189_() - pet.m_20189_();
        double distOwnerSqr = ownerDx * ownerDx + ownerDz * ownerDz;
        double ownerHeightDiff = player.m_20186_() - pet.m_20186_();
        if (hybrid.isAirborne()) {
            // Landing needs an owner on the ground within 6 blocks horizontally and no mode lock.
            boolean ownerOnStableGround = player.m_20096_() && distOwnerSqr <= HYBRID_GROUND_FOLLOW_MAX_SQR;
            if (ownerOnStableGround && data.hybridModeLockTicks == 0) {
                net.minecraft.world.phys.Vec3 landSpot = player.m_20182_()
                        .m_82549_(new net.minecraft.world.phys.Vec3(1.2D, 0.0D, 0.0D)
                                .m_82524_((float) Math.toRadians(-player.m_146908_())));
                // The scan starts one block above the player's feet at the side spot and checks at
                // most five block positions downward.
                double groundY = findGroundTop(pet.m_9236_(),
                        landSpot.f_82479_, player.m_20186_() + 1.0D, landSpot.f_82481_, 4);
                if (!Double.isNaN(groundY)) {
                    net.minecraft.world.phys.Vec3 landing =
                            new net.minecraft.world.phys.Vec3(landSpot.f_82479_, groundY + 0.05D, landSpot.f_82481_);
                    // Land once on the ground or close to the landing spot.
                    if (pet.m_20096_() || pet.m_20182_().m_82557_(landing) < 1.0D) {
                        land(mob, hybrid, data);
                    } else {
                        moveFlyingPetToward(pet, landing, flySpeed);
                    }
                    return;
                }
                // No ground to land on: keep hovering beside the owner.
            }
            net.minecraft.world.phys.Vec3 hover = player.m_20182_()
                    .m_82549_(new net.minecraft.world.phys.Vec3(1.2D, FLYING_FOLLOW_HEIGHT, 0.0D)
                            .m_82524_((float) Math.toRadians(-player.m_146908_())));
            if (pet.m_20182_().m_82557_(hover) > FLYING_IDLE_DISTANCE_SQR) {
                moveFlyingPetToward(pet, hover, flySpeed);
            } else {
                pet.m_20256_(pet.m_20184_().m_82490_(0.55D));
            }
            return;
        }
        // Any one of water, a distance beyond walk range, or an owner height gap over 2.5 calls
        // for flight, but only once the mode lock has run out.
        boolean needsAerial = pet.m_20069_() || distOwnerSqr > walkRange * walkRange
                || Math.abs(ownerHeightDiff) > HYBRID_OWNER_HEIGHT_DIFF;
        if (needsAerial && data.hybridModeLockTicks == 0) {
            takeOff(mob, hybrid, data);
            return;
        }
        // Walk toward the owner with throttled path recalculation; no path found
        // (and not mode-locked) makes the pet take off.
        double distToOwnerSqr = pet.m_20280_(player);
        // The same 2-to-6-block band as ground pets: beyond 6 the path is throttled, within 2
        // navigation stops, and in between nothing is done.
        if (distToOwnerSqr > HYBRID_GROUND_FOLLOW_MAX_SQR) {
            if (data.navigationRecalcCooldown <= 0) {
                boolean pathFound = mob.m_21573_().m_5624_(player, walkSpeed);
                data.navigationRecalcCooldown = NAVIGATION_RECALC_DELAY;
                if (!pathFound && data.hybridModeLockTicks == 0) {
                    takeOff(mob, hybrid, data);
                }
            } else {
                data.navigationRecalcCooldown--;
            }
            return;
        }
        if (distToOwnerSqr < HYBRID_GROUND_FOLLOW_MIN_SQR) {
            mob.m_21573_().m_26573_();
            data.navigationRecalcCooldown = 0;
        }
    }

    /**
     * Stops any ground path, marks the pet airborne and sets the mode lock so it cannot land again
     * for 20 calls.
     */
    private static void takeOff(Mob mob, CollectorPetData.Hybrid hybrid, EffectCollectorPet.ActiveCollectorPetData data) {
        mob.m_21573_().m_26573_();
        hybrid.setAirborne(true);
        // Push it up so it actually lifts off.
        mob.m_20334_(mob.m_20184_().f_82479_, 0.25D, mob.m_20184_().f_82481_);
        data.hybridModeLockTicks = HYBRID_MODE_LOCK_TICKS;
        data.navigationRecalcCooldown = 0;
    }

    /**
     * Mirror of takeOff: clears airborne and sets the same mode lock, so the pet cannot take off
     * again right away unless the owner moves far.
     */
    private static void land(Mob mob, CollectorPetData.Hybrid hybrid, EffectCollectorPet.ActiveCollectorPetData data) {
        hybrid.setAirborne(false);
        mob.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        data.hybridModeLockTicks = HYBRID_MODE_LOCK_TICKS;
        data.navigationRecalcCooldown = 0;
    }

    // ---------------------------------------------------------------------------------------
    // MovementKind.HYBRID — perching on the player.
    // ---------------------------------------------------------------------------------------

    /**
     * True when the owner is in a state that can carry a perched pet.
     */
    private static boolean canPerchOn(ServerPlayer player) {
        // Every condition must hold. One failing makes a perched pet take off and keeps an idle
        // pet from starting a perch approach.
        return player.m_6084_()
                && !player.m_5833_()
                && !player.m_6069_()
                && !player.m_21255_()
                && !player.m_5803_()
                && !player.m_20159_()
                && !player.m_20069_()
                && !player.m_20143_()
                && !player.m_21209_()
                && !player.m_6144_();
    }

    /**
     * Keeps the pet fixed on the perch spot. Called each tick while perching.
     */
    private static void holdOnPerch(ServerPlayer player, Mob mob, int perchSpot) {
        // The pet is placed directly on the perch point each call instead of being steered, so it
        // moves with the player without lag.
        net.minecraft.world.phys.Vec3 spot = perchPoint(player, perchSpot);
        mob.m_21573_().m_26573_();
        mob.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
        mob.m_6034_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        // Face the same way as the player.
        mob.m_146922_(player.f_20883_);
        mob.f_20883_ = player.f_20883_;
        mob.f_20885_ = player.m_6080_();
    }

    /**
     * World position of the given perch spot on the player. Spots 1 and 2 are
     * offset sideways, spot 3 is lower, any other spot is centered.
     */
    static net.minecraft.world.phys.Vec3 perchPoint(Player player, int perchSpot) {
        // Offsets in model units (16 per block).
        double perchX = perchSpot == 1 ? -6.0D : perchSpot == 2 ? 6.0D : 0.0D;
        double perchY = perchSpot == 3 ? -8.0D : 0.0D;
        double blockUnits = 1.501D;
        double localRight = -perchX / 16.0D * 0.9375D;
        double localUp = (blockUnits - perchY / 16.0D) * 0.9375D;
        // Rotate the sideways offset by the player's body yaw.
        double rad = Math.toRadians(180.0D - player.f_20883_);
        double rightX = Math.cos(rad) * localRight;
        double rightZ = -Math.sin(rad) * localRight;
        return player.m_20182_().m_82520_(rightX, localUp, rightZ);
    }

    /**
     * Scans down from startY for up to maxDepth blocks and returns the top of
     * the first block with a collision shape, provided the block above it has
     * no fluid and no collision. NaN otherwise.
     */
    private static double findGroundTop(Level level, double x, double startY, double z, int maxDepth) {
        // The loop is inclusive, so maxDepth 4 checks five block positions from startY downward.
        net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos();
        int startBlockY = (int) Math.floor(startY);
        for (int depth = 0; depth <= maxDepth; depth++) {
            pos.m_122169_(x, startBlockY - depth, z);
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(pos);
            // A position with no collision shape is skipped and the scan goes one block lower.
            if (state.m_60812_(level, pos).m_83281_()) {
                continue;
            }
            net.minecraft.core.BlockPos above = pos.m_7494_();
            // Fluid or collision above the first solid block ends the scan with NaN; deeper blocks
            // are never tried.
            if (!level.m_6425_(above).m_76178_()) {
                return Double.NaN;
            }
            if (!level.m_8055_(above).m_60812_(level, above).m_83281_()) {
                return Double.NaN;
            }
            // Returns the block's Y plus the top of its collision shape: a full block at y 63
            // gives 64.0, a bottom slab 63.5.
            return pos.m_123342_() + state.m_60812_(level, pos).m_83297_(net.minecraft.core.Direction.Axis.Y);
        }
        return Double.NaN;
    }

    /**
     * Steers by blending velocity, not by pathfinding, so obstacles are not avoided. Within
     * FLYING_STOP_DISTANCE it only damps the motion by 0.7.
     */
    private static void moveFlyingPetToward(Entity pet, net.minecraft.world.phys.Vec3 targetPos, double moveSpeed) {
        net.minecraft.world.phys.Vec3 currentPos = pet.m_20182_();
        net.minecraft.world.phys.Vec3 toTarget = targetPos.m_82546_(currentPos);
        double distance = toTarget.m_82553_();
        if (distance < FLYING_STOP_DISTANCE) {
            // Close enough: slow down.
            pet.m_20256_(pet.m_20184_().m_82490_(0.7D));
            return;
        }
        net.minecraft.world.phys.Vec3 direction = toTarget.m_82541_();
        // Clamping the unit direction's Y and then normalising again reduces the vertical share.
        // Example: (0.6, 0.8, 0) becomes (0.6, 0.35, 0), then about (0.864, 0.504, 0).
        double clampedY = Math.max(-FLYING_VERTICAL_CLAMP, Math.min(FLYING_VERTICAL_CLAMP, direction.f_82480_));
        net.minecraft.world.phys.Vec3 desiredDirection = new net.minecraft.world.phys.Vec3(direction.f_82479_, clampedY, direction.f_82481_);
        if (desiredDirection.m_82556_() < 1.0E-8D) {
            // No usable direction: slow down.
            pet.m_20256_(pet.m_20184_().m_82490_(0.7D));
            return;
        }
        desiredDirection = desiredDirection.m_82541_();
        net.minecraft.world.phys.Vec3 desiredMotion = desiredDirection.m_82490_(moveSpeed);
        net.minecraft.world.phys.Vec3 currentMotion = pet.m_20184_();
        // Blend the current motion with the desired motion.
        net.minecraft.world.phys.Vec3 smoothedMotion = currentMotion.m_82490_(0.75D)
                .m_82549_(desiredMotion.m_82490_(FLYING_MOTION_SMOOTHING));
        pet.m_20256_(smoothedMotion);
        if (smoothedMotion.m_165925_() > 1.0E-4D) {
            // The heading is set only while the motion's m_165925_ value exceeds 1.0E-4, so a
            // nearly still pet keeps its heading. It is the x–z atan2 in degrees, minus 90.
            float targetYaw = (float) (Math.atan2(smoothedMotion.f_82481_, smoothedMotion.f_82479_) * (180.0D / Math.PI)) - 90.0F;
            pet.m_146922_(targetYaw);
            pet.f_19859_ = targetYaw;
        }
    }

    /**
     * The follow radii are squared once at construction so they can be compared with squared
     * distances directly. verticalRange stays unsquared because it is used as a box half-height
     * and as a plain Y tolerance.
     */
    private static final class MovementProfile {
        final double followMaxDistanceSqr;
        final double followMinDistanceSqr;
        final double verticalRange;
        final double speedMultiplier;
        final double speedFloor;
        final boolean sortByPlayerFirst;

        MovementProfile(double followMaxDistance, double followMinDistance, double verticalRange, double speedMultiplier, double speedFloor, boolean sortByPlayerFirst) {
            this.followMaxDistanceSqr = followMaxDistance * followMaxDistance;
            this.followMinDistanceSqr = followMinDistance * followMinDistance;
            this.verticalRange = verticalRange;
            this.speedMultiplier = speedMultiplier;
            this.speedFloor = speedFloor;
            this.sortByPlayerFirst = sortByPlayerFirst;
        }
    }
}
