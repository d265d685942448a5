/*
 * Carries a plain action name from the client to the server. The life soul prompt sends
 * "life_soul_yes" or "life_soul_no", which handle routes to EffectLifeSoul for the sender.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.effectsitems.EffectLifeSoul;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Only the two life soul names do anything; any other name, the empty one included, is accepted
 * and ignored.
 */
public class ActionPacket {
    private final String action;

    public ActionPacket(String action) {
        // A null action becomes empty so toBytes always has a string to write.
        this.action = action == null ? "" : action;
    }

    public ActionPacket(FriendlyByteBuf buffer) {
        // Must read exactly what toBytes wrote, in the same order.
        this.action = buffer.m_130277_();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130070_(action);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The switch runs inside enqueueWork, on the server thread rather than the network thread,
        // because it changes player state.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) {
                return;
            }
            switch (action) {
                case "life_soul_yes":
                    EffectLifeSoul.confirmLifeSoul(player);
                    break;
                case "life_soul_no":
                    EffectLifeSoul.denyLifeSoul(player);
                    break;
                default:
                    break;
            }
        });
        // Marked handled even when no action matched.
        context.setPacketHandled(true);
        return true;
    }
}
