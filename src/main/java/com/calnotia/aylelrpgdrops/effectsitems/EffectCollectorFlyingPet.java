/*
 * Moves a flying collector pet by setting its motion directly instead of using navigation.
 * updateFlyingPet teleports the pet to 1.6 above the player if it is more than 30 blocks away.
 * Otherwise tryPickupFlying may claim the call to steer toward an item. If it does not, the pet
 * either closes in on the player or hovers at a point beside them. All steering goes through
 * moveFlyingPetToward, which blends the current motion with the desired motion. Search, lock and
 * blacklist state is shared with the other pet kinds through ActiveCollectorPetData.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

class EffectCollectorFlyingPet {
    private static final double MAX_DISTANCE_BEFORE_TELEPORT = 30.0;
    private static final double FLYING_FOLLOW_HEIGHT = 1.6;
    private static final double FLYING_STOP_DISTANCE = 0.9;
    private static final double FLYING_IDLE_DISTANCE = 1.75;
    private static final double FLYING_FOLLOW_MAX_DISTANCE = 3.5;
    private static final double FLYING_MOTION_SMOOTHING = 0.25;
    private static final double FLYING_VERTICAL_CLAMP = 0.35;
    private static final double ITEM_SEARCH_VERTICAL_RANGE = 4.0;
    private static final double PICKUP_REACH_DISTANCE = 2.5;
    private static final int TARGET_LOCK_DURATION = 20;

    static void updateFlyingPet(ServerPlayer player, Entity pet, ItemStack stack, EffectCollectorPet.ActiveCollectorPetData data) {
        double moveSpeed = EffectCollectorPet.getMoveSpeed(stack);
        double distSq = pet.m_20280_(player);
        pet.m_20242_(true);

        if (distSq > MAX_DISTANCE_BEFORE_TELEPORT * MAX_DISTANCE_BEFORE_TELEPORT) {
            // The pet lands 1.6 above the player with zero motion, so no leftover speed carries it
            // off again.
            Vec3 safePos = player.m_20182_().m_82520_(0.0, FLYING_FOLLOW_HEIGHT, 0.0);
            pet.m_6021_(safePos.f_82479_, safePos.f_82480_, safePos.f_82481_);
            pet.m_20256_(Vec3.f_82478_);
            data.navigationRecalcCooldown = 0;
            EffectCollectorPet.resetTargetLock(data);
            return;
        }

        // Steering toward an item takes priority over following, so no follow motion is set in a
        // call where the pet is heading for an item.
        if (tryPickupFlying(player, pet, stack, moveSpeed, data)) {
            return;
        }

        if (distSq > FLYING_FOLLOW_MAX_DISTANCE * FLYING_FOLLOW_MAX_DISTANCE) {
            Vec3 targetPos = player.m_20182_().m_82520_(0.0, FLYING_FOLLOW_HEIGHT, 0.0);
            moveFlyingPetToward(pet, targetPos, moveSpeed);
            data.navigationRecalcCooldown = 0;
        } else {
            // The hover point sits 1.2 to the side of the player at follow height. It is rotated
            // by the negated player yaw, so it turns with the player.
            Vec3 idleOffset = new Vec3(1.2, FLYING_FOLLOW_HEIGHT, 0.0)
                .m_82524_((float) Math.toRadians(-player.m_146908_()));
            Vec3 idleTarget = player.m_20182_().m_82549_(idleOffset);
            if (pet.m_20182_().m_82557_(idleTarget) > (FLYING_IDLE_DISTANCE * FLYING_IDLE_DISTANCE)) {
                moveFlyingPetToward(pet, idleTarget, moveSpeed);
            } else {
                // Close to the hover point, motion is scaled by 0.55 on each call, so 0.2 decays
                // to 0.11 and then about 0.06, letting the pet settle.
                pet.m_20256_(pet.m_20184_().m_82490_(0.55));
            }
        }
    }

    /**
     * Within 0.9 of the target the pet only slows down, by 0.7 per call, instead of being pushed
     * further.
     */
    private static void moveFlyingPetToward(Entity pet, Vec3 targetPos, double moveSpeed) {
        Vec3 currentPos = pet.m_20182_();
        Vec3 toTarget = targetPos.m_82546_(currentPos);
        double distance = toTarget.m_82553_();

        if (distance < FLYING_STOP_DISTANCE) {
            pet.m_20256_(pet.m_20184_().m_82490_(0.7));
            return;
        }

        Vec3 direction = toTarget.m_82541_();
        // The vertical part of the unit direction is clamped to ±0.35 and the vector is normalized
        // again. A straight climb with y 0.9 is capped at 0.35, which gives a flatter path.
        double vertical = Math.max(-FLYING_VERTICAL_CLAMP, Math.min(FLYING_VERTICAL_CLAMP, direction.f_82480_));
        Vec3 adjustedDirection = new Vec3(direction.f_82479_, vertical, direction.f_82481_);
        // Guards the second normalization against a near-zero vector.
        if (adjustedDirection.m_82556_() < 1.0E-8) {
            pet.m_20256_(pet.m_20184_().m_82490_(0.7));
            return;
        }

        adjustedDirection = adjustedDirection.m_82541_();
        // Speed has a floor of 0.08; a move speed of 0.3 gives 0.27.
        double speed = Math.max(0.08, moveSpeed * 0.9);
        Vec3 desiredMotion = adjustedDirection.m_82490_(speed);
        // Each call keeps 75% of the old motion and adds 25% of the desired motion. From rest
        // toward a desired 0.27, the speed goes 0.0675, then about 0.118, and approaches 0.27.
        Vec3 smoothedMotion = pet.m_20184_()
            .m_82490_(1.0 - FLYING_MOTION_SMOOTHING)
            .m_82549_(desiredMotion.m_82490_(FLYING_MOTION_SMOOTHING));
        pet.m_20256_(smoothedMotion);

        // The yaw is updated only when there is horizontal motion. atan2 of z over x in degrees,
        // minus 90, turns motion along +z into a yaw of 0. Setting f_19859_ to the same value as
        // well avoids a turn being interpolated between the two.
        if (smoothedMotion.m_165925_() > 1.0E-4) {
            float yRot = (float) (Math.atan2(smoothedMotion.f_82481_, smoothedMotion.f_82479_) * (180.0 / Math.PI)) - 90.0f;
            pet.m_146922_(yRot);
            pet.f_19859_ = yRot;
        }
    }

    /**
     * Same contract as the ground and aqua variants: true means the pet is busy with an item and
     * the caller must not follow. On cooldown calls it only reports whether a target is still
     * held.
     */
    private static boolean tryPickupFlying(ServerPlayer player, Entity pet, ItemStack stack, double moveSpeed, EffectCollectorPet.ActiveCollectorPetData data) {
        if (data.itemSearchCooldown > 0) {
            data.itemSearchCooldown--;
            return data.currentTargetItemUuid != null;
        }
        data.itemSearchCooldown = EffectCollectorPet.ITEM_SEARCH_COOLDOWN_TICKS;
        double radius = EffectCollectorPet.getPickupRadius(stack);
        AABB searchBox = player.m_20191_().m_82377_(radius, ITEM_SEARCH_VERTICAL_RANGE, radius);
        // Each blacklist entry loses one per search and is removed once it reaches zero or below.
        data.blacklistedItems.entrySet().removeIf(entry -> {
            entry.setValue(entry.getValue() - 1);
            return entry.getValue() <= 0;
        });

        List<ItemEntity> items = player.m_9236_().m_6443_(ItemEntity.class, searchBox,
            i -> i.m_6084_() && !i.m_32063_() && !i.m_32055_().m_41619_()
                && !data.blacklistedItems.containsKey(i.m_20148_()));
        if (items.isEmpty()) {
            EffectCollectorPet.resetTargetLock(data);
            return false;
        }

        ItemEntity target = null;
        // Reuses the locked item while it stays valid and inside the box, spending one unit of the
        // 20-search lock each time.
        if (data.currentTargetItemUuid != null && data.targetLockTicks > 0) {
            Entity existing = player.m_284548_().m_8791_(data.currentTargetItemUuid);
            if (existing instanceof ItemEntity existingItem && existingItem.m_6084_() && !existingItem.m_32063_()
                    && !existingItem.m_32055_().m_41619_()
                    && !data.blacklistedItems.containsKey(existingItem.m_20148_())
                    && searchBox.m_82381_(existingItem.m_20191_())) {
                target = existingItem;
                data.targetLockTicks--;
            } else {
                EffectCollectorPet.resetTargetLock(data);
            }
        }
        if (target == null) {
            // Picks the item nearest the player, with nearness to the pet breaking ties, so the
            // pet favours drops around the player over ones it happens to be close to.
            items.sort(Comparator.<ItemEntity>comparingDouble(i -> player.m_20280_(i)).thenComparingDouble(pet::m_20280_));
            target = items.get(0);
            data.currentTargetItemUuid = target.m_20148_();
            data.targetLockTicks = TARGET_LOCK_DURATION;
        }
        if (EffectCollectorPet.tickStuckTargetAndShouldReset(data, target.m_20148_(), pet, target)) {
            return false;
        }

        // Reach is measured to a point 0.15 above the item entity's position, and the pet is
        // steered to that point.
        Vec3 itemTargetPos = target.m_20182_().m_82520_(0.0, 0.15, 0.0);
        if (pet.m_20182_().m_82557_(itemTargetPos) > PICKUP_REACH_DISTANCE * PICKUP_REACH_DISTANCE) {
            moveFlyingPetToward(pet, itemTargetPos, moveSpeed);
            return true;
        }

        if (!target.m_6084_() || target.m_32055_().m_41619_()) {
            EffectCollectorPet.resetTargetLock(data);
            return false;
        }

        ItemStack original = target.m_32055_();
        ItemStack copy = original.m_41777_();
        AbstractCollectorPetItem collectorItem = (AbstractCollectorPetItem) stack.m_41720_();
        com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment equipment =
                com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler.get(player);
        // Items go into a copy first; what is left on the copy after insertion decides whether the
        // item entity is removed or only shrunk.
        int insertedCount = CollectorPetInsertMagicBag.tryInsertItem(
                player, copy,
                collectorItem.getStorageOrder(stack),
                equipment != null ? equipment::getPetInventory : null,
                collectorItem.getOpenInventorySlots(stack));
        int remainingCount = copy.m_41613_();
        if (insertedCount > 0) {
            // Only stored items are reported; the flag is true unless m_19749_ on the item returns
            // a Player.
            EffectCollectorPet.addCollectedItems(player, original, insertedCount, !(target.m_19749_() instanceof Player));
        }
        if (remainingCount <= 0) {
            target.m_146870_();
        } else {
            original.m_41764_(remainingCount);
        }
        data.navigationRecalcCooldown = 0;
        EffectCollectorPet.resetTargetLock(data);
        // Returning false lets the follow or hover motion run in the same call after a pickup.
        return false;
    }
}
