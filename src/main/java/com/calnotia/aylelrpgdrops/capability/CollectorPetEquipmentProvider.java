/*
 * Attaches one CollectorPetEquipment to a player and saves it with the player under the capability key.
 * The data object is created with the provider, handed out through a lazy optional and dropped
 * from it when the player's capabilities are invalidated.
 */
package com.calnotia.aylelrpgdrops.capability;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public class CollectorPetEquipmentProvider implements ICapabilitySerializable<CompoundTag> {

    public static final Capability<CollectorPetEquipment> COLLECTOR_PET_EQUIPMENT = CapabilityManager.get(new CapabilityToken<>() {});

    private final CollectorPetEquipment equipment = new CollectorPetEquipment();
    private final LazyOptional<CollectorPetEquipment> optional = LazyOptional.of(() -> equipment);

    public CollectorPetEquipmentProvider() {
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return cap == COLLECTOR_PET_EQUIPMENT ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return equipment.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        equipment.deserializeNBT(nbt);
    }
}
