/*
 * A pig-based collector pet whose collector id, owner id, type and move speed are plain fields,
 * saved to and restored from the entity tag. Move speed is clamped at 0. Each time it is set or
 * loaded, it is also passed to the Attributes.f_22279_ instance when one exists. m_6863_(true) is
 * applied in the constructor, after every load, and on each m_8107_ call unless m_6162_() holds. A
 * held PetRenameItem sends either interaction hook to PetRenameEffect.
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
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PigCollectorEntity extends Pig implements
        PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    /**
     * The owner id is not copied into synced data here; it lives only in this field and in the
     * saved tag.
     */
    @Nullable private UUID collectorPetUuid;
    @Nullable private UUID collectorOwnerUuid;
    private String collectorPetType = "ground_pig";
    /**
     * The constructor does not apply this to the attribute; it gets there only through
     * setCollectorMoveSpeed or a load.
     */
    private double collectorMoveSpeed = 0.2;

    public PigCollectorEntity(EntityType<? extends Pig> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_6863_(true);
    }

    public void setCollectorPetUuid(@Nullable UUID uuid) { this.collectorPetUuid = uuid; }
    @Nullable public UUID getCollectorPetUuid() { return this.collectorPetUuid; }
    public void setCollectorOwnerUuid(@Nullable UUID uuid) { this.collectorOwnerUuid = uuid; }
    @Nullable public UUID getCollectorOwnerUuid() { return this.collectorOwnerUuid; }
    public void setCollectorPetType(String petType) {
        // "" or "  " falls back to "ground_pig"; other text is kept untrimmed.
        this.collectorPetType = petType == null || petType.isBlank() ? "ground_pig" : petType;
    }
    public String getCollectorPetType() { return this.collectorPetType; }
    public void setCollectorMoveSpeed(double speed) {
        // Negatives clamp to 0 (-0.3 becomes 0.0) before the value is passed to m_22100_; with no
        // attribute instance, only the field changes.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }
    public double getCollectorMoveSpeed() { return this.collectorMoveSpeed; }

    /**
     * These return false for any argument without calling super, and m_6138_ below is left empty.
     */
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }
    @Override public boolean m_6549_(EntityType<?> entityType) { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; }
    @Override public boolean m_6094_() { return false; }

    @Override protected void m_6138_() { }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Re-applies m_6863_(true) on every call unless m_6162_() is true, so any other change to
        // it lasts at most one call.
        if (!this.m_6162_()) {
            this.m_6863_(true);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Null ids leave their keys out; type and speed are always written.
        if (this.collectorPetUuid != null) tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        if (this.collectorOwnerUuid != null) tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Missing keys leave the matching field unchanged. The type is assigned directly, so a
        // stored blank value skips the ground_pig fallback.
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) this.collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) this.collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        // The attribute receives the field's current value even when the speed key was absent.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        // Runs after super so it overrides whatever super restored.
        this.m_6863_(true);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Returns the m_7770_() name if set, else the text of m_7755_().
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Blank or null names are dropped, and others are trimmed: " Oink " becomes "Oink".
        if (newName == null || newName.trim().isEmpty()) return;
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        // Both hooks check the used hand for a PetRenameItem before deferring to super, so the
        // rename path wins whichever hook fires.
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
