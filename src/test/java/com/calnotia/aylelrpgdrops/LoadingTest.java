/*
 * Checks that starting the server without the companion fills this mod's registers with fixed
 * counts, sets up the network channel and the chest drop-rate entry, and writes itemconfig.json. A
 * second test edits a deep copy of the live item config, writes it, and runs the default-config
 * creation again. It then checks that a removed section is merged back, an old cooldown is
 * rewritten, an edited step height is kept, and a section turned into a plain number is rebuilt. A
 * finally block writes back the untouched copy.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.network.NetworkHandler;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

class LoadingTest {

    /**
     * Counts only keys whose namespace is this mod's id, so vanilla and other mods' entries are
     * ignored; an empty iterable gives 0.
     */
    private static long modEntries(Iterable<ResourceLocation> keys) {
        long n = 0;
        for (ResourceLocation key : keys) if (CalnotiaRPGDrops.MODID.equals(key.m_135827_())) n++;
        return n;
    }

    @Test
    void loadingFillsEveryRegisterTheChannelAndTheItemConfig() {
        StandInGame.server();
        // Exact counts fail on any added or removed registration, so these numbers and the 22
        // channel messages must change together with the registers.
        assertEquals(59, modEntries(ForgeRegistries.ITEMS.getKeys()));
        assertEquals(2, modEntries(ForgeRegistries.BLOCKS.getKeys()));
        assertEquals(2, modEntries(ForgeRegistries.BLOCK_ENTITY_TYPES.getKeys()));
        assertEquals(21, modEntries(ForgeRegistries.ENTITY_TYPES.getKeys()));
        assertEquals(4, modEntries(ForgeRegistries.MENU_TYPES.getKeys()));
        assertEquals(4, modEntries(ForgeRegistries.PARTICLE_TYPES.getKeys()));
        assertEquals(2, modEntries(ForgeRegistries.MOB_EFFECTS.getKeys()));
        assertNotNull(CalnotiaRPGDrops.DROP_RATE_CHEST.get());
        assertEquals(22, NetworkHandler.INSTANCE.getMessageCount());
        assertTrue(ModItems.LIFE_SOUL.isPresent());
        assertTrue(Files.isRegularFile(FMLPaths.CONFIGDIR.get().resolve("aylelrpgdrops").resolve("itemconfig.json")));
        // This class runs in the untagged run, where the companion is absent.
        assertFalse(ModList.get().isLoaded("aylelrpgleveling"));
    }

    @Test
    void aSecondLoadMergesMissingItemConfigAndMigratesOldDefaults() throws java.io.IOException {
        StandInGame.server();
        com.google.gson.JsonObject live = JsonConfigManager.readJson("itemconfig.json");
        // before stays untouched, so the finally block can write back exactly the live config.
        com.google.gson.JsonObject before = live.deepCopy();
        com.google.gson.JsonObject edited = live.deepCopy();
        edited.remove("life_soul");
        // The cooldown 25200 must be rewritten to 21600, while the edited step height of 2.0 must
        // be kept.
        edited.getAsJsonObject("michael_feather").addProperty("cooldown_seconds", 25200);
        edited.getAsJsonObject("rock_boots").addProperty("step_height_bonus", 2.0);
        // gaia_fragment becomes the number 3 instead of a section; the merge must rebuild it as an
        // object.
        edited.add("gaia_fragment", new com.google.gson.JsonPrimitive(3));
        JsonConfigManager.writeJson("itemconfig.json", edited);
        try {
            JsonConfigManager.createDefaultItemConfigFile();
            com.google.gson.JsonObject onDisk = com.google.gson.JsonParser.parseString(
                    Files.readString(JsonConfigManager.getConfigFilePath("itemconfig.json"))).getAsJsonObject();
            assertEquals("player_spawn", onDisk.getAsJsonObject("life_soul").get("respawn_mode").getAsString());
            assertEquals(21600, onDisk.getAsJsonObject("michael_feather").get("cooldown_seconds").getAsInt());
            assertEquals(2.0, onDisk.getAsJsonObject("rock_boots").get("step_height_bonus").getAsDouble());
            assertTrue(onDisk.get("gaia_fragment").isJsonObject(), "a section replaced by a value is rebuilt");
            // The getter returns the kept 2.0, so the merged value is in force and not only
            // written to disk.
            assertEquals(2.0, JsonConfigManager.getRockBootsStepHeightBonus());
        } finally {
            JsonConfigManager.writeJson("itemconfig.json", before);
        }
    }
}
