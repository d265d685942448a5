/*
 * Client to server: activates the artefact equipped in one of the seven artefact slots (0 to 6),
 * sent by the numpad keys.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerActivateArtefactSlot {
    /**
     * Index into the seven artefact slots, 0 to 6, as chosen on the client.
     */
    private final int artefactSlot;

    public PacketClientToServerActivateArtefactSlot(int artefactSlot) {
        this.artefactSlot = artefactSlot;
    }

    public PacketClientToServerActivateArtefactSlot(FriendlyByteBuf buf) {
        // Reads the value with the same encoding toBytes writes; the two calls must stay paired.
        this.artefactSlot = buf.m_130242_();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(artefactSlot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // Activation runs on the server thread through enqueueWork; a packet that has no sender
        // player does nothing.
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            EffectArtefactSlots.activate(player, artefactSlot);
        });
        ctx.setPacketHandled(true);
    }
}
