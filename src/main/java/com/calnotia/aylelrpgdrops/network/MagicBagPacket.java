/*
 * Carries an action id and a slot index in a packet whose buffer constructor reads the fields in
 * the same order toBytes writes them. When it is handled, queued work finds the sending player
 * and, for the one known action, passes the slot to EffectMagicBag.handleBagOpenFromInventorySlot.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class MagicBagPacket {
    public static final String ACTION_OPEN_FROM_INVENTORY_SLOT = "open_from_inventory_slot";

    private final String actionId;
    private final int slotIndex;

    public MagicBagPacket(String actionId, int slotIndex) {
        // A null id becomes "" because switching on a null String throws NullPointerException.
        this.actionId = actionId == null ? "" : actionId;
        this.slotIndex = slotIndex;
    }

    public MagicBagPacket(FriendlyByteBuf buffer) {
        this.actionId = buffer.m_130277_();
        this.slotIndex = buffer.readInt();
    }

    public void toBytes(FriendlyByteBuf buffer) {
        buffer.m_130070_(actionId);
        buffer.writeInt(slotIndex);
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Without a sending player there is nobody to open the bag for.
            if (player == null) {
                return;
            }
            switch (actionId) {
                case ACTION_OPEN_FROM_INVENTORY_SLOT:
                    EffectMagicBag.handleBagOpenFromInventorySlot(player, slotIndex);
                    break;
                // Unknown ids, including "", are ignored.
                default:
                    break;
            }
        });
        // The packet is marked handled as soon as the work is queued, before that work runs.
        context.setPacketHandled(true);
        return true;
    }
}
