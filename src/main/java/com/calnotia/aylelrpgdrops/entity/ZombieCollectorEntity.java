/*
 * Defines a Zombie subclass used as a collector pet, holding a pet UUID, an owner UUID, a pet type
 * and a move speed, and saving them to and restoring them from NBT. Several overrides answer
 * false. The constructor and m_7378_ both call m_6863_(true), and m_8107_ calls it again whenever
 * m_6162_() is false. Each such call also removes the BABY_SPEED_BOOST_ID modifier from the
 * Attributes.f_22279_ instance. Holding a PetRenameItem in either interaction handler passes the
 * entity, as a RenameableCollectorPet, to PetRenameEffect.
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
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ZombieCollectorEntity extends Zombie implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    /**
     * Both UUIDs stay null until set or loaded, and m_7380_ writes each one only when it is
     * non-null, so an unset id is absent from the saved tag rather than stored.
     */
    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * Default pet type; setCollectorPetType also falls back to this value for null or blank input.
     */
    private String collectorPetType = "ground_zombie";
    /**
     * Kept at zero or above by both setCollectorMoveSpeed and m_7378_, and passed to the
     * Attributes.f_22279_ instance whenever either of them sets it.
     */
    private double collectorMoveSpeed = 0.23;

    public ZombieCollectorEntity(EntityType<? extends Zombie> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        // This goes through the override below, so the BABY_SPEED_BOOST_ID modifier is already
        // removed once construction finishes.
        this.m_6863_(true);
    }

    @Override
    public void setCollectorPetUuid(@Nullable UUID collectorPetUuid) {
        this.collectorPetUuid = collectorPetUuid;
    }

    @Override
    @Nullable
    public UUID getCollectorPetUuid() {
        return collectorPetUuid;
    }

    @Override
    public void setCollectorOwnerUuid(@Nullable UUID collectorOwnerUuid) {
        this.collectorOwnerUuid = collectorOwnerUuid;
    }

    @Override
    @Nullable
    public UUID getCollectorOwnerUuid() {
        return collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String petType) {
        // Null or blank input, such as "   ", becomes "ground_zombie"; any other string, including
        // one with surrounding spaces, is kept as given.
        this.collectorPetType = petType == null || petType.isBlank() ? "ground_zombie" : petType;
    }

    public String getCollectorPetType() {
        return collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double collectorMoveSpeed) {
        // Negative values clamp to zero, so -0.1 stores 0.0 while 0.3 stays 0.3; the clamped
        // value, not the argument, is what reaches the attribute.
        this.collectorMoveSpeed = Math.max(0.0D, collectorMoveSpeed);
        // The attribute instance is looked up again and only updated when it exists, so a missing
        // attribute leaves just the field changed.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return collectorMoveSpeed;
    }

    @Override
    protected void m_8099_() {
        // The predicate answers true for every goal in f_21346_, so m_262460_ applies to all of
        // them rather than to a subset.
        this.f_21346_.m_262460_(goal -> true);
    }

    @Override
    protected boolean m_5884_() {
        return false;
    }

    /**
     * Id of the modifier that m_6863_ takes off the Attributes.f_22279_ instance after the
     * superclass call.
     */
    private static final java.util.UUID BABY_SPEED_BOOST_ID = java.util.UUID.fromString("B9766B59-9566-4402-BC1F-2EE2A276D836");

    // Keeps the baby size but drops the vanilla baby speed bonus.
    @Override
    public void m_6863_(boolean baby) {
        // Super runs first, so the removal below comes after anything super does to that
        // attribute.
        super.m_6863_(baby);
        net.minecraft.world.entity.ai.attributes.AttributeInstance speedAttribute = this.m_21051_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_);
        if (speedAttribute != null) {
            speedAttribute.m_22120_(BABY_SPEED_BOOST_ID);
        }
    }

    @Override
    protected boolean m_7593_() {
        return false;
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
     * Returns false for every damage source and amount, without calling super.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Whenever m_6162_() reports false, m_6863_(true) is applied again after the superclass
        // step, which also repeats the speed modifier removal.
        if (!this.m_6162_()) {
            this.m_6863_(true);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, collectorPetUuid);
        }
        if (collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, collectorOwnerUuid);
        }
        // Pet type and move speed are always written, so a reload restores them even when they
        // equal their defaults.
        tag.m_128359_(NBT_COLLECTOR_PET_TYPE, collectorPetType);
        tag.m_128347_(NBT_COLLECTOR_MOVE_SPEED, collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        // Restore UUIDs if present in NBT.
        if (tag.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            collectorPetUuid = tag.m_128342_(NBT_COLLECTOR_PET_UUID);
        }
        if (tag.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            collectorOwnerUuid = tag.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        }

        // Restore runtime values from NBT.
        if (tag.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            // The loaded speed is clamped to zero or above, matching setCollectorMoveSpeed.
            collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }

        // This runs after the speed is read, so the attribute gets the loaded value; a tag without
        // CollectorMoveSpeed leaves the current field value, 0.23 for a new entity, to be applied.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(collectorMoveSpeed);
        }
        // Called last, so the speed modifier removal in m_6863_ follows whatever super.m_7378_
        // restored.
        this.m_6863_(true);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        return m_7770_() != null ? m_7770_().getString() : m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newDisplayName) {
        // Null, empty or whitespace-only names are ignored and leave the current name. Other names
        // are trimmed, so "  Rex " is applied as "Rex", and m_20340_(true) is then called.
        if (newDisplayName == null || newDisplayName.trim().isEmpty()) {
            return;
        }

        m_6593_(Component.m_237113_(newDisplayName.trim()));
        m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Only a PetRenameItem in the interacting hand is intercepted, and the result of
        // PetRenameEffect is returned without calling super. Any other item goes to the zombie's
        // own handling.
        if (held.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.PetRenameItem) {
            return com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect.handleRenameItemEntityInteraction(
                this.m_9236_(),
                player,
                hand,
                this);
        }

        return super.m_7111_(player, vec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Same check as m_7111_, so the rename item takes the PetRenameEffect path whichever of
        // the two handlers the player's action reaches.
        if (held.m_41720_() instanceof com.calnotia.aylelrpgdrops.items.PetRenameItem) {
            return com.calnotia.aylelrpgdrops.effectsitems.PetRenameEffect.handleRenameItemEntityInteraction(
                this.m_9236_(),
                player,
                hand,
                this);
        }

        return super.m_6071_(player, hand);
    }

}
