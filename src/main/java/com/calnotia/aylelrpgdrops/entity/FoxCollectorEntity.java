/*
 * A fox kept as a red baby collector pet: it takes no damage, does not push others, and stores its
 * collector identity, owner, pet type and move speed in NBT. Every tick, m_8107_ forces the baby
 * and red state back and reapplies the stored speed to f_22279_; m_7378_ does the same right after
 * loading. Both interaction hooks send rename items to PetRenameEffect, which renames the pet
 * through getCurrentCollectorDisplayName and applyCollectorDisplayName from
 * RenameableCollectorPet.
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
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class FoxCollectorEntity extends Fox implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {
    /**
     * These keys are the saved format; renaming one leaves existing pets without that value on the
     * next load.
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
     * Also the fallback setCollectorPetType uses for null or blank input.
     */
    private String collectorPetType = "ground_fox";
    private double collectorMoveSpeed = 0.3D;

    public FoxCollectorEntity(EntityType<? extends Fox> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_6863_(true);
        this.m_28464_(Fox.Type.RED);
        // Assigns a fresh MoveControl to f_21342_, in place of whatever Fox set up.
        this.f_21342_ = new MoveControl(this);
    }

    @Override
    public void setCollectorPetUuid(@Nullable UUID uuid) {
        this.collectorPetUuid = uuid;
    }

    @Nullable
    public UUID getCollectorPetUuid() {
        return this.collectorPetUuid;
    }

    @Override
    public void setCollectorOwnerUuid(@Nullable UUID uuid) {
        this.collectorOwnerUuid = uuid;
    }

    @Nullable
    public UUID getCollectorOwnerUuid() {
        return this.collectorOwnerUuid;
    }

    public void setCollectorPetType(String petType) {
        // Null or blank input falls back to "ground_fox". m_7378_ assigns the saved string
        // directly, without this check.
        this.collectorPetType = petType != null && !petType.isBlank() ? petType : "ground_fox";
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    public void setCollectorMoveSpeed(double speed) {
        // Negative speeds are clamped to 0, so -0.5 becomes 0.0. If m_21051_ returns null, the
        // value is kept and applied later by m_8107_ or m_7378_.
        this.collectorMoveSpeed = Math.max(0.0D, speed);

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
    public boolean m_6549_(EntityType<?> entityType) {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    /**
     * Returns false for every source and amount, so the fox is never damaged through this method.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * Empty and without a super call, so Fox's own version of this step never runs.
     */
    @Override
    protected void m_8024_() {
        // No custom server-side AI step.
    }

    @Override
    public void m_8107_() {
        // Super runs first, so anything the parent changes this tick is overridden by the checks
        // below.
        super.m_8107_();

        // Collector foxes always stay red babies.
        if (!this.m_6162_()) {
            this.m_6863_(true);
        }

        if (this.m_28554_() != Fox.Type.RED) {
            this.m_28464_(Fox.Type.RED);
        }

        if (this.m_21051_(Attributes.f_22279_) != null) {
            double currentSpeed = this.m_21051_(Attributes.f_22279_).m_22115_();

            // The 0.0001 tolerance avoids rewriting the attribute every tick. For example, 0.30005
            // against a stored 0.3 is left alone.
            if (Math.abs(currentSpeed - this.collectorMoveSpeed) > 0.0001D) {
                this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag compoundTag) {
        super.m_7380_(compoundTag);

        // UUIDs are written only when set; on load, a missing key leaves the field as it was.
        if (this.collectorPetUuid != null) {
            compoundTag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }

        if (this.collectorOwnerUuid != null) {
            compoundTag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }

        compoundTag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        compoundTag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag compoundTag) {
        super.m_7378_(compoundTag);

        if (compoundTag.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            this.collectorPetUuid = compoundTag.m_128342_(NBT_COLLECTOR_PET_UUID);
        }

        if (compoundTag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            this.collectorOwnerUuid = compoundTag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        }

        if (compoundTag.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            this.collectorPetType = compoundTag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }

        if (compoundTag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            // Loaded speeds are clamped the same way as in setCollectorMoveSpeed.
            this.collectorMoveSpeed = Math.max(0.0D, compoundTag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }

        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }

        // Reapplied after super has read the parent's saved fields, so a stored adult or non-red
        // fox is reset.
        this.m_6863_(true);
        this.m_28464_(Fox.Type.RED);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Prefers the custom name from m_7770_ and falls back to m_7755_ when no custom name is
        // set.
        return this.m_7770_() != null
                ? this.m_7770_().getString()
                : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or blank names are ignored; others are trimmed, so " Rex " becomes "Rex".
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }

        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // A rename item is handled before super, so Fox's own interaction never sees it. m_6071_
        // applies the same check on its route.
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
        return false;
    }

    @Override
    protected void m_6138_() {
        // Does not push nearby entities.
    }
}
