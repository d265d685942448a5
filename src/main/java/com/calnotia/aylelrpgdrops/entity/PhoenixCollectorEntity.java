/*
 * A collector pet that switches between a flying and a grounded state. Its airborne flag, perch
 * spot and owner id live in synced entity data, so every reader gets the same values. m_8097_
 * gives that data its defaults, and after that only setAirborne, setPerchSpot and
 * setCollectorOwnerUuid write to it. The animation chooser, the speed handler and the ember
 * spawner all treat the pet as flying only when airborne is true and the perch is 0. The collector
 * fields and the airborne flag round-trip through the tag methods, but every load resets the perch
 * to 0. A held PetRenameItem sends either interaction hook to PetRenameEffect.
 */
package com.calnotia.aylelrpgdrops.entity;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect;
import com.calnotia.aylelrpgdrops.items.PetRenameItem;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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

/**
 * Hybrid flying collector pet.
 */
public class PhoenixCollectorEntity extends PathfinderMob implements GeoEntity, CollectorPetData,
                                                                     CollectorPetData.Hybrid, PetRenameEffect.RenameableCollectorPet {

    /**
     * Read by isAirborne; its default in m_8097_ is true, so a new pet starts in the flying state.
     */
    private static final EntityDataAccessor<Boolean> DATA_AIRBORNE =
            SynchedEntityData.m_135353_(PhoenixCollectorEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Held as a byte. setPerchSpot keeps it within 0 to 3, and 0 counts as not perched for
     * animation, speed and embers.
     */
    private static final EntityDataAccessor<Byte> DATA_PERCH =
            SynchedEntityData.m_135353_(PhoenixCollectorEntity.class, EntityDataSerializers.f_135027_);

    /**
     * A second copy of collectorOwnerUuid, read by getSyncedOwnerUuid; an empty Optional means no
     * owner.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.m_135353_(PhoenixCollectorEntity.class, EntityDataSerializers.f_135041_);

    /**
     * Joined to each clip name: ANIM + "fly" gives "animation.phoenix_collector_pet.fly".
     */
    private static final String ANIM = "animation.phoenix_collector_pet.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM + "walk");
    /**
     * Plays takeoff once, then loops fly for as long as chooseAnimation keeps picking flight.
     */
    private static final RawAnimation TAKEOFF_THEN_FLY = RawAnimation.begin()
            .thenPlay(ANIM + "takeoff")
            .thenLoop(ANIM + "fly");
    /**
     * Plays land once, then loops idle; chosen only while clientLandedRecently is set.
     */
    private static final RawAnimation LAND_THEN_IDLE = RawAnimation.begin()
            .thenPlay(ANIM + "land")
            .thenLoop(ANIM + "idle");

    /**
     * Given to Attributes.f_22279_ in createAttributes. collectorMoveSpeed is never written into
     * that attribute in this class.
     */
    private static final double GROUND_SPEED_ATTRIBUTE = 0.25;

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";
    /**
     * Saved only by this class; on load a missing key counts as airborne.
     */
    private static final String NBT_AIRBORNE = "PhoenixAirborne";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * Also the fallback setCollectorPetType uses for null or blank input.
     */
    private String collectorPetType = "hybrid_phoenix";
    private double collectorMoveSpeed = 0.36;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set when chooseAnimation sees flight end, and cleared by a new takeoff or by walking.
     */
    private boolean clientLandedRecently;
    /**
     * Starts true, so a pet whose first animation frame is grounded counts as just landed and
     * plays LAND_THEN_IDLE.
     */
    private boolean clientWasFlying = true;
    /**
     * Counts down once per ember call while the pet flies; starting from 20, the first burst comes
     * on the 20th call.
     */
    private int clientEmberCooldown = 20;

    public PhoenixCollectorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // m_20242_(true) matches the true default of DATA_AIRBORNE, so the entity and its synced
        // flag agree before any setAirborne call.
        this.m_21530_();
        this.m_20242_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, GROUND_SPEED_ATTRIBUTE);
    }

    @Override
    protected void m_8097_() {
        // Runs first so the parent's synced entries exist before these three defaults are added.
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_AIRBORNE, true);
        this.f_19804_.m_135372_(DATA_PERCH, (byte) PERCH_NONE);
        this.f_19804_.m_135372_(DATA_OWNER, Optional.empty());
    }

    @Override
    public boolean isAirborne() {
        return this.f_19804_.m_135370_(DATA_AIRBORNE);
    }

    /**
     * Passes the same flag to the synced entry and to m_20242_ so the two stay in step; f_19789_
     * is zeroed on every call.
     */
    @Override
    public void setAirborne(boolean airborne) {
        this.f_19804_.m_135381_(DATA_AIRBORNE, airborne);
        this.m_20242_(airborne);
        this.f_19789_ = 0.0F;
    }

    @Override
    public int getPerchSpot() {
        return this.f_19804_.m_135370_(DATA_PERCH).intValue();
    }

    @Override
    public void setPerchSpot(int spot) {
        // Out-of-range input falls back to 0 rather than to the nearest bound: 2 stays 2, but 5
        // and -1 both become 0.
        int clamped = spot >= PERCH_NONE && spot <= PERCH_HEAD ? spot : PERCH_NONE;
        this.f_19804_.m_135381_(DATA_PERCH, (byte)clamped);
    }

    /**
     * Reads the synced copy, not collectorOwnerUuid; an empty Optional gives null.
     */
    @Nullable
    public UUID getSyncedOwnerUuid() {
        return this.f_19804_.m_135370_(DATA_OWNER).orElse(null);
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
        // The field is what gets saved and DATA_OWNER is what getSyncedOwnerUuid reads, so both
        // must change together through this setter.
        this.f_19804_.m_135381_(DATA_OWNER, Optional.ofNullable(uuid));
    }

    @Nullable
    @Override
    public UUID getCollectorOwnerUuid() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        // "  " or null becomes "hybrid_phoenix"; any other text is kept untrimmed.
        this.collectorPetType = petType != null && !petType.isBlank() ? petType : "hybrid_phoenix";
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Only stores the value, with negatives clamped to 0: -0.5 becomes 0.0.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    /**
     * From here to m_6094_ each override returns false for every argument without calling super,
     * and m_6138_ below is empty, so the parent logic behind them never runs for this pet.
     */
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
    public boolean m_6094_() {
        return false;
    }

    @Override
    protected void m_6138_() {
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Zeroed every call, as setAirborne also does.
        this.f_19789_ = 0.0F;
        // Re-applies m_20242_(true) whenever the pet should be airborne but m_20068_() reports
        // false, so the two cannot drift apart during flight.
        if (this.isAirborne() && !this.m_20068_()) {
            this.m_20242_(true);
        }
        if (this.m_9236_().m_5776_()) {
            this.spawnFlightEmbers();
        }
    }

    private void spawnFlightEmbers() {
        // Grounded or perched pets emit nothing, and their cooldown is left where it stopped.
        if (!this.isAirborne() || this.getPerchSpot() != PERCH_NONE) {
            return;
        }
        // With the counter at 1, this call brings it to 0 and the burst goes ahead.
        if (--this.clientEmberCooldown > 0) {
            return;
        }
        this.clientEmberCooldown = 20 + this.f_19796_.m_188503_(41);

        // back points opposite the heading from f_20883_. side swaps back's two horizontal
        // components and negates one, which gives a horizontal vector at right angles to it.
        Vec3 back = Vec3.m_82498_(0.0F, this.f_20883_).m_82490_(-1.0D);
        Vec3 side = new Vec3(-back.f_82481_, 0.0D, back.f_82479_);

        int grains = 6 + this.f_19796_.m_188503_(4);
        for (int i = 0; i < grains; ++i) {
            // along sets the distance behind the body and across sets the sideways spread. A draw
            // of 0.5 for both puts a grain 0.925 behind and centred.
            double along = 0.75D + this.f_19796_.m_188500_() * 0.35D;
            double across = (this.f_19796_.m_188500_() - 0.5D) * 0.4D;
            double x = this.m_20185_() + back.f_82479_ * along + side.f_82479_ * across;
            // A draw of 0.5 places the grain exactly 0.3 above the entity's position.
            double y = this.m_20186_() + 0.3D + (this.f_19796_.m_188500_() - 0.5D) * 0.15D;
            double z = this.m_20189_() + back.f_82481_ * along + side.f_82481_ * across;
            // Vertical speed is 0.003 - r * 0.008: r = 0 drifts up at 0.003, while r = 0.5 sinks
            // at -0.001.
            this.m_9236_().m_7106_(
                    CalnotiaRPGDrops.PHOENIX_EMBER.get(),
                    x, y, z,
                    (this.f_19796_.m_188500_() - 0.5D) * 0.02D,
                    0.003D - this.f_19796_.m_188500_() * 0.008D,
                    (this.f_19796_.m_188500_() - 0.5D) * 0.02D);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller named "main", with transition length 4, picks clips through
        // chooseAnimation and playback rate through the handler.
        controllers.add(new AnimationController<>(this, "main", 4, this::chooseAnimation)
                .setAnimationSpeedHandler(phoenix -> {
                    // Flying or perched pets always play at rate 1.0.
                    if (phoenix.isAirborne() || phoenix.getPerchSpot() != PERCH_NONE) {
                        return 1.0D;
                    }
                    // On the ground the rate is speed / 0.12 clamped to 0.6–2.5. For example 0.06
                    // gives 0.5, raised to 0.6; 0.24 gives 2.0; 0.36 gives 3.0, capped at 2.5.
                    double speed = phoenix.m_20184_().m_165924_();
                    return Math.max(0.6D, Math.min(2.5D, speed / 0.12D));
                }));
    }

    private PlayState chooseAnimation(AnimationState<PhoenixCollectorEntity> state) {
        // A perched pet with the airborne flag set does not count as flying and falls through to
        // the grounded clips.
        boolean flying = this.isAirborne() && this.getPerchSpot() == PERCH_NONE;

        // Runs once per change of state: landing sets clientLandedRecently and takeoff clears it.
        if (flying != this.clientWasFlying) {
            this.clientLandedRecently = !flying;
            this.clientWasFlying = flying;
        }

        if (flying) {
            return state.setAndContinue(TAKEOFF_THEN_FLY);
        }

        // Walking is chosen only off a perch. It clears the landed flag, so a later stop plays
        // plain IDLE instead of the landing again.
        if (this.getPerchSpot() == PERCH_NONE && state.isMoving()) {
            this.clientLandedRecently = false;
            return state.setAndContinue(WALK);
        }

        return state.setAndContinue(this.clientLandedRecently ? LAND_THEN_IDLE : IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Null ids are skipped and their keys stay absent, while type, speed and the airborne flag
        // are always written; the perch is not saved.
        super.m_7380_(tag);
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
        tag.m_128379_(NBT_AIRBORNE, this.isAirborne());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each key is read only if present, so a tag without it leaves that field at its current
        // value.
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            this.collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        }
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            // Goes through the setter so the synced DATA_OWNER copy is restored along with the
            // field.
            this.setCollectorOwnerUuid(tag.m_128342_(NBT_COLLECTOR_OWNER_UUID));
        }
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            // Assigned directly, so a stored blank type does not fall back to hybrid_phoenix.
            this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            // Clamped the same way as the setter: a stored -1.0 loads as 0.0.
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        // Every load resets the perch to 0. Airborne then becomes true if the key is missing or
        // holds true, and false only if it holds false.
        this.setPerchSpot(PERCH_NONE);
        this.setAirborne(!tag.m_128441_(NBT_AIRBORNE) || tag.m_128471_(NBT_AIRBORNE));
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Uses the m_7770_() name when there is one, otherwise the text of m_7755_().
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null, empty or whitespace-only names are ignored; others are trimmed first, so "  Ash "
        // is applied as "Ash".
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        // The same check runs in m_6071_, so whichever hook fires, a held PetRenameItem goes to
        // PetRenameEffect and never reaches super.
        ItemStack stack = player.m_21120_(hand);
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
}
