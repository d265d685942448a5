/*
 * Wraps one item stack to send to the client, encoded as a presence flag optionally followed by a
 * compound tag. When the packet is handled, queued work calls
 * CollectorPetEquipmentClientApplier.apply with the stack, but only on the client dist.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.client.CollectorPetEquipmentClientApplier;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketServerToClientSyncCollectorPetEquipment {
    private final ItemStack card;

    public PacketServerToClientSyncCollectorPetEquipment(ItemStack card) {
        // Replacing null with f_41583_ lets toBytes call m_41619_ without a null check.
        this.card = card == null ? ItemStack.f_41583_ : card;
    }

    public PacketServerToClientSyncCollectorPetEquipment(FriendlyByteBuf buf) {
        // This flag is written first by toBytes and decides whether a tag follows.
        boolean hasCard = buf.readBoolean();
        if (!hasCard) {
            this.card = ItemStack.f_41583_;
            return;
        }
        CompoundTag tag = buf.m_130260_();
        // A null tag also falls back to f_41583_, so card is never null.
        this.card = tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag);
    }

    public void toBytes(FriendlyByteBuf buf) {
        if (card.m_41619_()) {
            buf.writeBoolean(false);
            return;
        }
        buf.writeBoolean(true);
        // The reading constructor turns this tag back into a stack with m_41712_.
        buf.m_130079_(card.m_41739_(new CompoundTag()));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier passed to DistExecutor keeps the client applier class from being
        // loaded or run on a dedicated server.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> CollectorPetEquipmentClientApplier.apply(card)));
        ctx.get().setPacketHandled(true);
    }
}
