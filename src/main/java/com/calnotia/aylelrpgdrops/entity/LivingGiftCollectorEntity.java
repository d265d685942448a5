/*
 * Defines a GeckoLib-animated collector pet built on PathfinderMob. It stores the same pet id,
 * owner id, type and speed fields as HorseCollectorEntity and saves them under the same NBT keys.
 * The "main" controller calls chooseAnimation, a small state machine over clientFolded,
 * clientLastMoveTick and clientCurrent that switches between stand, run and a fold-to-closed
 * sequence. A separate "action" controller plays the grab clip only when playPickupAnimation
 * triggers it. Rename items are routed to PetRenameEffect, and several inherited checks are
 * overridden to return false.
 */
package com.calnotia.aylelrpgdrops.entity;

import com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect;
import com.calnotia.aylelrpgdrops.items.PetRenameItem;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class LivingGiftCollectorEntity extends PathfinderMob implements GeoEntity, CollectorPetData, CollectorPetData.PickupAnimated, PetRenameEffect.RenameableCollectorPet {
    private static final String ANIM = "animation.living_gift_collector_pet.";
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop(ANIM + "run");
    private static final RawAnimation STAND = RawAnimation.begin().thenLoop(ANIM + "stand");
    /**
     * Plays fold once, then loops closed; chooseAnimation keeps it until movement is seen again.
     */
    private static final RawAnimation FOLD_THEN_CLOSED = RawAnimation.begin().thenPlay(ANIM + "fold").thenLoop(ANIM + "closed");
    /**
     * Unfold plays once before run loops, so leaving the folded state doesn't jump straight to
     * running.
     */
    private static final RawAnimation UNFOLD_THEN_RUN = RawAnimation.begin().thenPlay(ANIM + "unfold").thenLoop(ANIM + "run");
    /**
     * Played once per trigger on the action controller, under the name grab that
     * playPickupAnimation uses.
     */
    private static final RawAnimation GRAB = RawAnimation.begin().thenPlay(ANIM + "grab");

    // Idle ticks after the last movement before the gift folds into the closed present.
    private static final int TICKS_BEFORE_FOLDING = 30;
    // Minimum ticks between two grab animations, so rapid pickups collapse to a single snap.
    private static final int GRAB_COOLDOWN_TICKS = 10;

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";
    private static final String DEFAULT_PET_TYPE = "ground_living_gift";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    private String collectorPetType = DEFAULT_PET_TYPE;
    /**
     * Only stored and saved; it is separate from the 0.25 that createAttributes gives f_22279_,
     * and nothing here writes it into an attribute.
     */
    private double collectorMoveSpeed = 0.34D;

    /**
     * Per-instance GeckoLib cache, created with this entity and returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Tick count at which the grab animation was last started. Initialised one cooldown
    // below zero so the very first pickup after spawn isn't throttled.
    private int lastGrabTick = -GRAB_COOLDOWN_TICKS;

    // Client-side animation state used by the main controller to pick fold, closed, run or stand.
    private int clientLastMoveTick;
    private boolean clientFolded;
    /**
     * Compared by reference against the static RawAnimation constants, so it must only ever hold
     * one of them.
     */
    private RawAnimation clientCurrent = STAND;

    public LivingGiftCollectorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Extends the PathfinderMob base attributes with 10.0 for f_22276_ and 0.25 for f_22279_.
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 10.0D)
            .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    public void setCollectorPetUuid(@Nullable UUID uuid) {
        this.collectorPetUuid = uuid;
    }

    @Override
    @Nullable
    public UUID getCollectorPetUuid() {
        return this.collectorPetUuid;
    }

    @Override
    public void setCollectorOwnerUuid(@Nullable UUID uuid) {
        this.collectorOwnerUuid = uuid;
    }

    @Override
    @Nullable
    public UUID getCollectorOwnerUuid() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        this.collectorPetType = (petType != null && !petType.isBlank())
            ? petType
            : DEFAULT_PET_TYPE;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Only clamps and stores the value, e.g. -1.0 becomes 0.0; unlike HorseCollectorEntity's
        // setter, it does not touch the f_22279_ attribute.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    @Override
    public void playPickupAnimation() {
        // Returns early when m_5776_ on the level is true, so the cooldown is checked and updated
        // only when it is false.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // Throttle so rapid pickups don't restart the grab animation every tick.
        if (this.f_19797_ - this.lastGrabTick < GRAB_COOLDOWN_TICKS) {
            return;
        }
        // Example: after a grab at tick 50, calls at ticks 51 to 59 return early, and the next one
        // from tick 60 plays again.
        this.lastGrabTick = this.f_19797_;
        // The controller and animation names must match the "action" controller and the "grab"
        // triggerable registered in registerControllers.
        this.triggerAnim("action", "grab");
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6549_(EntityType<?> entityType) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Returns false for every damage source and amount.
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Returns false for any fall distance, multiplier and source.
        return false;
    }

    // GeckoLib animation registration

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller uses a 3-tick transition between the animations chosen by
        // chooseAnimation.
        controllers.add(
            new AnimationController<>(this, "main", 3, this::chooseAnimation)
                .setAnimationSpeedHandler(gift -> {
                    // Only the run loop and the unfold-then-run sequence are scaled; stand, fold
                    // and closed always play at 1.0.
                    if (gift.clientCurrent != RUN && gift.clientCurrent != UNFOLD_THEN_RUN) {
                        return 1.0D;
                    }
                    double speed = gift.m_20184_().m_165924_();
                    // Playback speed is the m_165924_ length of the m_20184_ vector divided by
                    // 0.14 and clamped to [0.7, 2.0]. For example, 0.07 gives 0.5 and clamps to
                    // 0.7, 0.14 gives 1.0, and 0.35 gives 2.5 and clamps to 2.0.
                    return Math.max(0.7D, Math.min(2.0D, speed / 0.14D));
                }));
        // Separate controller lets the action animation overlay the main one without
        // competing for the same controller.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
            .triggerableAnim("grab", GRAB));
    }

    /**
     * Called by the main controller. It reassigns clientCurrent only on a real state change, so
     * the controller keeps receiving the same animation object while a sequence plays.
     */
    private PlayState chooseAnimation(AnimationState<LivingGiftCollectorEntity> state) {
        if (state.isMoving()) {
            // Each moving frame records the current f_19797_, which restarts the idle count used
            // for folding.
            this.clientLastMoveTick = this.f_19797_;
            // Leaving the folded state always goes through UNFOLD_THEN_RUN. The next branch leaves
            // that sequence alone, so a switch to RUN doesn't cut the unfold short.
            if (this.clientFolded) {
                this.clientFolded = false;
                this.clientCurrent = UNFOLD_THEN_RUN;
            } else if (this.clientCurrent != RUN && this.clientCurrent != UNFOLD_THEN_RUN) {
                this.clientCurrent = RUN;
            }
        } else {
            // Folds only after more than TICKS_BEFORE_FOLDING idle ticks: with the last movement
            // at tick 100, folding starts at tick 131, since 131 - 100 = 31 > 30.
            // clientLastMoveTick starts at 0, so a gift that hasn't moved since f_19797_ passed 30
            // folds on its first idle frame.
            if (!this.clientFolded && (this.f_19797_ - this.clientLastMoveTick) > TICKS_BEFORE_FOLDING) {
                this.clientFolded = true;
                this.clientCurrent = FOLD_THEN_CLOSED;
            } else if (!this.clientFolded && this.clientCurrent != STAND) {
                this.clientCurrent = STAND;
            }
        }
        return state.setAndContinue(this.clientCurrent);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    // NBT

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Same optional-UUID scheme as HorseCollectorEntity: null ids are left out of the tag, and
        // missing keys leave the field unchanged on load.
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        // Type and speed are always written, even at their defaults.
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            this.collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        }
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            this.collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        }
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            // Assigned as read, without the DEFAULT_PET_TYPE fallback of setCollectorPetType.
            this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            // Negative stored speeds load as 0.0; no attribute is updated here, and there is no
            // trailing call as in HorseCollectorEntity's load.
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
    }

    // Rename effect

    @Override
    public String getCurrentCollectorDisplayName() {
        // Prefers the custom name from m_7770_ and falls back to m_7755_ when none is set.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or whitespace-only names are ignored; others are trimmed, e.g. " Gift " becomes
        // "Gift".
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Either interaction route sends a held PetRenameItem to PetRenameEffect and returns its
        // result instead of the inherited handling.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public boolean m_6094_() {
        // Returns false unconditionally.
        return false;
    }

    /**
     * The empty body replaces the inherited behaviour with nothing.
     */
    @Override
    protected void m_6138_() {
    }
}
