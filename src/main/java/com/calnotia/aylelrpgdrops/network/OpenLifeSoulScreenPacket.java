/*
 * Server to client: asks the client to open the life soul prompt. It carries no data; the screen
 * is opened on the next client tick by LifeSoulScreenHandler.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.gui.LifeSoulScreenHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class OpenLifeSoulScreenPacket {

    public OpenLifeSoulScreenPacket() {
    }

    public OpenLifeSoulScreenPacket(FriendlyByteBuf buffer) {
    }

    public void toBytes(FriendlyByteBuf buffer) {
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> LifeSoulScreenHandler::requestOpenScreen));
        ctx.get().setPacketHandled(true);
    }
}
