/*
 * Binds each mod menu type to the screen constructor that opens it on the client, and lets the
 * leveling compatibility class register itself when that mod is present. The work goes through
 * enqueueWork, so it runs on the main thread rather than during parallel setup.
 */
package com.calnotia.aylelrpgdrops.client;

import com.calnotia.aylelrpgdrops.compat.leveling.LevelingGrimoireCompat;
import com.calnotia.aylelrpgdrops.gui.ArtefactMasterMenu;
import com.calnotia.aylelrpgdrops.gui.CollectorMasterMenu;
import com.calnotia.aylelrpgdrops.gui.CollectorPetMenu;
import com.calnotia.aylelrpgdrops.gui.MagicBagMenu;
import com.calnotia.aylelrpgdrops.gui.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "aylelrpgdrops", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModScreens {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        event.enqueueWork(() -> {
            // The explicit lambda parameter types fix the menu class, so each screen constructor
            // receives the matching menu.
            MenuScreens.m_96206_(
                    ModMenuTypes.MAGIC_BAG_MENU.get(),
                    (MagicBagMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title)
                            -> new MagicBagScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.COLLECTOR_PET_MENU.get(),
                    (CollectorPetMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title)
                            -> new CollectorPetScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.COLLECTOR_MASTER_MENU.get(),
                    (CollectorMasterMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title)
                            -> new CollectorMasterScreen(menu, inventory, title)
            );
            MenuScreens.m_96206_(
                    ModMenuTypes.ARTEFACT_MASTER_MENU.get(),
                    (ArtefactMasterMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title)
                            -> new ArtefactMasterScreen(menu, inventory, title)
            );
            // Only when the leveling mod is loaded.
            if (ModList.get().isLoaded("aylelrpgleveling")) {
                // LevelingGrimoireCompat is only touched after the mod-id check passes.
                LevelingGrimoireCompat.register();
            }
        });
    }
}
