/*
 * Defines a parrot-based collector pet with the same pet id, owner id, type and speed fields and
 * tag keys as the panda collector, saved and loaded with the parrot's own tag data. The
 * constructor swaps in a FlyingMoveControl. The BLUE variant is enforced in three places:
 * construction, every m_8107_ call and the end of loading. Empty overrides and always-false
 * methods switch off several inherited behaviours, and m_21805_ answers with the collector owner
 * id. A held PetRenameItem sends both interaction paths to PetRenameEffect instead of the parrot's
 * handling.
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
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ParrotCollectorEntity extends Parrot implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * This is the default until a type is set or loaded. Null or blank input to
     * setCollectorPetType also restores it.
     */
    private String collectorPetType = "flying_parrot";
    /**
     * The setter and the load path clamp this to zero or above and copy it into the
     * Attributes.f_22279_ instance when one is returned.
     */
    private double collectorMoveSpeed = 0.28;

    public ParrotCollectorEntity(EntityType<? extends Parrot> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_28464_(Parrot.Variant.BLUE);
        // Replaces the move control the superclass assigned with a FlyingMoveControl built with
        // the arguments 10 and true.
        this.f_21342_ = new FlyingMoveControl(this, 10, true);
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

    @Nullable
    @Override
    public UUID m_21805_() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        // Null or blank input, such as "", falls back to "flying_parrot".
        this.collectorPetType = petType == null || petType.isBlank() ? "flying_parrot" : petType;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Negative input clamps to 0.0. The attribute is written only when m_21051_ returns an
        // instance.
        this.collectorMoveSpeed = Math.max(0.0, speed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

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

    /**
     * Returns false without calling super for every source and amount, so the inherited handling
     * of this call never runs.
     */
    @Override
    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        return false;
    }

    /**
     * This method and m_6094_ below are fixed to false, like the overrides above them.
     */
    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * This body and the two below are empty, so none of the inherited logic in these three methods
     * ever runs.
     */
    protected void m_6138_() {
    }

    protected void m_8099_() {
        // No vanilla parrot AI.
    }

    protected void m_8024_() {
        // No vanilla parrot movement loop.
    }

    @Override
    public void m_8107_() {
        // After super runs, any variant other than BLUE is reset. A variant change made elsewhere
        // therefore lasts at most until the next call.
        super.m_8107_();
        if (this.m_28554_() != Parrot.Variant.BLUE) {
            this.m_28464_(Parrot.Variant.BLUE);
        }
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
        // This runs after super, so the speed copy and the variant reset below come after anything
        // super restored from the tag.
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
            // A negative saved speed loads as 0.0, matching the setter.
            this.collectorMoveSpeed = Math.max(0.0, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        // Forces BLUE regardless of the variant super read from the tag, so a saved variant never
        // survives a reload.
        this.m_28464_(Parrot.Variant.BLUE);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Returns the m_7770_() text when it is non-null, and the m_7755_() text otherwise.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // A blank name is ignored. Otherwise the trimmed text is applied, so " Kiwi " becomes
        // "Kiwi", and m_20340_(true) is called.
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Any PetRenameItem in the used hand returns the rename handler's result, and the parrot's
        // own interaction never runs.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // This routes the same way as the overload above, so either interaction path can rename
        // the pet.
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }
}
