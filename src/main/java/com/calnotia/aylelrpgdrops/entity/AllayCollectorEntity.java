/*
 * Turns a vanilla Allay into a collector pet that carries a pet UUID, an owner UUID, a pet-type
 * string and a move speed through the PetRenameEffect.RenameableCollectorPet and CollectorPetData
 * interfaces. The setters fill fields that m_7380_ writes into the entity tag and m_7378_ reads
 * back. The speed is also pushed into the Attributes.f_22279_ instance whenever one exists.
 * Right-clicks with a PetRenameItem go to PetRenameEffect.handleRenameItemEntityInteraction before
 * the Allay defaults run. A set of overrides return false or do nothing, which replaces those
 * inherited hooks.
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
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AllayCollectorEntity extends Allay implements
        PetRenameEffect.RenameableCollectorPet,
        CollectorPetData {

    /**
     * These keys hold the same strings as in AxolotlCollectorEntity, so both pet kinds store their
     * collector data under identical names.
     */
    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    /**
     * Stays null until it is set. m_7380_ skips the key while it is null, so a load without the
     * key leaves the field unchanged.
     */
    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * This is the starting value, and also the fallback that setCollectorPetType uses for null or
     * blank input.
     */
    private String collectorPetType = "flying_allay";
    /**
     * The setter and m_7378_ keep this at or above zero. The constructor does not write this
     * default into the attribute; only setCollectorMoveSpeed and m_7378_ do.
     */
    private double collectorMoveSpeed = 0.35D;

    /**
     * m_20242_(true) is set here and applied again in m_8107_ and m_7378_, so the state is
     * restored after every tick and every load.
     */
    public AllayCollectorEntity(EntityType<? extends Allay> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_20242_(true);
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
        // For example, "  " is blank and becomes "flying_allay". m_7378_ assigns the stored string
        // directly, without this fallback.
        this.collectorPetType = petType != null && !petType.isBlank() ? petType : "flying_allay";
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // A negative speed such as -0.2 is clamped to 0.0. The field keeps the clamped value even
        // when no attribute instance exists.
        this.collectorMoveSpeed = Math.max(0.0D, speed);
        // m_21051_ is looked up twice, and this null check guards the second lookup.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    /**
     * Constant false with no super call. The overrides below do the same, while m_8024_ and
     * m_6138_ are left empty.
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

    /**
     * Rejects every damage source and amount by returning false, and never reaches the Allay
     * handling.
     */
    public boolean m_6469_(DamageSource damageSource, float amount) {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    protected void m_8024_() {
    }

    @Override
    public void m_8107_() {
        // super runs first, so the two resets below override anything it changed during the same
        // call.
        super.m_8107_();
        // Keep the pet floating and never accumulate fall distance.
        this.m_20242_(true);
        this.f_19789_ = 0.0F;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // super writes the Allay data first. The collector keys are then added to the same tag.
        super.m_7380_(tag);
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        // Type and speed are always written, so a reload restores both even when they were never
        // set.
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // The stored value is taken only when the UUID key is present. Otherwise the field keeps
        // its current value.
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
            // Stored negatives are clamped the same way as in setCollectorMoveSpeed.
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        // The attribute is reapplied even when the speed key is missing, using the current field
        // value, for example the default 0.35.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        this.m_20242_(true);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // A custom name from m_7770_ wins. Otherwise the name comes from m_7755_.
        if (this.m_7770_() != null) {
            return this.m_7770_().getString();
        }
        return this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or whitespace-only names are ignored. " Pip " is stored as "Pip", followed by
        // m_20340_(true).
        if (newName != null && !newName.trim().isEmpty()) {
            this.m_6593_(Component.m_237113_(newName.trim()));
            this.m_20340_(true);
        }
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        // The rename item is checked before super, so the rename handling takes priority. m_6071_
        // below uses the same check.
        if (heldStack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }

        return super.m_7111_(player, vec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack heldStack = player.m_21120_(hand);
        if (heldStack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }

        return super.m_6071_(player, hand);
    }

    /**
     * Constant false, with no super call.
     */
    public boolean m_6094_() {
        return false;
    }

    protected void m_6138_() {
    }
}
