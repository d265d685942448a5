/*
 * Defines a panda-based collector pet that stores its own pet id, owner id, type string and move
 * speed alongside the panda's state, and saves and loads them with the entity's CompoundTag. The
 * constructor calls m_6863_(true). m_8107_ and the load path call it again, so that state keeps
 * being reapplied rather than being set only once. When the player holds a PetRenameItem, both
 * interaction overrides hand off to PetRenameEffect.handleRenameItemEntityInteraction, which
 * reaches the name methods through the RenameableCollectorPet interface. Several inherited boolean
 * hooks always return false.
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
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PandaCollectorEntity extends Panda implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    /**
     * These tag key strings are identical to the keys the other collector classes use. Changing
     * one here means pets saved under the old key no longer load that value.
     */
    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * This is the default until a type is set or loaded. setCollectorPetType also falls back to it
     * for null or blank input.
     */
    private String collectorPetType = "ground_panda";
    /**
     * Both the setter and the load path keep this value non-negative. Each also copies it into the
     * Attributes.f_22279_ instance when m_21051_ returns one.
     */
    private double collectorMoveSpeed = 0.25;

    public PandaCollectorEntity(EntityType<? extends Panda> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_6863_(true);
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
        // Null, empty or whitespace-only input, such as "  ", resets the type to "ground_panda"
        // instead of storing a blank type.
        this.collectorPetType = petType == null || petType.isBlank() ? "ground_panda" : petType;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // A negative speed clamps to zero, so -0.5 becomes 0.0. When m_21051_ returns null, only
        // the field changes and no attribute is written.
        this.collectorMoveSpeed = Math.max(0.0, speed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    /**
     * This method and the three overrides below return false for every input, so the superclass
     * answers to these calls never apply to this pet.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean m_6549_(net.minecraft.world.entity.EntityType<?> entityType) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_8107_() {
        // super runs first. Then the constructor's m_6863_(true) call is repeated whenever
        // m_6162_() is false, which overrides any change the superclass update made.
        super.m_8107_();
        if (!this.m_6162_()) {
            this.m_6863_(true);
        }
    }

    /**
     * This body is empty, so the inherited logic of this method never runs for this entity.
     */
    protected void m_6138_() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // The UUID keys are written only when their fields are set, while type and speed are
        // always written. A pet with no owner therefore saves no owner key, and loading it leaves
        // the field null.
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
        // This runs after super, so the stored collector speed is written into the attribute after
        // anything super restored.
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
            // This clamps the same way as the setter, so a saved value of -1.0 loads as 0.0.
            this.collectorMoveSpeed = Math.max(0.0, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        this.m_6863_(true);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Uses the m_7770_() text when it is non-null and falls back to m_7755_(), so the rename
        // flow always receives some string.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or blank names are ignored, so a rename can never clear the current name. Other
        // names are trimmed, so "  Bo  " is stored as "Bo", and then m_20340_(true) is called.
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the item's class is checked. Any PetRenameItem returns the rename handler's result
        // and skips the superclass handling entirely.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // This uses the same routing as the overload above, so renaming works whichever of the two
        // interaction overrides is invoked.
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }

    @Override
    public boolean m_6094_() {
        return false;
    }
}
