/*
 * Client to server: equips the collector pet card held in a player inventory slot, or unequips
 * the current card when the slot is UNEQUIP (-1).
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.effectsitems.EffectCollectorPet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerCollectorPetEquipRequest {
    /**
     * Sentinel for unequip; any other value, negative ones included, is treated as a slot to equip
     * from.
     */
    public static final int UNEQUIP = -1;

    private final int inventorySlot;

    public PacketClientToServerCollectorPetEquipRequest(int inventorySlot) {
        this.inventorySlot = inventorySlot;
    }

    public PacketClientToServerCollectorPetEquipRequest(FriendlyByteBuf buf) {
        // Fixed four-byte int, matching writeInt in toBytes, so the -1 sentinel comes through
        // unchanged.
        this.inventorySlot = buf.readInt();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.writeInt(inventorySlot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            if (player == null) return;
            // UNEQUIP is tested first; every other value goes to equipFromInventorySlot as sent.
            if (inventorySlot == UNEQUIP) {
                EffectCollectorPet.unequip(player);
            } else {
                EffectCollectorPet.equipFromInventorySlot(player, inventorySlot);
            }
        });
        ctx.setPacketHandled(true);
    }
}
