/*
 * Checks that, with the companion leveling mod loaded, this mod's rarity items go into the
 * companion's shared drop pool instead of being dropped by the mod itself, and that the rare lock
 * key drives the companion's block-protection query. The first test reads the pool once the
 * StandInGame server is up. It then sets every mob and container rarity rate to 1, reloads the
 * config, and checks that a kill and a generated chest add nothing from this mod. A finally block
 * writes an empty config and reloads it. The second test locks a placed chest with the key,
 * unlocks it, then clears its placer record.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.handler.DropsPoolRegistrar;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.DropsRarityConfigLoader;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.world.LockedBlocksData;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** With the companion: the drop pool, the lock keys' block protection hook. */
@Tag("leveling")
class LevelingDropsTest {

    @Test
    void rarityItemsGoToTheCompanionPoolAndTheModsOwnDropsStepAside() throws IOException {
        // Called before any pool or registry read below; the returned server itself is not used.
        StandInGame.server();
        assertTrue(ModList.get().isLoaded("aylelrpgleveling"));
        assertTrue(DropsPoolRegistrar.isHandledByPool());
        Map<Item, DoubleSupplier> pool = CalnotiaRPGAPI.getDropPool();
        assertTrue(pool.containsKey(ModItems.INFINITE_WATER_STONE.get()));
        assertTrue(pool.containsKey(ModItems.RARE_LOCK_KEY.get()));
        assertFalse(pool.containsKey(ModItems.COLLECTOR_MASTER.get()), "NPC placers never pooled");
        assertFalse(pool.containsKey(ModItems.LIVING_GIFT_COLLECTOR_PET.get()));
        // Only pooled items in this mod's namespace must carry the rarity tooltip style; pooled
        // items of other mods are skipped.
        for (Item item : pool.keySet()) {
            if (CalnotiaRPGDrops.MODID.equals(ForgeRegistries.ITEMS.getKey(item).m_135827_())) {
                assertTrue(item instanceof TooltipStyle.RarityStyledItem, item.toString());
            }
        }
        // Christmas loot gets the live season weight.
        assertEquals(DropsRarityConfigLoader.getChristmasLootWeightNow(),
                pool.get(ModItems.PENGUIN_COLLECTOR_PET.get()).getAsDouble());

        // Even at rate 1 everywhere, the mod neither drops from mobs nor adds chest loot: the pool does.
        JsonObject all = DropsTest.onlyRarity("none", true);
        // Each rarity gets rate 1.0 under both the mob and the container rules, on top of the
        // object built by DropsTest.onlyRarity.
        for (String r : DropsTest.RARITIES) {
            all.getAsJsonObject("rarity_drop_rules").getAsJsonObject("mob").addProperty(r, 1.0);
            all.getAsJsonObject("rarity_drop_rules").getAsJsonObject("container").addProperty(r, 1.0);
        }
        // The file is written first and load() reads it back, so the rate-1 rules are live before
        // the kill and the chest below.
        JsonConfigManager.writeJson(DropsTest.FILE, all);
        DropsRarityConfigLoader.load();
        try {
            ServerLevel level = StandInGame.overworld();
            // One stack is allowed because the companion's pool may add its own drop; more would
            // mean this mod dropped items too.
            assertTrue(DropsTest.killAndCollect(EntityType.f_20501_.m_20615_(level), 1900).size() <= 1,
                    "at most the companion's one pool drop");
            BlockPos pos = new BlockPos(1930, 70, 900);
            level.m_7731_(pos, Blocks.CHEST.m_49966_(), 3);
            ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos);
            chest.m_59626_(new ResourceLocation("minecraft", "chests/simple_dungeon"), 0L);
            // DropsTest.ids must find nothing in the generated chest even though every container
            // rate is 1.
            assertTrue(DropsTest.ids(DropsTest.chestItems(chest)).isEmpty());
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        } finally {
            // Runs even when an assertion fails, so the rate-1 rules never carry into later tests.
            JsonConfigManager.writeJson(DropsTest.FILE, new JsonObject());
            DropsRarityConfigLoader.load();
        }
    }

    @Test
    void lockedBlocksAreProtectedForTheCompanion() {
        ServerLevel level = StandInGame.overworld();
        ServerPlayer player = StandInGame.player();
        List<BlockPos> touched = new ArrayList<>();
        BlockPos pos = new BlockPos(1940, 70, 900);
        WorldTest.placeAs(player, pos, Blocks.CHEST.m_49966_(), touched);
        // Freshly placed, the chest is not protected; only the key makes it so.
        assertFalse(CalnotiaRPGAPI.isBlockProtected(level, pos));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RARE_LOCK_KEY.get()));
        // The first right-click with the rare lock key in the main hand locks the chest.
        // Protection then covers that exact position and not the one from pos.m_7494_().
        WorldTest.rightClick(player, pos, true);
        assertTrue(CalnotiaRPGAPI.isBlockProtected(level, pos));
        assertFalse(CalnotiaRPGAPI.isBlockProtected(level, pos.m_7494_()));
        // A second right-click with the same key turns the protection off again.
        WorldTest.rightClick(player, pos, true);
        assertFalse(CalnotiaRPGAPI.isBlockProtected(level, pos));
        player.m_150109_().m_6211_();
        // Removes the LockedBlocksData entry keyed by level.m_46472_() and the position, so no
        // leftover record stays in the saved data.
        LockedBlocksData.get(level.m_7654_()).removePlacer(level.m_46472_(), pos);
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
}
