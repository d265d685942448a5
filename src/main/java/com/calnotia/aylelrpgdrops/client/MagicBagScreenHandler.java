/*
 * A right click on a magic bag in the player's own inventory asks the server to open the bag. This
 * works from any container screen except the bag's own screen. The handler runs before the screen
 * processes the click and filters step by step. Only when every check passes does it send a
 * MagicBagPacket with the slot index and cancel the event.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.effectsitems.EffectMagicBag;
import com.calnotia.aylelrpgdrops.network.MagicBagPacket;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class MagicBagScreenHandler {

    @SubscribeEvent
    public static void onScreenMouseClicked(ScreenEvent.MouseButtonPressed.Pre event) {
        if (event.getButton() != 1) return; // Droit seulement

        Screen screen = event.getScreen();
        if (!(screen instanceof AbstractContainerScreen<?> cs)) return;

        // Ne pas traiter l'interface du sac lui-même
        if (cs instanceof MagicBagScreen) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        Slot hoveredSlot = cs.getSlotUnderMouse();
        if (hoveredSlot == null || !hoveredSlot.m_6657_()) return;

        if (!(hoveredSlot.f_40218_ instanceof Inventory inventory)) return;
        // Slots from other containers are ignored even when they hold a magic bag, so the index
        // sent always refers to the player's own inventory.
        if (inventory != mc.f_91074_.m_150109_()) return;

        ItemStack clickedStack = hoveredSlot.m_7993_();
        if (clickedStack.m_41619_()) return;
        if (!EffectMagicBag.isMagicBag(clickedStack)) return;

        int slotIndex = hoveredSlot.m_150661_();
        // Indices 0 to 35 are accepted; the check on the next line then requires that nothing is
        // held on the cursor.
        if (slotIndex < 0 || slotIndex >= 36) return;
        if (!cs.m_6262_().m_142621_().m_41619_()) return;

        NetworkHandler.INSTANCE.sendToServer(new MagicBagPacket("open_from_inventory_slot", slotIndex));
        // Cancelling stops the screen from also handling this right click as a normal slot
        // interaction.
        event.setCanceled(true);
    }
}
