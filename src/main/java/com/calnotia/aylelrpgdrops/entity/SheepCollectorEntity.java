/*
 * A sheep-based collector pet that holds a pet UUID, an owner UUID, a type string and a move speed
 * in fields, saves them under fixed NBT keys in m_7380_ and restores them in m_7378_. The speed is
 * pushed into the Attributes.f_22279_ instance by the setter and again on load. Four boolean
 * overrides return false unconditionally, and m_8107_ re-forces m_6863_(true) and a LIME colour
 * after super runs. Interactions with a PetRenameItem go to PetRenameEffect, which gets this
 * entity as a RenameableCollectorPet whose display-name methods are implemented here.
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
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SheepCollectorEntity extends Sheep implements PetRenameEffect.RenameableCollectorPet, CollectorPetData {
    /**
     * Keys that m_7380_ writes and m_7378_ reads; TurtleCollectorEntity uses the same strings, so
     * both pets share one saved layout.
     */
    private static final String NBT_COLLECTOR_PET_UUID = "CollectorPetUUID";
    private static final String NBT_COLLECTOR_OWNER_UUID = "CollectorOwnerUUID";
    private static final String NBT_COLLECTOR_PET_TYPE = "CollectorPetType";
    private static final String NBT_COLLECTOR_MOVE_SPEED = "CollectorMoveSpeed";
    /**
     * Null until setCollectorPetUuid runs or saved data supplies it; m_7380_ omits the key while
     * it is null.
     */
    @Nullable
    private UUID collectorPetUuid;
    @Nullable
    private UUID collectorOwnerUuid;
    /**
     * The default type, which setCollectorPetType also falls back to when given null or a blank
     * string.
     */
    private String collectorPetType = "ground_sheep";
    /**
     * Both the setter and the loader keep this at zero or above and copy it into the
     * Attributes.f_22279_ instance.
     */
    private double collectorMoveSpeed = 0.23D;

    /**
     * Calls m_21530_, then m_6863_(true) and LIME right after super, so a new entity starts in the
     * state that m_8107_ and m_7378_ later enforce again.
     */
    public SheepCollectorEntity(EntityType<? extends Sheep> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
        this.m_6863_(true);
        this.m_29855_(DyeColor.LIME);
    }

    @Override
    public void setCollectorPetUuid(@Nullable UUID collectorPetUuid) {
        this.collectorPetUuid = collectorPetUuid;
    }

    @Override
    @Nullable
    public UUID getCollectorPetUuid() {
        return this.collectorPetUuid;
    }

    @Override
    public void setCollectorOwnerUuid(@Nullable UUID collectorOwnerUuid) {
        this.collectorOwnerUuid = collectorOwnerUuid;
    }

    @Override
    @Nullable
    public UUID getCollectorOwnerUuid() {
        return this.collectorOwnerUuid;
    }

    @Override
    public void setCollectorPetType(String collectorPetType) {
        // Blank means whitespace only: null, "" and "   " all become "ground_sheep", while " x "
        // is kept as given, untrimmed.
        this.collectorPetType = collectorPetType == null || collectorPetType.isBlank()
                ? "ground_sheep"
                : collectorPetType;
    }

    public String getCollectorPetType() {
        return this.collectorPetType;
    }

    @Override
    public void setCollectorMoveSpeed(double collectorMoveSpeed) {
        // Negative input is clamped, e.g. -0.1 becomes 0.0. The attribute changes only when
        // m_21051_ returns an instance; otherwise only the field holds the new value.
        this.collectorMoveSpeed = Math.max(0.0D, collectorMoveSpeed);
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
    }

    public double getCollectorMoveSpeed() {
        return this.collectorMoveSpeed;
    }

    /**
     * This override and the next three return false for every argument, replacing the Sheep result
     * for these checks.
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

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs after super so that changes made during super's step are undone in the same call:
        // m_6863_(true) is reapplied whenever m_6162_ is false, and any colour other than LIME is
        // reset.
        if (!this.m_6162_()) {
            this.m_6863_(true);
        }
        if (this.m_29874_() != DyeColor.LIME) {
            this.m_29855_(DyeColor.LIME);
        }
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        // Null UUIDs are skipped, not written, so a later load leaves those fields as they already
        // are.
        if (this.collectorPetUuid != null) {
            compound.m_128362_(NBT_COLLECTOR_PET_UUID, this.collectorPetUuid);
        }
        if (this.collectorOwnerUuid != null) {
            compound.m_128362_(NBT_COLLECTOR_OWNER_UUID, this.collectorOwnerUuid);
        }
        // Type and speed are always written, so saving a default pet stores "ground_sheep" and
        // 0.23.
        compound.m_128359_(NBT_COLLECTOR_PET_TYPE, this.collectorPetType);
        compound.m_128347_(NBT_COLLECTOR_MOVE_SPEED, this.collectorMoveSpeed);
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        // Each field is replaced only when its key is present, so a tag without these keys keeps
        // the constructor defaults.
        if (compound.m_128403_(NBT_COLLECTOR_PET_UUID)) {
            this.collectorPetUuid = compound.m_128342_(NBT_COLLECTOR_PET_UUID);
        }
        if (compound.m_128403_(NBT_COLLECTOR_OWNER_UUID)) {
            this.collectorOwnerUuid = compound.m_128342_(NBT_COLLECTOR_OWNER_UUID);
        }
        if (compound.m_128441_(NBT_COLLECTOR_PET_TYPE)) {
            this.collectorPetType = compound.m_128461_(NBT_COLLECTOR_PET_TYPE);
        }
        if (compound.m_128441_(NBT_COLLECTOR_MOVE_SPEED)) {
            this.collectorMoveSpeed = Math.max(0.0D, compound.m_128459_(NBT_COLLECTOR_MOVE_SPEED));
        }
        // Done after super.m_7378_ so that the attribute ends with the stored collectorMoveSpeed,
        // whatever super's load set.
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(this.collectorMoveSpeed);
        }
        // Forced again so that loaded data cannot leave the pet without these two settings.
        this.m_6863_(true);
        this.m_29855_(DyeColor.LIME);
    }

    @Override
    public String getCurrentCollectorDisplayName() {
        // Uses the m_7770_ component when it is non-null, otherwise m_7755_, and flattens either
        // one with getString.
        return this.m_7770_() != null ? this.m_7770_().getString() : this.m_7755_().getString();
    }

    @Override
    public void applyCollectorDisplayName(String newName) {
        // Null or whitespace-only names are ignored. Otherwise the trimmed text is applied, e.g. "
        // Wooly  " becomes "Wooly", together with m_20340_(true).
        if (newName == null || newName.trim().isEmpty()) {
            return;
        }
        this.m_6593_(Component.m_237113_(newName.trim()));
        this.m_20340_(true);
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 hitVec, InteractionHand hand) {
        // Checks the item in the hand that triggered the call. A PetRenameItem returns
        // PetRenameEffect's result directly; any other item goes to the Sheep handling.
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_7111_(player, hitVec, hand);
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Same routing as m_7111_ on the other interaction entry point, so the rename item is
        // caught whichever of the two is called.
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41720_() instanceof PetRenameItem) {
            return PetRenameEffect.handleRenameItemEntityInteraction(this.m_9236_(), player, hand, this);
        }
        return super.m_6071_(player, hand);
    }
}
