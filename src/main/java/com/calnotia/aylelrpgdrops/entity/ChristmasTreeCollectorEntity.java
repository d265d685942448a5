/*
 * A GeckoLib-animated ground collector pet that stores the same collector data as
 * BatCollectorEntity, under the same tag keys, and shares its rename and interaction routing.
 * Animation comes from a client-side rest state machine in chooseAnimation. It tracks the last
 * tick the entity moved and steps from idle to sitting to tree, with a wake transition when
 * movement resumes. The "main" controller scales walk playback to real horizontal speed. A second
 * "action" controller plays grab only when playPickupAnimation triggers it, throttled by a tick
 * cooldown. Most inherited behaviour is disabled by overrides that return false or do nothing.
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

/**
 * Collecteur "Christmas Tree" :
 *  - idle quand arrêté, walk quand en mouvement ;
 *  - au bout de quelques secondes immobile → "sit_down" puis "sit" ;
 *  - après plus longtemps → "to_tree" puis "tree" (état statue) ;
 *  - dès qu'il se remet en mouvement depuis l'état arbre : "wake" puis "walk" ;
 *  - "grab" se déclenche via playPickupAnimation.
 *
 * L'animation de marche est accélérée selon la vitesse réelle de déplacement
 * via un AnimationController avec animationSpeedHandler.
 */
