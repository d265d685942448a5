/*
 * Static helpers that turn a pet name entered in the GUI into a GeneralPacket sent to the server
 * through NetworkHandler.INSTANCE.
 */
package com.calnotia.aylelrpgdrops.gui;

import com.calnotia.aylelrpgdrops.network.GeneralPacket;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;

import java.util.UUID;

public class GuiGeneralActionHandler {

    private GuiGeneralActionHandler() {}

    public static void submitInitialPetName(UUID petUuid, String displayName) {
        // A null UUID or name sends nothing, but an empty name is still sent; the two methods
        // differ only in the action string.
        if (petUuid == null || displayName == null) {
            return;
        }

        NetworkHandler.INSTANCE.sendToServer(
            new GeneralPacket("submit_initial_pet_name", petUuid, displayName)
        );
    }

    public static void submitRenamePetName(UUID petUuid, String displayName) {
        if (petUuid == null || displayName == null) {
            return;
        }

        NetworkHandler.INSTANCE.sendToServer(
            new GeneralPacket("rename_active_pet", petUuid, displayName)
        );
    }
}
