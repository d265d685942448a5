/*
 * A chicken-based collector pet that keeps the same collector data as the pig version: id, owner
 * id, type and move speed. These are plain fields that round-trip through the entity tag. Speed is
 * clamped at 0 and passed to the Attributes.f_22279_ instance whenever it is set or loaded. Unlike
 * the pig, there is no m_6863_ call and no m_8107_ override, so the parent's per-call behaviour
 * runs unchanged. A held PetRenameItem sends either interaction hook to PetRenameEffect; anything
 * else goes to super.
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
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PoulyCollectorEntity extends Chicken implements
        PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable private UUID collectorPetUuid;
    @Nullable private UUID collectorOwnerUuid;
    /**
     * Also the fallback setCollectorPetType uses for null or blank input.
     */
    private String collectorPetType = "ground_chicken";
    /**
     * Reaches the attribute only through setCollectorMoveSpeed or a load, never from the
     * constructor.
     */
    private double collectorMoveSpeed = 0.25;

    public PoulyCollectorEntity(EntityType<? extends Chicken> entityType, Level level) {
        super(entityType, level);
        // Only m_21530_() is added to the parent's setup.
        this.m_21530_();
    }

    public void setCollectorPetUuid(@Nullable UUID uuid) { this.collectorPetUuid = uuid; }
    @Nullable public UUID getCollectorPetUuid() { return this.collectorPetUuid; }
    public void setCollectorOwnerUuid(@Nullable UUID uuid) { this.collectorOwnerUuid = uuid; }
    @Nullable public UUID getCollectorOwnerUuid() { return this.collectorOwnerUuid; }
    public void setCollectorPetType(String petType) {
        // "" or "   " becomes "ground_chicken"; any other text is kept as given, untrimmed.
        this.collectorPetType = petType == null || petType.isBlank() ? "ground_chicken" : petType;
    }
    public String getCollectorPetType() { return this.collectorPetType; }
    public void setCollectorMoveSpeed(double speed) {
        // Negatives clamp to 0 (-1.0 becomes 0.0) before reaching m_22100_; if m_21051_ finds no
        // instance, only the field is updated.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }
    public double getCollectorMoveSpeed() { return this.collectorMoveSpeed; }
    /**
     * These return false for any argument without calling super; m_6138_ below does nothing.
     */
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    @Override public boolean m_6549_(EntityType<?> entityType) { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override protected void m_6138_() { }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Null ids are skipped so their keys are absent, while type and speed are written every
        // time.
        if (this.collectorPetUuid != null) tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        if (this.collectorOwnerUuid != null) tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys leave their fields as they were, and the type is copied as stored, without
        // the blank fallback.
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) this.collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) this.collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        // Applied whether or not the tag held a speed, so a missing key reapplies the field's
        // current value.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    /**
     * Prefers the m_7770_() name and otherwise uses the text of m_7755_().
     */
    @Override public String getCurrentCollectorDisplayName() { return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString(); }
    @Override public void applyCollectorDisplayName(String newName) {
        // Ignores null or blank input and trims the rest: " Cluck " is applied as "Cluck".
        if (newName == null || newName.trim().isEmpty()) return;
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The same check sits in m_6071_, so a held PetRenameItem never falls through to super in
        // either hook.
        if (stack.m_41720_() instanceof PetRenameItem) return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        return super.m_6071_(player, hand);
    }
}
