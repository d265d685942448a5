/*
 * Defines a horse-based collector pet that carries a pet id, an owner id, a type string and a move
 * speed, and saves all four in the entity's NBT tag under the keys below. The speed setter and the
 * load path both clamp the speed at zero. When an Attributes.f_22279_ instance exists, they also
 * push the speed into it. A PetRenameItem held in either interaction path is handed to
 * PetRenameEffect, which reads and writes the name through the two display-name methods. Several
 * inherited checks are overridden to return false for every input.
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
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class HorseCollectorEntity extends Horse implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {
    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * Fallback type, also used by setCollectorPetType whenever it receives null or a blank string.
     */
    private String collectorPetType = "ground_horse";
    /**
     * Mirrored into the f_22279_ attribute by setCollectorMoveSpeed and after loading, and kept at
     * or above 0.0.
     */
    private double collectorMoveSpeed = 0.2D;

    public HorseCollectorEntity(EntityType<? extends Horse> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        // m_146762_ is called with -24000 here, again after loading, and on each m_8107_ pass
        // where m_6162_ returns false, so the value is re-applied rather than set once.
        this.m_146762_(-24000);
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
    @Nullable
    public UUID m_21805_() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        // Null, empty or whitespace-only input, e.g. "  ", resets the type to ground_horse instead
        // of being stored.
        this.collectorPetType = (petType != null && !petType.isBlank())
            ? petType
            : "ground_horse";
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Negative speeds clamp to zero before the attribute sees them, e.g. -0.3 becomes 0.0.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
        // The attribute's base value is written only when m_21051_ returns non-null; the field
        // keeps the clamped value either way.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false at any distance.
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
     * Returns false for every damage source and amount, without calling the inherited
     * implementation.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs after the inherited m_8107_, so m_6162_ is checked against the state that pass left
        // behind.
        if (!this.m_6162_()) {
            this.m_146762_(-24000);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // UUIDs are optional: null fields are left out of the tag, and load skips any missing key,
        // leaving the field unchanged.
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        // Type and speed are always written, so a saved pet reloads them even when they equal the
        // defaults.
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
            // The loaded string is assigned as read, without the blank fallback that
            // setCollectorPetType applies.
            this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        // Runs after super.m_7378_ has processed the inherited data, so the loaded speed and the
        // m_146762_(-24000) call are the last values applied.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        this.m_146762_(-24000);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Prefers the custom name from m_7770_ and falls back to m_7755_ when no custom name is
        // set.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or whitespace-only names are ignored. Other names are trimmed before m_6593_ and
        // m_20340_(true) are called, e.g. "  Bolt " becomes "Bolt".
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Both interaction overrides make the same item check, so a PetRenameItem in the given
        // hand reaches PetRenameEffect by either route and never reaches the inherited handling.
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
