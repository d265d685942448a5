/*
 * Attaches one PlayerGrimoireMarkData (mark and recall cooldown) to a player and saves it with the player.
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

public class PlayerGrimoireMarkDataProvider implements ICapabilitySerializable<CompoundTag> {

    public static final Capability<PlayerGrimoireMarkData> GRIMOIRE_MARK_DATA = CapabilityManager.get(new CapabilityToken<>() {});

    private final PlayerGrimoireMarkData data = new PlayerGrimoireMarkData();
    private final LazyOptional<PlayerGrimoireMarkData> optional = LazyOptional.of(() -> data);

    public PlayerGrimoireMarkDataProvider() {
    }

    public void invalidate() {
        optional.invalidate();
    }

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return cap == GRIMOIRE_MARK_DATA ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        data.deserializeNBT(nbt);
    }
}
