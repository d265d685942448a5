/*
 * Writes a collector pet equipment card into the local client player's capability. apply is the
 * only entry point, and it does nothing when there is no player yet or the capability is absent.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipment;
import com.calnotia.aylelrpgdrops.capability.CollectorPetEquipmentProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class CollectorPetEquipmentClientApplier {

    public static void apply(ItemStack card) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        mc.f_91074_.getCapability(CollectorPetEquipmentProvider.COLLECTOR_PET_EQUIPMENT).ifPresent(cap -> applyTo(cap, card));
    }

    private static void applyTo(CollectorPetEquipment data, ItemStack card) {
        // A null card is stored as the empty stack, so the capability never holds null; the dirty
        // flag is cleared right after, so this assignment leaves the data unmarked.
        data.setEquippedCard(card == null ? ItemStack.f_41583_ : card);
        data.clearDirty();
    }

    private CollectorPetEquipmentClientApplier() {
    }
}
