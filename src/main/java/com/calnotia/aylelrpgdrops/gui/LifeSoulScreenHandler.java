/*
 * Defers opening LifeSoulScreen to a later client tick: requestOpenScreen only sets a static flag,
 * and onClientTick, subscribed on the client event bus, consumes that flag once f_91074_ is
 * non-null. The rarity comes from the first LifeSoulItem found in the synced artefact-slot
 * snapshot.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.items.LifeSoulItem;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.network.PacketServerToClientSyncArtefactSlots;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class LifeSoulScreenHandler {

    /**
     * Stays true across ticks while f_91074_ is null, so a request made early is kept until it can
     * be served.
     */
    private static boolean shouldOpenLifeSoulScreen = false;

    /**
     * Demande l'ouverture de l'écran au prochain tick client.
     */
    public static void requestOpenScreen() {
        shouldOpenLifeSoulScreen = true;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (!shouldOpenLifeSoulScreen) return;
        if (minecraft.f_91074_ == null) return;
        // If a LifeSoulScreen is already showing, the request is dropped rather than opening a
        // second one.
        if (minecraft.f_91080_ instanceof LifeSoulScreen) {
            shouldOpenLifeSoulScreen = false;
            return;
        }

        // Récupère la rareté depuis le LifeSoulItem porté dans un slot d'artefact
        PacketServerToClientSyncArtefactSlots.ClientSnapshot snapshot = PacketServerToClientSyncArtefactSlots.getClientSnapshot();
        // LEGENDAIRE is used when the snapshot is null or holds no LifeSoulItem.
        TooltipStyle.Rarity rarity = TooltipStyle.Rarity.LEGENDAIRE; // fallback
        for (ItemStack stack : snapshot != null ? snapshot.stacks() : new ItemStack[0]) {
            if (stack.m_41720_() instanceof LifeSoulItem soul) {
                rarity = soul.getRarity();
                break;
            }
        }

        minecraft.m_91152_(new LifeSoulScreen(rarity));
        // Cleared only after the screen is set, so the request is served once.
        shouldOpenLifeSoulScreen = false;
    }
}
