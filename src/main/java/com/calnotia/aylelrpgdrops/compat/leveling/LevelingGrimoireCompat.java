/*
 * Client-only registration of this mod's two Grimoire tabs, drops and artefacts, with the leveling
 * API.
 */
package com.calnotia.aylelrpgdrops.compat.leveling;

import com.calnotia.aylelrpgdrops.client.grimoire.ArtefactsGrimoirePage;
import com.calnotia.aylelrpgdrops.client.grimoire.DropsGrimoirePage;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Onglets du Grimoire de LevelingRPG ajoutés par ce mod :
 * <ul>
 *   <li>les drops ({@link DropsGrimoirePage}) ;</li>
 *   <li>les artefacts ({@link ArtefactsGrimoirePage}).</li>
 * </ul>
 * Classe chargée en {@link Dist#CLIENT} uniquement.
 */
@OnlyIn(Dist.CLIENT)
public class LevelingGrimoireCompat {

    public static void register() {
        // Tabs are registered in this order, drops first and then artefacts, using each page's
        // shared INSTANCE.
        CalnotiaRPGAPI.registerGrimoireTab(DropsGrimoirePage.INSTANCE);
        CalnotiaRPGAPI.registerGrimoireTab(ArtefactsGrimoirePage.INSTANCE);
    }

    private LevelingGrimoireCompat() {
        // classe utilitaire, jamais instanciée
    }
}
