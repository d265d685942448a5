/*
 * Exercises the mod's drop setup against a running game server: the creative tab contents, the
 * rarity-rate file read at server start, rarity items dropped by killed mobs, and chest loot
 * routed through the DropRateChest modifier. Each test writes the JSON file with JsonConfigManager
 * and posts ServerAboutToStartEvent so that DropsRarityConfigLoader reloads it. The loaded
 * settings are then read through the loader's static methods or observed through actual drops.
 * Helpers build files where one rarity has rate 1 and every other rate is 0, which makes a roll
 * predictable enough to compare dropped ids with the full droppable set.
 */
package com.calnotia.aylelrpgdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnotia.aylelrpgdrops.gui.OngletsCreatifs;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.DropRateChest;
import com.calnotia.aylelrpgdrops.utility.DropsRarityConfigLoader;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Creative tab, drop-rarity config at server start, mob drops, chest loot modifier. */
class DropsTest {

    /**
     * The same name is passed to writeJson and to getConfigFilePath, so the merge test reads back
     * exactly the file it wrote.
     */
    static final String FILE = "drops_rarity_rates.json";
    /**
     * The seven rarity keys written under both mob and container in onlyRarity; droppable compares
     * them with getRarity().name(), so they must match the enum constant names.
     */
    static final String[] RARITIES = {"BASIQUE", "COMMUN", "COMMUN_RARE", "RARE", "LEGENDAIRE", "MYTHIQUE", "DIVIN"};

