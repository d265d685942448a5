/*
 * A stationary GeckoLib NPC that greets arriving players, plays fusion results and opens the
 * collector menu. m_8107_ calls lookForArrivals every 20 ticks. That scan compares the players now
 * within the configured radius against the previous scan, and triggers a wave for any newcomer
 * unless the greeting cooldown or a fusion busy window is running. playFusion fills the synced
 * FUSION_CARD and starts that busy window; a later scan clears the card once the window has
 * passed. Interaction either hands out a collector-master item in the m_6144_ branch, or builds
 * OpeningData with a notoriety milestone from pickGreeting and opens CollectorMasterMenu from it.
 */
package com.calnotia.aylelrpgdrops.entity;

import com.calnotia.aylelrpgdrops.compat.leveling.LevelingCollectorMasterNotorietyCompat;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class CollectorMasterEntity extends PathfinderMob implements GeoEntity {
    /**
     * Because it starts with "npc.", m_6071_ and setNpcName treat it as a key for
     * Component.m_237115_ rather than as literal text.
     */
    public static final String DEFAULT_NAME_KEY = "npc.aylelrpgdrops.collector_master.default_name";

    /**
     * Notoriety levels at which a greeting milestone is reached: every 5 levels, up to level 30.
     */
    public static final int GREETING_MILESTONE_STEP = 5;
    public static final int GREETING_MILESTONE_MAX = 30;
    /**
     * Holds the last milestone already shown to a player, inside that player's "PlayerPersisted"
     * compound, so it survives between menu opens.
     */
    private static final String GREETING_SEEN_KEY = "CalnotiaRPGDropsMeeReesaGreetingMilestone";

    // ---- Animations ----
    private static final RawAnimation IDLE = RawAnimation
            .begin().thenLoop("animation.collector_master.idle");
    /**
     * The thenPlay animations run once and only when triggered by name. The keys given to
     * triggerableAnim in registerControllers must match the strings passed to triggerAnim.
     */
    private static final RawAnimation WAVE = RawAnimation
            .begin().thenPlay("animation.collector_master.wave");
    private static final RawAnimation FUSION_SUCCESS = RawAnimation
            .begin().thenPlay("animation.collector_master.fusion_success");
    private static final RawAnimation FUSION_FAILURE = RawAnimation
            .begin().thenPlay("animation.collector_master.fusion_failure");
    private static final RawAnimation ATTACK = RawAnimation
            .begin().thenPlay("animation.collector_master.attack");
    private static final RawAnimation WIND_PLAY = RawAnimation
            .begin().thenPlay("animation.collector_master.wind_play");

    /**
     * Must equal the controller name registered in registerControllers, or triggerAnim for "wave"
     * finds no controller.
     */
    private static final String WAVE_CONTROLLER = "wave";
    /**
     * Besides the fusion animations, "attack" and "wind_play" are registered on this controller,
     * but nothing in this class triggers them.
     */
    public static final String ACTION_CONTROLLER = "action";

    /**
     * Length of a fusion effect playback in game ticks.
     */
    private static final int FUSION_TICKS = 68;

    /**
     * Card shown during the fusion effect. Synced to clients.
     */
    private static final EntityDataAccessor<ItemStack> FUSION_CARD = SynchedEntityData.m_135353_(
                CollectorMasterEntity.class, EntityDataSerializers.f_135033_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private String npcName = DEFAULT_NAME_KEY;
    private UUID ownerUUID = null;
    private String ownerName = "";

    /**
     * UUIDs from the previous scan; an arrival is a UUID missing from it. It is not written to
     * NBT, so after a reload every nearby player counts as newly arrived.
     */
    private final Set<UUID> playersInRange = new HashSet<>();
    /**
     * Scratch set reused by each scan to avoid allocating; it only has meaning during
     * lookForArrivals.
     */
    private final Set<UUID> playersSeenNow = new HashSet<>();
    /**
     * Game time before which no new wave may start; 0 lets the first arrival be greeted at once.
     * It is not saved.
     */
    private long nextGreetingGameTime = 0;

    /**
     * Game-time timestamp until which the master stays busy with a fusion effect. While 'now <
     * busyUntilGameTime' the arrival-greeting logic is paused so a wave can't interrupt a fusion.
     */
    private long busyUntilGameTime = 0;

    /**
     * The name is set here from the default key; m_7378_ replaces it with any saved NpcName when
     * the entity is loaded.
     */
    public CollectorMasterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20340_(true);
        this.m_6593_(Component.m_237115_(npcName));
    }

    /**
     * Registers FUSION_CARD with ItemStack.f_41583_ as its start value, the same value
     * lookForArrivals writes back to clear it.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(FUSION_CARD, ItemStack.f_41583_);
    }

    /**
     * Reads the synced value, so both sides see what playFusion last wrote.
     */
    public ItemStack getFusionCard() {
        return this.f_19804_.m_135370_(FUSION_CARD);
    }

    /**
     * Server side: shows a single copy of {@code card} and plays the fusion success or failure
     * animation.
     */
    public void playFusion(boolean success, ItemStack card) {
        // This early return is what keeps the method server-side, as its comment states.
        if (this.m_9236_().m_5776_()) return;

        // Copies the stack before setting its count to 1, so the caller's stack keeps its own
        // count.
        ItemStack shown = card.m_41777_();
        shown.m_41764_(1);
        this.f_19804_.m_135381_(FUSION_CARD, shown);

        // For example, at game time 1000 this gives 1068. Greetings pause until then, and the card
        // stays shown until the first 20-tick scan at or after 1068.
        this.busyUntilGameTime = this.m_9236_().m_46467_() + FUSION_TICKS;
        this.triggerAnim(ACTION_CONTROLLER, success
                ? "fusion_success" : "fusion_failure");
    }

    /**
     * f_22279_ is set to 0.0, the same attribute the fox pet fills with its move speed, which
     * matches a goal list with no movement goals.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.0);
    }

    @Override
    protected void m_8099_() {
        // Only look goals, so the master stands still while facing nearby players.
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // Priority 1 beats 2, so looking at a player within 8 blocks takes precedence over random
        // looking.
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs the scan once every 20 ticks of f_19797_, on the side where m_5776_ is false, the
        // same side as playFusion.
        if (!this.m_9236_().m_5776_() && this.f_19797_ % 20 == 0) {
            lookForArrivals();
        }
    }

    private void lookForArrivals() {
        // The box is grown by the radius, then the filter compares squared distance against radius
        // squared, so players in the box corners are excluded without a square root. With radius
        // 6, for example, the limit is 36.
        double radius = JsonConfigManager.getCollectorMasterGreetingRadius();
        double radiusSqr = radius * radius;

        List<Player> nearby = this.m_9236_().m_6443_(
            Player.class,
            this.m_20191_().m_82400_(radius),
            p -> !p.m_5833_() && p.m_6084_() && p.m_20280_(this) <= radiusSqr
        );

        // Example: previous scan {A}, now {A, B}: B is an arrival and a wave may play. Previous
        // {A, B}, now {A}: no wave, and B counts as arriving again on return.
        boolean someoneArrived = false;
        playersSeenNow.clear();
        for (Player player : nearby) {
            playersSeenNow.add(player.m_20148_());
            if (!playersInRange.contains(player.m_20148_())) {
                someoneArrived = true;
            }
        }
        // The previous set is replaced only after the loop, so the comparison above sees the old
        // scan.
        playersInRange.clear();
        playersInRange.addAll(playersSeenNow);

        long now = this.m_9236_().m_46467_();

        // Clear stale fusion-card display once the busy window has passed.
        if (busyUntilGameTime > 0 && now >= busyUntilGameTime) {
            busyUntilGameTime = 0;
            if (!getFusionCard().m_41619_()) {
                this.f_19804_.m_135381_(FUSION_CARD, ItemStack.f_41583_);
            }
        }

        // Don't greet while a fusion effect is playing.
        if (now < busyUntilGameTime) return;

        // The cooldown is stored in ticks, e.g. 30 seconds gives now + 600. Arrivals during a
        // cooldown or a fusion are already recorded in playersInRange, so they never cause a late
        // wave.
        if (someoneArrived && now >= nextGreetingGameTime) {
            nextGreetingGameTime = now + 20L * JsonConfigManager.getCollectorMasterGreetingCooldownSeconds();
            this.triggerAnim(WAVE_CONTROLLER, "wave");
        }
    }

    /**
     * When m_5776_ is true it only returns SUCCESS; everything below runs on the other side and
     * needs a ServerPlayer.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.m_9236_().m_5776_())
            return InteractionResult.SUCCESS;

        if (player instanceof ServerPlayer serverPlayer) {
            // Only the owner, or a player passing m_20310_(2), reaches the item hand-out. Others
            // get CONSUME with no effect, and with no owner set nobody qualifies as owner.
            if (player.m_6144_()) {
                boolean isOwner = ownerUUID != null && ownerUUID.equals(player.m_20148_());
                if (!isOwner && !serverPlayer.m_20310_(2))
                    return InteractionResult.CONSUME;
                // No item is made when m_7500_ is true. Otherwise m_36054_ is tried first, and
                // m_36176_ gets the same stack only when that returns false.
                if (!player.m_7500_()) {
                    ItemStack item = new ItemStack(ModItems.COLLECTOR_MASTER.get());
                    if (!player.m_150109_().m_36054_(item))
                        player.m_36176_(item, false);
                }
                // Runs whether or not an item was handed out.
                this.m_146870_();
                return InteractionResult.CONSUME;
            }
            // The name is resolved here, so the menu and its title get plain text instead of a
            // key.
            String resolvedName = npcName.startsWith("npc.")
                    ? Component.m_237115_(npcName).getString() : npcName;
            boolean levelingPresent = isLevelingLoaded();
            // pickGreeting writes persisted data, so each open advances the stored milestone by at
            // most one step.
            int[] greeting = pickGreeting(serverPlayer);
            CollectorMasterMenu.OpeningData data = CollectorMasterMenu.OpeningData.readFromServer(
                    resolvedName, this.m_20183_(), this.m_20148_(), levelingPresent,
                    greeting[0], greeting[1]);
            // The menu is built from OpeningData, which is also written to the client buffer.
            // data::write fills the buffer sent with the screen-open message, while the
            // server-side menu is built from the same OpeningData object.
            NetworkHooks.openScreen(serverPlayer,
                new SimpleMenuProvider((id, inventory, p) -> new CollectorMasterMenu(id, inventory, data),
                        Component.m_237113_(resolvedName)),
                data::write);
            // Notoriety is synced only when the leveling mod is present, after the screen has been
            // asked to open.
            if (levelingPresent) {
                LevelingCollectorMasterNotorietyCompat.sync(serverPlayer);
            }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    /** Whether the Leveling mod is loaded. */
    private static boolean isLevelingLoaded() {
        return ModList.get().isLoaded("aylelrpgleveling");
    }

    /**
     * Pick what the client should display for this open. Returns {reward, milestone}: when the
     * player's notoriety has reached a milestone not shown yet, the stored milestone advances by
     * one step and is returned as both values; otherwise reward is 0 and milestone is the last
     * one shown.
     */
    private static int[] pickGreeting(ServerPlayer player) {
        // Without the leveling mod, nothing is read or stored, and both values are 0.
        if (!isLevelingLoaded()) return new int[]{0, 0};
        int level = LevelingCollectorMasterNotorietyCompat.getLevel(player);
        // Rounds down to a multiple of the step, capped at the maximum. Level 23 gives 20, level 4
        // gives 0 (never past the start value), and level 99 gives 30. With level 23 and seen 10,
        // successive opens return {15,15}, {20,20}, then {0,20}.
        int reached = Math.min(GREETING_MILESTONE_MAX, (level / GREETING_MILESTONE_STEP) * GREETING_MILESTONE_STEP);
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        int seen = persisted.m_128451_(GREETING_SEEN_KEY);
        if (reached > seen) {
            int next = seen + GREETING_MILESTONE_STEP;
            persisted.m_128405_(GREETING_SEEN_KEY, next);
            // The updated compound is put back under the same key, so the change is kept in the
            // player's persistent data.
            data.m_128365_("PlayerPersisted", persisted);
            return new int[]{next, next};
        }
        return new int[]{0, seen};
    }

    /**
     * Returns true for every damage source not carrying the DamageTypeTags.f_268738_ tag.
     */
    @Override
    public boolean m_6673_(DamageSource source) {
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * These overrides return fixed answers whatever the entity's state or the distance passed in.
     */
    @Override
    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * No checks are made: a null uuid means no one passes the owner test in m_6071_, and m_7380_
     * then writes no OwnerUUID.
     */
    public void setOwner(UUID uuid, String name) {
        ownerUUID = uuid;
        ownerName = name;
    }

    /**
     * Uses the same "npc." prefix rule as m_6071_: a prefixed name becomes an m_237115_ component,
     * any other becomes m_237113_ literal text. A null name fails at startsWith.
     */
    public void setNpcName(String name) {
        this.npcName = name;
        this.m_6593_(name.startsWith("npc.")
                ? Component.m_237115_(name) : Component.m_237113_(name));
        this.m_20340_(true);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("NpcName", npcName);
        if (ownerUUID != null)
            tag.m_128362_("OwnerUUID", ownerUUID);
        // OwnerName is always written, even empty, while OwnerUUID is written only when set.
        tag.m_128359_("OwnerName", ownerName);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // A missing NpcName keeps the default key set by the constructor. A missing OwnerUUID
        // leaves ownerUUID unchanged.
        super.m_7378_(tag);
        if (tag.m_128441_("NpcName"))
            setNpcName(tag.m_128461_("NpcName"));
        if (tag.m_128403_("OwnerUUID"))
            ownerUUID = tag.m_128342_("OwnerUUID");
        ownerName = tag.m_128461_("OwnerName");
    }

    /**
     * The idle controller always loops, with 5 transition ticks. The wave and action controllers
     * return STOP from their handlers, so they play only when triggerAnim fires one of their keys.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "idle", 5,
                state -> state.setAndContinue(IDLE)));
        controllers.add(new AnimationController<>(this, WAVE_CONTROLLER, 4,
                state -> PlayState.STOP).triggerableAnim("wave", WAVE));
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 4,
                state -> PlayState.STOP)
            .triggerableAnim("fusion_success", FUSION_SUCCESS)
            .triggerableAnim("fusion_failure", FUSION_FAILURE)
            .triggerableAnim("attack", ATTACK)
            .triggerableAnim("wind_play", WIND_PLAY));
    }

    /**
     * Returns the single cache made when the entity was constructed.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
