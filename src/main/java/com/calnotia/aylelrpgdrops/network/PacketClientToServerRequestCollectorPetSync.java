/*
 * Client to server, sent when the drops grimoire page opens: the server answers with the collector
 * stats and the equipped card of the sender.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.handler.CollectorPetEquipmentCapabilityHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class PacketClientToServerRequestCollectorPetSync {

    public PacketClientToServerRequestCollectorPetSync() {
    }

    public PacketClientToServerRequestCollectorPetSync(FriendlyByteBuf buf) {
    }

    public void toBytes(FriendlyByteBuf buf) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            NetworkHandler.INSTANCE.send(PacketDistributor.PLAYER.with(() -> player),
                    new PacketServerToClientSyncCollectorPetStats());
            CollectorPetEquipmentCapabilityHandler.syncToClient(player);
        });
        ctx.setPacketHandled(true);
    }
}
