/*
 * Provides a GeckoLib-animated NPC whose f_22279_ attribute base is 0 and which opens an
 * ArtefactMasterMenu when a ServerPlayer interacts with it. When m_6144_ holds, the owner or a
 * player passing m_20310_(2) instead removes it and, unless m_7500_ holds, receives a
 * ModItems.ARTEFACT_MASTER stack. The display name comes from npcName, which is either a
 * translation key starting with "npc." or a literal string. m_8024_ polls an integer in Forge
 * persistent data and plays prank animations, sounds and chat lines on each phase change. npcName
 * and the owner are saved in the entity tag.
 */
package com.calnotia.aylelrpgdrops.entity;

import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.items.ModItems;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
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
import net.minecraftforge.network.NetworkHooks;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ArtefactMasterEntity extends PathfinderMob implements GeoEntity {

    /**
     * This key starts with "npc.", so setNpcName, sayPrankLine and m_6071_ all treat it as a
     * translation key rather than literal text.
     */
    public static final String DEFAULT_NAME_KEY = "npc.aylelrpgdrops.artefact_master.default_name";

    /**
     * IDLE loops on the "idle" controller. JOY plays once, and only when triggered.
     */
    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop("animation.artefact_master.idle");
    private static final RawAnimation JOY = RawAnimation.begin()
            .thenPlay("animation.artefact_master.joy");

    /**
     * Persistent-data key holding the "Mo'gthar prank" phase
     * (1 = lifted, 2 = set back down with a grumble).
     */
    private static final String PRANK_TAG = "CalnotiaRPGMogtharPrank";
    /**
     * Names the controller that registerControllers gives the triggers "lifted" and "grumble";
     * m_8024_ fires those same names.
     */
    private static final String PRANK_CONTROLLER = "prank";
    private static final RawAnimation PRANK_LIFTED = RawAnimation.begin()
            .thenLoop("animation.artefact_master.prank_lifted");
    private static final RawAnimation PRANK_GRUMBLE = RawAnimation.begin()
            .thenPlay("animation.artefact_master.prank_grumble");
    /** Number of prank line variants per phase. */
    private static final int PRANK_LINES = 3;
    /** How close (blocks) a player must be to receive the prank chat lines. */
    private static final double PRANK_CHAT_RADIUS = 32.0D;

    /**
     * Serves as both the controller name and the trigger name in celebrate.
     */
    private static final String JOY_CONTROLLER = "joy";

    /**
     * This is the last phase that was acted on. It is not saved in the tag, so after a reload it
     * starts at 0 and a stored phase 1 plays its reaction once more.
     */
    private int lastPrankPhase = 0;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Persisted under NpcName; setNpcName keeps the display name in step with this value.
     */
    private String npcName = DEFAULT_NAME_KEY;

    /**
     * While this is null, isOwner in m_6071_ is always false, so only players passing m_20310_(2)
     * can pick the NPC up.
     */
    private UUID ownerUUID = null;
    private String ownerName = "";

    /**
     * The default key becomes the display name. m_7378_ later replaces it through setNpcName when
     * a saved name exists.
     */
    public ArtefactMasterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20340_(true);
        this.m_6593_(Component.m_237115_(this.npcName));
    }

    /**
     * Starts from PathfinderMob.m_21552_() and sets base values of 20 for f_22276_ and 0 for
     * f_22279_.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    /**
     * Registers only the two look goals, at priorities 1 and 2.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    /** Plays the joy celebration animation once (server side only). */
    public void celebrate() {
        // The trigger is issued only when m_5776_ is false.
        if (!this.m_9236_().m_5776_()) {
            this.triggerAnim(JOY_CONTROLLER, JOY_CONTROLLER);
        }
    }

    /**
     * Reacts to changes of the prank phase stored in the persistent data. Phase 1
     * plays the lifted animation and a complaint in chat to nearby players; phase 2
     * plays the grumble, then the tag is cleared so the prank can repeat.
     */
    @Override
    protected void m_8024_() {
        super.m_8024_();
        // A reaction fires once per change of the stored value. For example, 0→1 plays "lifted",
        // staying at 1 does nothing, and 1→2 plays "grumble" and clears the tag.
        int phase = this.getPersistentData().m_128451_(PRANK_TAG);
        if (phase == this.lastPrankPhase) {
            return;
        }
        // The value is recorded before branching, so any other value, such as 3, is remembered and
        // ignored until it changes again.
        this.lastPrankPhase = phase;

        if (phase == 1) {
            this.triggerAnim(PRANK_CONTROLLER, "lifted");
            this.sayPrankLine("prank_air");
            this.m_5496_(SoundEvents.f_12506_, 0.8F, 0.75F);
        } else if (phase == 2) {
            this.triggerAnim(PRANK_CONTROLLER, "grumble");
            this.sayPrankLine("prank_ground");
            this.m_5496_(SoundEvents.f_12507_, 0.9F, 0.7F);
            // Clear the tag so the prank can fire again.
            this.getPersistentData().m_128473_(PRANK_TAG);
            // Resetting to 0 together with removing the tag means a later phase 1 counts as a new
            // change.
            this.lastPrankPhase = 0;
        }
    }

    /** Broadcasts a random prank complaint of the given kind to nearby players. */
    private void sayPrankLine(String kind) {
        // Requires a ServerLevel, whose player list is used for broadcasting.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // The "npc." prefix picks a translatable component; any other name is sent as literal
        // text.
        Component name = this.npcName.startsWith("npc.")
                ? Component.m_237115_(this.npcName)
                : Component.m_237113_(this.npcName);
        // The key is built from kind and variant, for example
        // message.aylelrpgdrops.artefact_master.prank_ground.2.
        int variant = 1 + this.m_217043_().m_188503_(PRANK_LINES);
        Component line = Component.m_237115_("message.aylelrpgdrops.artefact_master." + kind + "." + variant)
                .m_130940_(ChatFormatting.WHITE);
        Component message = Component.m_237110_("message.aylelrpgdrops.artefact_master.says",
                name.m_6881_().m_130940_(ChatFormatting.GOLD), line);
        // Only players in the same level within PRANK_CHAT_RADIUS squared (32 × 32 = 1024) of
        // m_20280_ receive the line.
        for (ServerPlayer p : serverLevel.m_6907_()) {
            if (p.m_9236_() == this.m_9236_() && p.m_20280_(this) <= PRANK_CHAT_RADIUS * PRANK_CHAT_RADIUS) {
                p.m_213846_(message);
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // On the client side it returns SUCCESS at once. All of the handling below runs only on
        // the other side.
        if (this.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (player.m_6144_()) {
                // The player counts as owner only when a stored UUID exists and equals
                // player.m_20148_().
                boolean isOwner = this.ownerUUID != null && this.ownerUUID.equals(player.m_20148_());
                // A player who is neither owner nor passes m_20310_(2) gets CONSUME, and nothing
                // happens.
                if (!isOwner && !serverPlayer.m_20310_(2)) {
                    return InteractionResult.CONSUME;
                }

                if (!player.m_7500_()) {
                    ItemStack item = new ItemStack(ModItems.ARTEFACT_MASTER.get());
                    // When m_36054_ returns false, the stack goes to m_36176_ instead.
                    if (!player.m_150109_().m_36054_(item)) {
                        player.m_36176_(item, false);
                    }
                }
                // m_146870_ runs after the item step, whether or not an item was given.
                this.m_146870_();
                return InteractionResult.CONSUME;
            }

            // Translation keys are turned into a plain string with getString, while literal names
            // pass through unchanged. The same string then serves as both data and menu title.
            String resolvedName = this.npcName.startsWith("npc.")
                    ? Component.m_237115_(this.npcName).getString()
                    : this.npcName;

            // The same data object feeds both the server-side menu constructor and data::write,
            // which NetworkHooks.openScreen uses to fill the opening buffer.
            ArtefactMasterMenu.OpeningData data = ArtefactMasterMenu.OpeningData.readFromServer(
                    serverPlayer, resolvedName, this.m_20183_(), this.m_20148_());

            NetworkHooks.openScreen(
                    serverPlayer,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new ArtefactMasterMenu(id, inv, data, this),
                            Component.m_237113_(resolvedName)
                    ),
                    data::write
            );
            return InteractionResult.CONSUME;
        }

        // Players that are not ServerPlayer instances get PASS.
        return InteractionResult.PASS;
    }

    public boolean m_6673_(DamageSource source) {
        // Returns true for every source except those tagged DamageTypeTags.f_268738_.
        return !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * The overrides from here down to m_6785_ are constant values with no super call.
     */
    public boolean m_6094_() {
        return false;
    }

    public boolean m_6063_() {
        return false;
    }

    public boolean m_5829_() {
        return true;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    /**
     * Assigns both values as given, with no null check.
     */
    public void setOwner(UUID uuid, String name) {
        this.ownerUUID = uuid;
        this.ownerName = name;
    }

    public void setNpcName(String name) {
        // Both npcName and the display name change together, and m_20340_(true) follows.
        this.npcName = name;
        this.m_6593_(name.startsWith("npc.")
                ? Component.m_237115_(name)
                : Component.m_237113_(name));
        this.m_20340_(true);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // NpcName and OwnerName are always written, while OwnerUUID is written only when it is
        // set.
        tag.m_128359_("NpcName", this.npcName);
        if (this.ownerUUID != null) {
            tag.m_128362_("OwnerUUID", this.ownerUUID);
        }
        tag.m_128359_("OwnerName", this.ownerName);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("NpcName")) {
            // Loading goes through setNpcName, so the display name is rebuilt from the saved
            // value.
            this.setNpcName(tag.m_128461_("NpcName"));
        }
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
        }
        // OwnerName is read without a presence check.
        this.ownerName = tag.m_128461_("OwnerName");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The idle controller always continues IDLE, blending over 5 ticks.
        controllers.add(new AnimationController<>(this, "idle", 5,
                state -> state.setAndContinue(IDLE)));
        // Celebration animation, fired by celebrate().
        controllers.add(new AnimationController<>(this, JOY_CONTROLLER, 4, state -> PlayState.STOP)
                .triggerableAnim(JOY_CONTROLLER, JOY));
        // Prank animations: lifted (loops), then grumble when set back down.
        controllers.add(new AnimationController<>(this, PRANK_CONTROLLER, 3, state -> PlayState.STOP)
                .triggerableAnim("lifted", PRANK_LIFTED)
                .triggerableAnim("grumble", PRANK_GRUMBLE));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Returns the single cache created when the field was initialised.
        return cache;
    }
}