    /** Writes the file as a player would edit it, then starts the server's config load (ServerAboutToStartEvent). */
    static void serverStartWith(JsonObject file) throws IOException {
        // The file must be written before the event is posted, because the event is what makes the
        // loader read it; in the other order the previous file would be loaded.
        JsonConfigManager.writeJson(FILE, file);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(StandInGame.server()));
    }

    /** A file where only the given rarity drops, at rate 1 for mobs (or containers). */
    static JsonObject onlyRarity(String rarity, boolean mob) {
        JsonObject rates = new JsonObject();
        for (String r : RARITIES) rates.addProperty(r, r.equals(rarity) ? 1.0 : 0.0);
        JsonObject zero = new JsonObject();
        for (String r : RARITIES) zero.addProperty(r, 0.0);
        JsonObject rules = new JsonObject();
        // Example: onlyRarity("RARE", true) gives mob RARE 1.0 and the other six 0.0, while
        // container gets all seven at 0.0; with mob false the two maps swap.
        rules.add("mob", mob ? rates : zero);
        rules.add("container", mob ? zero : rates);
        JsonObject root = new JsonObject();
        root.add("rarity_drop_rules", rules);
        return root;
    }

    /** The rarity items of that rarity the config lets drop. */
    static Set<String> droppable(String rarity) {
        Set<String> ids = new HashSet<>();
        for (RegistryObject<Item> entry : ModItems.ITEMS.getEntries()) {
            // Only ModItems entries that are RarityStyledItem count, matched by the name of their
            // rarity enum against the string key.
            if (entry.get() instanceof TooltipStyle.RarityStyledItem styled && styled.getRarity().name().equals(rarity)) {
                String id = ForgeRegistries.ITEMS.getKey(entry.get()).toString();
                // This reads the loader's current blacklist, so call it only after serverStartWith
                // has loaded the file under test.
                if (!DropsRarityConfigLoader.isBlacklisted(id)) ids.add(id);
            }
        }
        return ids;
    }

    static Set<String> ids(List<ItemStack> stacks) {
        // Returns a set of registry ids, so stack counts and duplicates are lost and only which
        // items appeared is compared; stacks for which m_41619_ is true are skipped.
        return stacks.stream().filter(s -> !s.m_41619_())
                .map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString()).collect(Collectors.toSet());
    }

    /** Kills the mob as damage would and returns (and removes) the items it dropped. */
    static List<ItemStack> killAndCollect(Mob mob, double x) {
        ServerLevel level = StandInGame.overworld();
        mob.m_6034_(x, 70, 900);
        level.m_7967_(mob);
        mob.m_6469_(mob.m_269291_().generic(), 10_000F);
        // The search box reaches 2 blocks on each side of (x, 70, 900); for x = 900 it spans
        // 898..902 by 68..72 by 898..902. Callers use x values 10 apart, so boxes from different
        // kills never overlap.
        List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(x - 2, 68, 898, x + 2, 72, 902));
        // The found item entities and the mob are removed so they do not stay in the shared level
        // for later tests.
        items.forEach(ItemEntity::m_146870_);
        mob.m_146870_();
        return items.stream().map(ItemEntity::m_32055_).toList();
    }

    @AfterEach
    void restoreDefaults() throws IOException {
        // An empty object leaves every setting to the loader's defaults, so the next test does not
        // see this test's rates, blacklist or enabled flag.
        serverStartWith(new JsonObject());
    }

    @Test
    void creativeTabListsEveryModItem() {
        StandInGame.server();
        CreativeModeTab tab = OngletsCreatifs.CALNOTIA_RPG_DROPS.get();
        // The tab must be registered under MODID:calnotia_rpg_drops, and the registry must return
        // the very same instance.
        assertSame(tab, BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(new ResourceLocation(CalnotiaRPGDrops.MODID, "calnotia_rpg_drops")));
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> listed = tab.m_260957_().stream().map(ItemStack::m_41720_).toList();
        Set<Item> all = ModItems.ITEMS.getEntries().stream().map(RegistryObject::get).collect(Collectors.toSet());
        // Sizes are compared as well as sets because an item listed twice would pass the set
        // comparison alone.
        assertEquals(all.size(), listed.size());
        assertEquals(all, new HashSet<>(listed));
        assertEquals("Calnotia RPG Drops", tab.m_40786_().getString());
        assertSame(ModItems.LIFE_SOUL.get(), tab.m_40787_().m_41720_());
    }

    @Test
    void serverStartLoadsAndMergesTheRarityFile() throws IOException {
        // The file mixes valid and bad entries: a string rate, a negative rate and a non-string
        // blacklist entry, which the loader must skip while still loading the rest.
        JsonObject file = JsonParser.parseString("""
                {"enabled": false,
                 "rarity_drop_rules": {"mob": {"RARE": 0.5, "DIVIN": "lots", "MYTHIQUE": -1}},
                 "drop_blacklist": ["aylelrpgdrops:naga_scale", []]}""").getAsJsonObject();
        serverStartWith(file);
        assertFalse(DropsRarityConfigLoader.isEnabled());
        assertEquals(0.5, DropsRarityConfigLoader.getMobDropRateForRarity("RARE"));
        assertEquals(0.0, DropsRarityConfigLoader.getMobDropRateForRarity("DIVIN"), "a bad value is skipped");
        assertEquals(0.0, DropsRarityConfigLoader.getMobDropRateForRarity("MYTHIQUE"), "only positive rates count");
        assertEquals(0.02, DropsRarityConfigLoader.getMobDropRateForRarity("COMMUN"), "missing rates merged from defaults");
        assertEquals(0.06, DropsRarityConfigLoader.getContainerDropRateForRarity("BASIQUE"));
        assertTrue(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:naga_scale"));
        // collector_master and living_gift_collector_pet are expected to be blacklisted even
        // though the file does not list them.
        assertTrue(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:collector_master"), "NPC placers always out");
        assertTrue(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:living_gift_collector_pet"));
        assertFalse(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:mermaid_scale"));
        // The merged file is written back, keeping the player's values.
        JsonObject onDisk = JsonParser.parseString(Files.readString(JsonConfigManager.getConfigFilePath(FILE))).getAsJsonObject();
        assertFalse(onDisk.get("enabled").getAsBoolean());
        assertEquals(0.5, onDisk.getAsJsonObject("rarity_drop_rules").getAsJsonObject("mob").get("RARE").getAsDouble());
        // Container COMMUN was absent from the file, so finding 0.03 on disk shows the defaults
        // were merged into the written copy.
        assertEquals(0.03, onDisk.getAsJsonObject("rarity_drop_rules").getAsJsonObject("container").get("COMMUN").getAsDouble());
        assertTrue(onDisk.has("christmas_loot_season"));

        // Christmas window, in the configured zone: today only; then tomorrow to yesterday (wrapping the year).
        LocalDate today = LocalDate.now(ZoneId.of("Europe/Brussels"));
        // A window that starts and ends today is in season, which takes penguin_collector_pet off
        // the blacklist and sets the Christmas loot weight to 1.0.
        serverStartWith(christmas("Europe/Brussels", today, today));
        assertTrue(DropsRarityConfigLoader.isChristmasSeasonNow());
        assertFalse(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:penguin_collector_pet"));
        assertEquals(1.0, DropsRarityConfigLoader.getChristmasLootWeightNow());
        // A zone id that ZoneId does not know, with start after end; the test expects no season,
        // christmas_tree_collector_pet blacklisted only for the season (not permanently), and
        // weight 0.0.
        serverStartWith(christmas("Not/AZone", today.plusDays(1), today.minusDays(1)));
        assertFalse(DropsRarityConfigLoader.isChristmasSeasonNow());
        assertTrue(DropsRarityConfigLoader.isBlacklisted("aylelrpgdrops:christmas_tree_collector_pet"));
        assertFalse(DropsRarityConfigLoader.isPermanentlyBlacklisted("aylelrpgdrops:christmas_tree_collector_pet"));
        assertEquals(0.0, DropsRarityConfigLoader.getChristmasLootWeightNow());
    }

    /**
     * Builds a file holding only the season block; only the month and day are taken from each
     * date, so the year does not matter.
     */
    static JsonObject christmas(String zone, LocalDate start, LocalDate end) {
        JsonObject c = new JsonObject();
        c.addProperty("time_zone", zone);
        c.addProperty("start_month", start.getMonthValue());
        c.addProperty("start_day", start.getDayOfMonth());
        c.addProperty("end_month", end.getMonthValue());
        c.addProperty("end_day", end.getDayOfMonth());
        JsonObject root = new JsonObject();
        root.add("christmas_loot_season", c);
        return root;
    }

    @Test
    void hostileMobDeathRollsRarityItemsAtTheirMobRate() throws IOException {
        JsonObject file = onlyRarity("LEGENDAIRE", true);
        JsonArray blacklist = new JsonArray();
        blacklist.add("aylelrpgdrops:infinite_lava_stone");
        file.add("drop_blacklist", blacklist);
        serverStartWith(file);
        ServerLevel level = StandInGame.overworld();

        Set<String> dropped = ids(killAndCollect(EntityType.f_20501_.m_20615_(level), 900));
        // At mob rate 1 for LEGENDAIRE, every LEGENDAIRE item that is not blacklisted must appear,
        // and nothing else may.
        assertEquals(droppable("LEGENDAIRE"), dropped);
        assertTrue(dropped.contains("aylelrpgdrops:infinite_water_stone"));
        assertFalse(dropped.contains("aylelrpgdrops:infinite_lava_stone"), "blacklisted");
        assertFalse(dropped.contains("aylelrpgdrops:collector_master"));

        // Uses its own x offset so this kill's search box stays clear of the previous drops.
        assertTrue(killAndCollect(EntityType.f_20510_.m_20615_(level), 910).isEmpty(), "passive mob");

        // The same rates with enabled set to false must yield no items at all.
        file.addProperty("enabled", false);
        serverStartWith(file);
        assertTrue(killAndCollect(EntityType.f_20501_.m_20615_(level), 920).isEmpty(), "disabled");
    }

    @Test
    void chestLootGoesThroughTheDropRateChestModifier() throws IOException {
        // The modifier has to be present among the loaded loot modifiers before the chest roll can
        // be checked.
        assertTrue(LootModifierManager.getAllLootMods().stream().anyMatch(DropRateChest.class::isInstance),
                "loaded from data/forge/loot_modifiers");
        serverStartWith(onlyRarity("RARE", false));
        ServerLevel level = StandInGame.overworld();
        BlockPos pos = new BlockPos(930, 70, 900);
        level.m_7731_(pos, Blocks.CHEST.m_49966_(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.m_7702_(pos);
        // A fixed seed of 0L keeps the loot roll the same on every run.
        chest.m_59626_(new ResourceLocation("minecraft", "chests/simple_dungeon"), 0L);
        Set<String> rolled = ids(chestItems(chest));
        assertFalse(rolled.isEmpty());
        // With container rate 1 for RARE only, the distinct ids in the chest must equal the
        // droppable RARE set exactly.
        assertEquals(droppable("RARE"), rolled);

        // Block-breaking and entity-death rolls are left alone.
        LootContext blockLoot = new LootContext.Builder(level)
                .withParameter(LootContextParams.f_81461_, Blocks.f_50069_.m_49966_()).create(new ResourceLocation("minecraft", "blocks/stone"));
        // Starting from an empty list, the modifier chain must add nothing for a block loot table,
        // since only chest loot is meant to be touched.
        assertTrue(ForgeHooks.modifyLoot(blockLoot.getQueriedLootTableId(), new ObjectArrayList<>(), blockLoot).isEmpty());
        LootContext mobLoot = new LootContext.Builder(level)
                .withParameter(LootContextParams.f_81457_, StandInGame.player().m_269291_().generic()).create(new ResourceLocation("minecraft", "entities/zombie"));
        // The same holds for an entity loot table built with a damage source parameter.
        assertTrue(ForgeHooks.modifyLoot(mobLoot.getQueriedLootTableId(), new ObjectArrayList<>(), mobLoot).isEmpty());

        JsonObject disabled = onlyRarity("RARE", false);
        disabled.addProperty("enabled", false);
        serverStartWith(disabled);
        chest.m_6211_();
        // The chest is rolled again after the reload, so its contents now reflect the disabled
        // file.
        chest.m_59626_(new ResourceLocation("minecraft", "chests/simple_dungeon"), 0L);
        assertTrue(ids(chestItems(chest)).isEmpty(), "disabled");
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    static List<ItemStack> chestItems(ChestBlockEntity chest) {
        List<ItemStack> out = new java.util.ArrayList<>();
        // Every slot up to m_6643_ is read, empty ones included; ids() filters those out
        // afterwards.
        for (int i = 0; i < chest.m_6643_(); i++) out.add(chest.m_8020_(i));
        return out;
    }
}