public class ChristmasTreeCollectorEntity extends PathfinderMob implements GeoEntity,
        CollectorPetData,
        CollectorPetData.PickupAnimated,
        PetRenameEffect.RenameableCollectorPet {

    // ── Animations ─────────────────────────────────────────────────────────
    private static final String ANIM = "animation.christmas_tree_collector_pet.";
    /**
     * IDLE and WALK loop forever; chooseAnimation and the speed handler compare clientCurrent
     * against these exact instances by reference, so they must remain shared constants.
     */
    private static final RawAnimation IDLE            = RawAnimation.begin().thenLoop(ANIM + "idle");
    private static final RawAnimation WALK            = RawAnimation.begin().thenLoop(ANIM + "walk");

    // Entrée en "sit" : "sit_down" joue une fois puis enchaîne automatiquement la boucle "sit".
    private static final RawAnimation SIT_DOWN_THEN_SIT = RawAnimation.begin()
            .thenPlay(ANIM + "sit_down").thenLoop(ANIM + "sit");

    // L'arbre a la même intention que "sit" : transition une fois, puis boucle "tree".
    private static final RawAnimation BECOME_TREE     = RawAnimation.begin()
            .thenPlay(ANIM + "to_tree").thenLoop(ANIM + "tree");

    /**
     * Chosen only when movement resumes from TREE; wake plays once and then the walk loop
     * continues, but the speed handler returns 1.0 for it because it is not the WALK instance.
     */
    private static final RawAnimation WAKE_THEN_WALK   = RawAnimation.begin()
            .thenPlay(ANIM + "wake").thenLoop(ANIM + "walk");

    /**
     * Played once per trigger and never looped; it is registered only as a triggerable animation
     * on the "action" controller.
     */
    private static final RawAnimation GRAB            = RawAnimation.begin()
            .thenPlay(ANIM + "grab");

    // ── Paramètres ────────────────────────────────────────────────────────
    /** Ticks immobile avant d'aller en sit (3 s). */
    private static final int TICKS_BEFORE_SITTING = 60;
    /** Ticks immobile avant de devenir arbre (15 s). */
    private static final int TICKS_BEFORE_TREE = 300;
    /** Cooldown entre deux "grab" pour ne pas spammer si plusieurs items rapides. */
    private static final int GRAB_COOLDOWN_TICKS = 16;
    /** Vitesse de déplacement de référence pour la vitesse de l'animation de marche. */
    private static final double WALK_REFERENCE_SPEED = 0.13D;

    // ── NBT ────────────────────────────────────────────────────────────
    private static final String NBT_COLLECTOR_PET_UUID  = "CollectorPetUUID";
    /**
     * These keys match BatCollectorEntity, so both pets write their collector data in the same
     * layout.
     */
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE  = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";
    /**
     * Used as the starting type and as the fallback when setCollectorPetType gets null or blank
     * input.
     */
    private static final String DEFAULT_PET_TYPE = "ground_christmas_tree";

    @Nullable private UUID collectorPetUuid;
    @Nullable private UUID collectorOwnerUuid;
    private String collectorPetType  = DEFAULT_PET_TYPE;
    /**
     * Stays at this default until the setter or a stored tag replaces it; both writers clamp it at
     * zero.
     */
    private double collectorMoveSpeed = 0.33D;

    // ── GeckoLib ────────────────────────────────────────────────────────────
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ── État d'animation côté client (piloté dans predicate) ─────────────────
    private enum RestState { AWAKE, SITTING, TREE }
    /**
     * Starts at minus the cooldown so the very first grab passes: at f_19797_ 0 the gap is 0 -
     * (-16) = 16, which is not below 16.
     */
    private int lastGrabTick = -GRAB_COOLDOWN_TICKS;

    /**
     * Client animation state lives only in these fields and is not touched by the tag methods, so
     * each instance starts fresh at AWAKE, IDLE and a last-move tick of 0.
     */
    private int      clientLastMoveTick = 0;
    /**
     * clientRest records which rest stage has been entered, so each transition starts only once;
     * clientCurrent is the animation handed to the controller on every call.
     */
    private RestState clientRest        = RestState.AWAKE;
    private RawAnimation clientCurrent  = IDLE;

    // ── Constructeur ────────────────────────────────────────────────────────
    public ChristmasTreeCollectorEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Sets f_22276_ to 10.0 and f_22279_ to 0.25 on top of the inherited PathfinderMob
        // builder; collectorMoveSpeed is a separate stored value.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 10.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    // ── CollectorPetData ──────────────────────────────────────────────────
    @Override public void    setCollectorPetUuid(@Nullable UUID uuid)    { this.collectorPetUuid = uuid; }
    @Override @Nullable public UUID getCollectorPetUuid()                { return this.collectorPetUuid; }

    @Override public void    setCollectorOwnerUuid(@Nullable UUID uuid)  { this.collectorOwnerUuid = uuid; }
    @Override @Nullable public UUID getCollectorOwnerUuid()              { return this.collectorOwnerUuid; }

    @Override public void setCollectorPetType(String petType) {
        // Null or blank input, for example "", falls back to ground_christmas_tree.
        this.collectorPetType = (petType != null && !petType.isBlank()) ? petType : DEFAULT_PET_TYPE;
    }
    public String getCollectorPetType() { return this.collectorPetType; }

    @Override public void setCollectorMoveSpeed(double speed) {
        // Negative speeds clamp to 0.0, so -1.0 is stored as 0.0.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
    }

    public double getCollectorMoveSpeed() { return this.collectorMoveSpeed; }

    /**
     * Joue l'animation "grab" côté serveur de façon non bloquante,
     * avec un cooldown pour éviter le spam.
     */
    @Override
    public void playPickupAnimation() {
        // When m_5776_() on the level is true the call returns at once, so grab is only triggered
        // from the other side and the cooldown field is not touched here.
        if (this.m_9236_().m_5776_()) return;          // ignorer si appelé côté client
        // For example, after a grab at tick 100, a call at 110 is dropped because the gap is 10,
        // while a call at 116 triggers because the gap is 16.
        if (this.f_19797_ - this.lastGrabTick < GRAB_COOLDOWN_TICKS) return;
        this.lastGrabTick = this.f_19797_;
        // Both strings must match the controller name and the triggerable key registered in
        // registerControllers, or nothing plays.
        this.triggerAnim("action", "grab");
    }

    // ── PathfinderMob — verrous comportementaux ────────────────────────────
    @Override public boolean m_6785_(double distanceToClosestPlayer)        { return false; }
    @Override public boolean m_6549_(EntityType<?> entityType)             { return false; }
    @Override public boolean m_6573_(Player player)                        { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount)    { return false; }
    @Override public boolean m_6072_()                                     { return false; }

    /** Aucun dégât de chute. */
    @Override
    public boolean m_142535_(float fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    // ── GeckoLib ────────────────────────────────────────────────────────────
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Contrôleur principal : décide entre walk/idle/sit/tree.
        // animationSpeedHandler accélère la marche selon la vitesse réelle de déplacement.
        controllers.add(new AnimationController<>(this, "main", 4, this::chooseAnimation)
                .setAnimationSpeedHandler(pet -> {
                    // Any animation other than the plain WALK instance, including WAKE_THEN_WALK,
                    // plays at normal speed.
                    if (pet.clientCurrent != WALK) return 1.0D;
                    // m_165924_ of the motion vector is taken as the current speed and divided by
                    // WALK_REFERENCE_SPEED, which is 0.13.
                    double speed = pet.m_20184_().m_165924_();
                    // The ratio is clamped to 0.7..2.0: a speed of 0.195 gives 1.5, 0.26 or more
                    // gives 2.0, and 0.065 gives 0.5, which is raised to 0.7.
                    return Math.max(0.7D, Math.min(2.0D, speed / WALK_REFERENCE_SPEED));
                }));

        // Contrôleur "action" : grab joué une fois sur déclenchement, jamais en boucle.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("grab", GRAB));
    }

    /**
     * Côté client : machine à états pour le repos.
     * On suit la dernière fois où il a bougé pour transitionner seul vers sit/tree.
     */
    private PlayState chooseAnimation(AnimationState<ChristmasTreeCollectorEntity> state) {
        // GeckoLib's isMoving flag picks the branch; every moving call refreshes the last-move
        // tick, which restarts both rest timers.
        if (state.isMoving()) {
            this.clientLastMoveTick = this.f_19797_;
            // On vient de commencer à bouger : joue "wake" si on sortait de l'état arbre.
            if (this.clientRest == RestState.TREE) {
                // Wake is chosen only when leaving TREE; leaving SITTING goes straight to WALK
                // with no transition.
                this.clientCurrent = WAKE_THEN_WALK;
            } else if (this.clientCurrent != WALK && this.clientCurrent != WAKE_THEN_WALK) {
                // Reassigning only when neither walk variant is current keeps WAKE_THEN_WALK in
                // place, so a running wake is not cut off midway.
                this.clientCurrent = WALK;
            }
            // Resetting to AWAKE after the animation is chosen means the next still period starts
            // again from idle.
            this.clientRest = RestState.AWAKE;
        } else {
            // Ticks since the last moving call; for example, a last move at 1000 and a current
            // count of 1061 gives 61, just past the sitting threshold of 60.
            int stillTicks = this.f_19797_ - this.clientLastMoveTick;
            // Tree is tested first, so a pet still for more than 300 ticks becomes a tree even
            // from AWAKE and skips sit; the != TREE guard stops BECOME_TREE from restarting on
            // each call.
            if (this.clientRest != RestState.TREE && stillTicks > TICKS_BEFORE_TREE) {
                this.clientRest = RestState.TREE;
                this.clientCurrent = BECOME_TREE;
            } else if (this.clientRest == RestState.AWAKE && stillTicks > TICKS_BEFORE_SITTING) {
                this.clientRest = RestState.SITTING;
                this.clientCurrent = SIT_DOWN_THEN_SIT;
            } else if (this.clientRest == RestState.AWAKE && this.clientCurrent != IDLE) {
                this.clientCurrent = IDLE;
            }
            // Hors passage en arbre, en état SITTING/TREE on garde clientCurrent (les enchaînements
            // sit_down→sit ou to_tree→tree sont déclarés dans les RawAnimation).
        }
        // Called every time with the current choice; handing GeckoLib the same instance keeps the
        // running animation rather than restarting it.
        return state.setAndContinue(this.clientCurrent);
    }

    /**
     * Returns the single cache created when the field was initialised, which GeckoLib uses for
     * this instance's animation data.
     */
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    // ── NBT ─────────────────────────────────────────────────────────────────
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Null UUIDs are skipped, so reading leaves those fields as they were; type and speed are
        // always written.
        if (this.collectorPetUuid  != null) tag.m_128362_(NBT_COLLECTOR_PET_UUID,  this.collectorPetUuid);
        if (this.collectorOwnerUuid != null) tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE,    this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED,  this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Each field changes only when its key is reported present, so a tag without it keeps the
        // default; the loaded speed is clamped at zero like the setter.
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID))   this.collectorPetUuid   = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) this.collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE))   this.collectorPetType   = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
    }

    // ── PetRenameEffect.RenameableCollectorPet ──────────────────────────────
    @Override
    public String getCurrentCollectorDisplayName() {
        // Uses m_7770_ when it is non-null, and otherwise falls back to m_7755_.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Blank names are ignored; otherwise the trimmed text is applied, so " Tree " becomes
        // "Tree", and m_20340_(true) is called.
        if (newName == null || newName.trim().isEmpty()) return;
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a PetRenameItem in the used hand is routed to PetRenameEffect; other items fall
        // through to the inherited handler.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Same routing as m_7111_, so the rename item is handled on both interaction paths.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Returns false unconditionally, and m_6138_ below is left empty, matching BatCollectorEntity.
     */
    @Override public boolean m_6094_()                    { return false; }
    @Override protected void m_6138_()   { /* ne pousse aucune entité voisine */ }
}
