/*
 * Attaches the seven artefact slots to every player, carries them over when the player object is
 * cloned (death included, so artefacts survive a death), and keeps the client copy current: a full
 * sync on login, respawn and dimension change, and again at the end of any server tick in which
 * the slots were marked dirty.
 */
package com.calnotia.aylelrpgdrops.handler;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Each player gets one Provider, registered under CAPABILITY_ID and told to drop its lazy optional
 * when the player's capabilities are invalidated, and get reads the slots back through
 * ARTEFACT_SLOTS. On clone the old player's slots are copied into the new one by an NBT round
 * trip. Every client sync goes through syncToClient, which clears the dirty flag before sending
 * the full state. The end-of-tick check then sends once for all changes made since the last sync,
 * rather than once per change.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgdrops")
public class PlayerArtefactSlotsCapabilityHandler {

    /**
     * Filled in by Forge from the type token; Provider.getCapability compares against this
     * instance by identity.
     */
    public static final Capability<PlayerArtefactSlots> ARTEFACT_SLOTS = CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Key for the attachment; onAttachCapabilities checks it first so a player never gets a second
     * provider under the same key.
     */
    private static final ResourceLocation CAPABILITY_ID = ResourceLocation.fromNamespaceAndPath("aylelrpgdrops", "artefact_slots");

    private PlayerArtefactSlotsCapabilityHandler() {
    }

    /**
     * Owns the player's single PlayerArtefactSlots; saving and loading go straight to it, and only
     * ARTEFACT_SLOTS resolves to it while any other capability gets an empty optional.
     */
    public static class Provider implements ICapabilitySerializable<CompoundTag> {
        private final PlayerArtefactSlots slots = new PlayerArtefactSlots();
        private final LazyOptional<PlayerArtefactSlots> optional = LazyOptional.of(() -> slots);

        public void invalidate() {
            optional.invalidate();
        }

        @Nonnull
        @Override
        public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
            return cap == ARTEFACT_SLOTS ? optional.cast() : LazyOptional.empty();
        }

        @Override
        public CompoundTag serializeNBT() {
            return slots.serializeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag nbt) {
            slots.deserializeNBT(nbt);
        }
    }

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof Player)) return;
        if (event.getCapabilities().containsKey(CAPABILITY_ID)) return;

        Provider provider = new Provider();
        event.addCapability(CAPABILITY_ID, provider);
        // Without this listener the optional would keep handing out the slots after the player's
        // capabilities are invalidated.
        event.addListener(provider::invalidate);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The original's capabilities are invalidated by the time of the clone, so they are
        // revived to be read and invalidated again at the end.
        event.getOriginal().reviveCaps();
        PlayerArtefactSlots oldSlots = get(event.getOriginal());
        PlayerArtefactSlots newSlots = get(event.getEntity());
        if (oldSlots != null && newSlots != null) {
            // Serialize then deserialize makes the new player's slots a copy of the old state; if
            // either side lacks the capability nothing is carried over.
            newSlots.deserializeNBT(oldSlots.serializeNBT());
        }
        event.getOriginal().invalidateCaps();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so changes made during this tick's work go out in the
        // same tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players are skipped; the server holds the slot state and pushes it.
        if (!(event.player instanceof ServerPlayer player)) return;
        PlayerArtefactSlots slots = get(player);
        if (slots != null && slots.isDirty()) syncToClient(player);
    }

    /** Sends the whole slot state to this player and clears the dirty flag. */
    public static void syncToClient(ServerPlayer player) {
        PlayerArtefactSlots slots = get(player);
        if (slots == null) return;
        // Cleared before the send, so a change made afterwards sets the flag again and is caught
        // by the next end-of-tick check.
        slots.clearDirty();
        NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                PacketServerToClientSyncArtefactSlots.build(player, slots));
    }

    /** Null for a null player or when the capability is absent. */
    public static PlayerArtefactSlots get(Player player) {
        if (player == null) return null;
        // resolve gives an empty Optional when the capability is missing or its optional was
        // invalidated, and that becomes null here.
        return player.getCapability(ARTEFACT_SLOTS).resolve().orElse(null);
    }
}
