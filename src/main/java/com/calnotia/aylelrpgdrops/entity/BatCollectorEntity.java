/*
 * A bat-based collector pet that keeps a pet UUID, an owner UUID, a pet type string and a move
 * speed. m_7380_ writes these four values into a CompoundTag and m_7378_ reads them back, then
 * copies the speed onto the f_22279_ attribute instance when one exists. A run of overrides return
 * false or do nothing, which switches off the inherited behaviour they replace, and m_8024_ is
 * left empty. Holding a PetRenameItem on either interaction path hands the pet to PetRenameEffect,
 * which reads and sets its name through the two display-name methods.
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
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Implements the same two collector interfaces as ChristmasTreeCollectorEntity, so rename and
 * collector-data code can handle either pet the same way.
 */
public class BatCollectorEntity extends Bat
        implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {

    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";

    @Nullable
    private UUID collectorPetUuid;

    @Nullable
    private UUID collectorOwnerUuid;

    /**
     * Used as the starting value and whenever setCollectorPetType receives null or a blank string.
     */
    private String collectorPetType = "flying_bat";
    /**
     * Stays at this value until the setter or a stored tag value replaces it; both of those
     * writers clamp at zero, so the field is never negative.
     */
    private double collectorMoveSpeed = 0.28D;

    public BatCollectorEntity(EntityType<? extends Bat> entityType, Level level) {
        super(entityType, level);
        // m_27456_(false) is the same call that m_8107_ and m_7378_ repeat, so a new instance
        // starts with that flag off as well.
        this.m_21530_();
        this.m_27456_(false);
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
        // Null, empty or whitespace-only input, for example "  ", falls back to flying_bat, so a
        // blank type is never stored.
        this.collectorPetType = petType == null || petType.isBlank() ? "flying_bat" : petType;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double speed) {
        // Negative input is clamped, so -0.5 becomes 0.0, and the clamped value is the one pushed
        // to the attribute.
        this.collectorMoveSpeed = Math.max(0.0D, speed);

        // The attribute instance may be absent, so it is null-checked before its base value is
        // set; the field keeps the new speed either way.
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

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    /**
     * Coupe l'IA serveur vanilla du Bat.
     */
    @Override
    protected void m_8024_() {
        // Volontairement vide.
    }

    /**
     * Le pet ne doit jamais rester en sommeil vanilla.
     */
    @Override
    public void m_8107_() {
        super.m_8107_();
        // The check runs after super, so any change that super.m_8107_ makes to this flag is
        // undone within the same call.
        if (m_27452_()) {
            m_27456_(false);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);

        // A null UUID is left out of the tag entirely, so m_7378_ keeps its current field value
        // for that key.
        if (this.collectorPetUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }

        if (this.collectorOwnerUuid != null) {
            tag.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }

        // Type and speed are always written, so a round trip keeps them even when they equal the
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
            this.collectorPetType = tag.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }

        if (tag.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            // Stored speeds are clamped again, so a negative value in the tag loads as 0.0.
            this.collectorMoveSpeed = Math.max(0.0D, tag.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }

        // This runs whether or not the speed key was present, so after reading, the attribute
        // always matches the field.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }

        // Une save ne doit jamais redonner le sommeil vanilla.
        this.m_27456_(false);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Uses the value from m_7770_ when it is non-null, and otherwise falls back to m_7755_.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null, empty or whitespace-only names are ignored; otherwise the trimmed text is applied,
        // so "  Bob " becomes "Bob", and m_20340_(true) follows.
        if (newName == null || newName.trim().isEmpty()) return;
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a PetRenameItem in the used hand is intercepted; any other item goes to the
        // inherited handler.
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Same check as in m_7111_, so the rename item works on both interaction methods.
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
        // Ne pousse aucune entité voisine.
    }
}
