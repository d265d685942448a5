/*
 * Defines a GeckoLib-animated collector pet built directly on PathfinderMob. It uses the same pet
 * id, owner id, type and speed fields and the same tag keys as the other collectors. Two animation
 * controllers run side by side. "main" loops walk or idle depending on whether the pet is moving,
 * at a playback rate derived from horizontal velocity. "action" plays the grab clip only when
 * playPickupAnimation triggers it, at most once every 12 ticks. createAttributes returns an
 * attribute builder for this type. PetRenameItem interactions go to PetRenameEffect, and damage,
 * fall damage and other hooks return fixed false values.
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

public class PenguinCollectorEntity extends PathfinderMob implements GeoEntity, CollectorPetData, CollectorPetData.PickupAnimated, PetRenameEffect.RenameableCollectorPet {

    /**
     * This prefix is joined to each clip name below to form the full animation id.
     */
    private static final String ANIM = "animation.penguin_collector_pet.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    // GeckoLib scales the walk playback speed from the pet's real movement speed.
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    private static final RawAnimation GRAB = RawAnimation.begin().thenPlay(ANIM + "grab");
    /**
     * Minimum gap in ticks between grab triggers; it also seeds lastGrabTick.
     */
    private static final int GRAB_COOLDOWN_TICKS = 12;
    /**
     * The horizontal speed at which walk plays at rate 1.0; walkSpeedFactor divides by it.
     */
    private static final double WALK_REFERENCE_SPEED = 0.12D;
    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";
    private static final String DEFAULT_PET_TYPE = "ground_penguin";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    private String collectorPetType = DEFAULT_PET_TYPE;
    /**
     * This value is only stored and saved. Nothing in this class copies it into an attribute, so
     * movement uses the attribute value set through createAttributes.
     */
    private double collectorMoveSpeed = 0.31D;

    /**
     * Created once per instance and handed to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Starts at -12 so that the first grab passes the cooldown even at tick 0: 0 - (-12) = 12,
     * which is not below 12.
     */
    private int lastGrabTick = -GRAB_COOLDOWN_TICKS;

    public PenguinCollectorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adds the values 10.0 for Attributes.f_22276_ and 0.25 for Attributes.f_22279_ on top of
        // the PathfinderMob.m_21552_() builder.
        return PathfinderMob.m_21552_()
            .m_22268_(Attributes.f_22276_, 10.0D)
            .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    public void setCollectorPetUuid(@Nullable UUID uuid) {
        this.collectorPetUuid = uuid;
    }

    @Nullable
    @Override
    public UUID getCollectorPetUuid() {
        return this.collectorPetUuid;
    }

    @Override
    public void setCollectorOwnerUuid(@Nullable UUID uuid) {
        this.collectorOwnerUuid = uuid;
    }

    @Nullable
    @Override
    public UUID getCollectorOwnerUuid() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        // Null or blank input restores DEFAULT_PET_TYPE.
        this.collectorPetType = petType == null || petType.isBlank() ? DEFAULT_PET_TYPE : petType;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Clamps negatives to 0.0 and, unlike the other collectors, updates no attribute.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    @Override
    public void playPickupAnimation() {
        // Returns immediately whenever m_9236_().m_5776_() is true, so triggering happens only
        // when that check is false.
        if (this.m_9236_().m_5776_()) {
            return;
        }
        // The cooldown uses f_19797_ as its clock. After a grab at tick 100, a call at tick 105 is
        // dropped because the gap is 5. The next grab plays at tick 112 or later, when the gap
        // reaches 12.
        if (this.f_19797_ - this.lastGrabTick < GRAB_COOLDOWN_TICKS) {
            return;
        }
        this.lastGrabTick = this.f_19797_;
        // The controller name "action" and the animation name "grab" must match the ones
        // registered in registerControllers, or nothing plays.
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

    /**
     * Returns false without calling super, so the inherited damage handling never runs. m_142535_
     * below does the same.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "main" blends over 4 ticks and asks chooseAnimation on each update. Its playback speed
        // comes from walkSpeedFactor of the controller's entity.
        controllers.add(new AnimationController<>(this, "main", 4, this::chooseAnimation)
            .setAnimationSpeedHandler(entity -> entity.walkSpeedFactor()));
        // "action" always returns STOP from its state handler, so it stays idle unless triggerAnim
        // starts its "grab" clip.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
            .triggerableAnim("grab", GRAB));
    }

    private double walkSpeedFactor() {
        // Takes the horizontal length of the velocity vector, which is then measured against
        // WALK_REFERENCE_SPEED.
        double horizontalSpeed = this.m_20184_().m_165924_();
        // Below 0.01 the rate stays at 1.0, so near-still motion does not drop to the 0.7 floor.
        if (horizontalSpeed < 0.01D) {
            return 1.0D;
        }
        // The ratio is clamped to the range 0.7 to 2.0. For example, 0.06 gives 0.5, raised to
        // 0.7. 0.18 gives 1.5. 0.30 gives 2.5, capped at 2.0.
        return Math.max(0.7D, Math.min(2.0D, horizontalSpeed / WALK_REFERENCE_SPEED));
    }

    private PlayState chooseAnimation(AnimationState<PenguinCollectorEntity> state) {
        // Chooses WALK while the animation state reports movement and IDLE otherwise.
        // setAndContinue keeps the "main" controller playing rather than stopping it.
        RawAnimation next = state.isMoving() ? WALK : IDLE;
        return state.setAndContinue(next);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // The UUID keys are written only when set, while type and speed are always written.
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // This restores only the fields. Unlike the other collectors, it touches no attribute
        // after loading.
        super.m_7378_(tag);
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            this.collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        }
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            this.collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        }
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Returns the m_7770_() text when it is non-null, and the m_7755_() text otherwise.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // A null or blank name leaves the current name unchanged. Otherwise the trimmed text, for
        // example "Pip" from " Pip ", is applied, followed by m_20340_(true).
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A PetRenameItem in the used hand returns the rename handler's result and skips super.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // This routes the same way as the overload above, so both interaction paths can rename the
        // pet.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Empty override: the inherited body of this method never runs.
     */
    protected void m_6138_() {}

    @Override
    public boolean m_6094_() {
        return false;
    }
}
