/*
 * Runs one update of a Mob collector pet on the server: it keeps the pet near the player and sends
 * it after dropped items nearby. updateAquaPet first teleports a pet that has strayed more than 30
 * blocks. For Mob pets it then lets tryPickupAqua claim the call before the follow distances are
 * checked. The search cooldown, target lock, blacklist and navigation cooldown all live in the
 * ActiveCollectorPetData passed in, so behaviour across calls depends on that same object being
 * passed each time.
 */
package com.calnotia.aylelrpgdrops.effectsitems;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.CollectorPetInsertMagicBag;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

class EffectCollectorAquaPet {
    private static final double MAX_DISTANCE_BEFORE_TELEPORT = 30.0;
    private static final double FOLLOW_MIN_DISTANCE = 2.0;
    private static final double FOLLOW_MAX_DISTANCE = 7.5;
    private static final double ITEM_SEARCH_VERTICAL_RANGE = 6.0;
    private static final double PICKUP_REACH_DISTANCE = 2.5;
    private static final int NAVIGATION_RECALC_DELAY = 10;
    private static final int TARGET_LOCK_DURATION = 20;

    static void updateAquaPet(ServerPlayer player, Entity pet, ItemStack stack, EffectCollectorPet.ActiveCollectorPetData data) {
        double moveSpeed = EffectCollectorPet.getMoveSpeed(stack);
        // Navigation speed has a floor of 0.8: a move speed of 0.1 gives 0.5, which is raised to
        // 0.8, while 0.3 gives 1.5.
        double navSpeed = Math.max(0.8, moveSpeed * 5.0);
        // A squared distance, compared against squared constants below so no square root is
        // needed; 30 blocks becomes 900.
        double distSq = pet.m_20280_(player);

        if (distSq > MAX_DISTANCE_BEFORE_TELEPORT * MAX_DISTANCE_BEFORE_TELEPORT) {
            Vec3 pos = player.m_20182_();
            pet.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            // Zeroing the cooldown and dropping the target lock after a teleport makes the next
            // pickup choose and path from the new position at once.
            data.navigationRecalcCooldown = 0;
            EffectCollectorPet.resetTargetLock(data);
            return;
        }

        // Pets that are not a Mob only get the teleport above; the Mob cast inside tryPickupAqua
        // holds because it is only called here.
        if (pet instanceof Mob mob) {
            if (tryPickupAqua(player, pet, stack, navSpeed, data)) {
                return;
            }
            // Between 2 and 7.5 blocks nothing new is issued, so any path already running
            // continues.
            if (distSq > FOLLOW_MAX_DISTANCE * FOLLOW_MAX_DISTANCE) {
                mob.m_21573_().m_5624_(player, navSpeed);
                data.navigationRecalcCooldown = 0;
                return;
            }
            if (distSq < FOLLOW_MIN_DISTANCE * FOLLOW_MIN_DISTANCE) {
                mob.m_21573_().m_26573_();
                data.navigationRecalcCooldown = 0;
            }
        }
    }

    /**
     * Returns true while the pet is busy with an item, which makes the caller skip following. On
     * cooldown calls it only counts down and reports whether a target is held. A full search runs
     * once the cooldown reaches zero.
     */
    private static boolean tryPickupAqua(ServerPlayer player, Entity pet, ItemStack stack, double navSpeed, EffectCollectorPet.ActiveCollectorPetData data) {
        if (data.itemSearchCooldown > 0) {
            data.itemSearchCooldown--;
            return data.currentTargetItemUuid != null;
        }
        data.itemSearchCooldown = EffectCollectorPet.ITEM_SEARCH_COOLDOWN_TICKS;
        double radius = EffectCollectorPet.getPickupRadius(stack);
        AABB box = player.m_20191_().m_82377_(radius, ITEM_SEARCH_VERTICAL_RANGE, radius);
        // Blacklist values count searches, not calls: an entry at 3 drops to 2 and then 1 on the
        // next two searches, and is removed on the third.
        data.blacklistedItems.entrySet().removeIf(entry -> {
            entry.setValue(entry.getValue() - 1);
            return entry.getValue() <= 0;
        });
        List<ItemEntity> items = player.m_9236_().m_6443_(ItemEntity.class, box,
            i -> i.m_6084_() && !i.m_32063_() && !i.m_32055_().m_41619_()
                && !data.blacklistedItems.containsKey(i.m_20148_()));
        if (items.isEmpty()) {
            EffectCollectorPet.resetTargetLock(data);
            return false;
        }

        ItemEntity target = null;
        // A locked target is kept only while it still passes the same filters and overlaps the
        // box. The lock loses one per search, so after 20 searches a fresh nearest item is picked.
        if (data.currentTargetItemUuid != null && data.targetLockTicks > 0) {
            Entity existing = player.m_284548_().m_8791_(data.currentTargetItemUuid);
            if (existing instanceof ItemEntity existingItem && existingItem.m_6084_() && !existingItem.m_32063_()
                    && !existingItem.m_32055_().m_41619_()
                    && !data.blacklistedItems.containsKey(existingItem.m_20148_())
                    && box.m_82381_(existingItem.m_20191_())) {
                target = existingItem;
                data.targetLockTicks--;
            } else {
                EffectCollectorPet.resetTargetLock(data);
            }
        }
        if (target == null) {
            items.sort(Comparator.comparingDouble(pet::m_20280_));
            target = items.get(0);
            data.currentTargetItemUuid = target.m_20148_();
            data.targetLockTicks = TARGET_LOCK_DURATION;
        }
        if (EffectCollectorPet.tickStuckTargetAndShouldReset(data, target.m_20148_(), pet, target)) {
            return false;
        }

        if (pet.m_20280_(target) > PICKUP_REACH_DISTANCE * PICKUP_REACH_DISTANCE) {
            // Path requests are throttled: after one is issued, the next 10 navigating calls only
            // count down.
            if (data.navigationRecalcCooldown <= 0) {
                ((Mob) pet).m_21573_().m_5624_(target, navSpeed);
                data.navigationRecalcCooldown = NAVIGATION_RECALC_DELAY;
            } else {
                data.navigationRecalcCooldown--;
            }
            return true;
        }

        if (!target.m_6084_() || target.m_32055_().m_41619_()) {
            EffectCollectorPet.resetTargetLock(data);
            return false;
        }

        // Insertion works on a copy, so the world stack changes only after the result is known;
        // the count left on the copy is what could not be stored.
        ItemStack original = target.m_32055_();
        ItemStack copy = original.m_41777_();
        AbstractCollectorPetItem collectorItem = (AbstractCollectorPetItem) stack.m_41720_();
        com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment equipment =
                com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler.get(player);
        int insertedCount = CollectorPetInsertMagicBag.tryInsertItem(
                player, copy,
                collectorItem.getStorageOrder(stack),
                equipment != null ? equipment::getPetInventory : null,
                collectorItem.getOpenInventorySlots(stack));
        int remainingCount = copy.m_41613_();
        if (insertedCount > 0) {
            // The last argument is true unless m_19749_ on the item returns a Player.
            EffectCollectorPet.addCollectedItems(player, original, insertedCount, !(target.m_19749_() instanceof Player));
        }
        // If everything was stored the item entity is removed; otherwise the world stack shrinks
        // to the leftover, e.g. 64 with 40 stored leaves 24.
        if (remainingCount <= 0) {
            target.m_146870_();
        } else {
            original.m_41764_(remainingCount);
        }
        data.navigationRecalcCooldown = 0;
        EffectCollectorPet.resetTargetLock(data);
        // Returning false after a pickup lets the follow rules run in the same call.
        return false;
    }
}
