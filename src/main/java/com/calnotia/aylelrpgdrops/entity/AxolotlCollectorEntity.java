/*
 * Turns a vanilla Axolotl into a collector pet, storing the same collector fields and tag keys as
 * the Allay pet, and forces Axolotl.Variant.LUCY on construction and after every load. The speed
 * stays uncompensated in the field and tag, and is multiplied by SPEED_ATTRIBUTE_COMPENSATION only
 * when written to f_22279_. m_7023_ halves the speed while m_6109_ and m_20069_ both hold, then
 * restores it. Rename items go to PetRenameEffect, and any other m_6071_ interaction returns PASS
 * without calling super.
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AxolotlCollectorEntity extends Axolotl implements
        PetRenameEffect.RenameableCollectorPet,
        CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * This is the starting value, and also the fallback that setCollectorPetType uses for null or
     * blank input.
     */
    private String collectorPetType = "aqua_axolotl";
    /**
     * The card speed of 0.25 reaches the attribute as 0.25 × 2.7 = 0.675.
     */
    private double collectorMoveSpeed = 0.25D;

    /**
     * Multiplier applied to the card speed when it is written to the
     * movement speed attribute.
     */
    private static final double SPEED_ATTRIBUTE_COMPENSATION = 2.7D;

    /**
     * Factor applied to the mob's speed while it travels in water.
     */
    private static final float SWIM_SPEED_DAMPENING = 0.5F;


    /**
     * m_7378_ sets the variant again after super has loaded, so a stored variant never survives.
     */
    public AxolotlCollectorEntity(EntityType<? extends Axolotl> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_28464_(Axolotl.Variant.LUCY);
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
        // For example, null or "" becomes "aqua_axolotl". m_7378_ assigns the stored string
        // without this fallback.
        this.collectorPetType = petType != null && !petType.isBlank() ? petType : "aqua_axolotl";
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    /**
     * For example, a card speed of 0.4 writes 0.4 × 2.7 = 1.08. Nothing happens when m_21051_
     * returns null.
     */
    private void applyMoveSpeedAttribute(double cardSpeed) {
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(cardSpeed * SPEED_ATTRIBUTE_COMPENSATION);
        }
    }

    @Override
    public void m_7023_(Vec3 travelVector) {
        // While swimming, temporarily dampen the speed by SWIM_SPEED_DAMPENING.
        // All other movement falls through to vanilla unchanged.
        if (this.m_6109_() && this.m_20069_()) {
            // The previous value is saved and restored after super so the halving does not
            // accumulate. For example, 0.675 becomes 0.3375 during the call and then goes back to
            // 0.675.
            float previousSpeed = this.m_6113_();
            this.m_7910_(previousSpeed * SWIM_SPEED_DAMPENING);
            super.m_7023_(travelVector);
            this.m_7910_(previousSpeed);
        } else {
            super.m_7023_(travelVector);
        }
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // The clamp happens before compensation, so -1 stores 0 and writes 0 × 2.7 = 0.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
        this.applyMoveSpeedAttribute(this.collectorMoveSpeed);
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    /**
     * The overrides down to m_6469_ are constant false with no super call.
     */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public boolean m_6549_(EntityType<?> entityType) {
        return false;
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    public boolean m_6469_(DamageSource damageSource, float amount) {
        return false;
    }

    protected void m_149193_(int previousAirSupply) {
        // previousAirSupply is ignored, and the value is set to m_6062_() on every call.
        this.m_20301_(this.m_6062_());
    }

    /**
     * Left empty, so the inherited body does not run.
     */
    protected void m_8024_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // super writes first, and the same nullable-UUID and always-written type and speed rules
        // as the Allay pet apply.
        super.m_7380_(tag);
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
        super.m_7378_(tag);
        // A missing UUID key leaves the field unchanged.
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
            // Stored negatives are clamped to 0.
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        // Runs even without a saved speed, so the default 0.25 still reaches the attribute as
        // 0.675.
        this.applyMoveSpeedAttribute(this.collectorMoveSpeed);
        this.m_28464_(Axolotl.Variant.LUCY);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // A custom name from m_7770_ wins; otherwise the name comes from m_7755_.
        if (this.m_7770_() != null) {
            return this.m_7770_().getString();
        }
        return this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or whitespace-only names are ignored. " Lu " becomes "Lu", followed by
        // m_20340_(true).
        if (newName != null && !newName.trim().isEmpty()) {
            this.m_6593_(Component.m_237113_(newName.trim()));
            this.m_20340_(true);
        }
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // Checked before super, so rename items never reach the Axolotl handling.
        if (heldStack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }

        return super.m_7111_(player, vec, hand);
    }

    /**
     * Unlike m_7111_, any other item returns PASS without calling super, so the inherited m_6071_
     * never runs.
     */
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        if (heldStack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }

        return InteractionResult.PASS;
    }

    /**
     * Constant false, with no super call.
     */
    public boolean m_6094_() {
        return false;
    }

    /**
     * Left empty, so the inherited body does not run.
     */
    protected void m_6138_() {
    }
}
