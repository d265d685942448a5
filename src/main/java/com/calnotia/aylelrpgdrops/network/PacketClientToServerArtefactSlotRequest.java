/*
 * Carries an artefact-slot index and a player inventory slot from client to server. There, handle
 * picks one of three actions: resync the artefact-slot capability, empty the artefact slot, or
 * equip the item from the inventory slot. Both ints are written and read in the same order.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.handler.PlayerArtefactSlotsCapabilityHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> serveur : equipe ou desequipe un item dans un slot d'artefact
 * depuis l'inventaire du joueur.
 *
 * Sentinelles :
 * - {@link #ARTEFACT_SLOT_SYNC_ONLY} : uniquement resynchronisation de la
 *   capability.
 * - {@link #INVENTORY_SLOT_EMPTY} : desequipe le slot d'artefact.
 */
public class PacketClientToServerArtefactSlotRequest {

    /**
     * Both sentinels are -1. handle tests artefactSlot first, so an artefactSlot of -1 always
     * means sync only, whatever inventorySlot holds.
     */
    public static final int INVENTORY_SLOT_EMPTY = -1;
    public static final int ARTEFACT_SLOT_SYNC_ONLY = -1;

    private final int artefactSlot;
    private final int inventorySlot;

    public PacketClientToServerArtefactSlotRequest(int artefactSlot, int inventorySlot) {
        this.artefactSlot = artefactSlot;
        this.inventorySlot = inventorySlot;
    }

    public PacketClientToServerArtefactSlotRequest(FriendlyByteBuf buf) {
        this.artefactSlot = buf.m_130242_();
        this.inventorySlot = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(artefactSlot);
        buf.m_130130_(inventorySlot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // The order matters: sync wins first, then emptying, then equipping, which passes both
            // indices to EffectArtefactSlots.
            if (artefactSlot == ARTEFACT_SLOT_SYNC_ONLY) {
                PlayerArtefactSlotsCapabilityHandler.syncToClient(player);
            } else if (inventorySlot == INVENTORY_SLOT_EMPTY) {
                EffectArtefactSlots.empty(player, artefactSlot);
            } else {
                EffectArtefactSlots.equip(player, artefactSlot, inventorySlot);
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the server
        // thread.
        ctx.setPacketHandled(true);
    }
}
