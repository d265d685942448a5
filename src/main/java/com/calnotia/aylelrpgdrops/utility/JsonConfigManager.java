/*
 * Keeps the mod's item tuning in one JSON file under the Forge config folder and answers typed
 * questions about it. createDefaultItemConfigFile builds a full default tree, merges it into
 * whatever readJson loaded, upgrades a few old exact values, and writes the file back only when
 * something changed. Every getter goes through readJson(ITEM_CONFIG_FILE), which returns the same
 * cached JsonObject each time. The getter then walks section and key, falls back to a default on
 * absence or any exception, and usually clamps the result. Some Nestor and collector getters ask
 * the aylelrpgleveling mod first when it is loaded. Getters work before the file exists, but only
 * createDefaultItemConfigFile puts the file on disk.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * All members are static, so the only shared state is the static cache below; nothing here is
 * per-instance.
 */
public class JsonConfigManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();
    /**
     * Keyed by file name, this holds the very JsonObject handed to callers, so any in-place change
     * made through a returned object is seen by every later reader. An entry is set only by the
     * first successful readJson or by writeJson. Changes made to the file on disk after that first
     * read are not seen by these methods.
     */
    private static final Map<String, JsonObject> CONFIG_CACHE = new ConcurrentHashMap<>();
    /**
     * Every getter in this class reads this single file; the name is relative and is resolved by
     * getConfigFilePath.
     */
    private static final String ITEM_CONFIG_FILE = "itemconfig.json";
    /**
     * Shared by the Nestor builder and all Nestor readers, so the key written and the key read are
     * always spelled the same.
     */
    private static final String NESTOR_NOTORIETY_SECTION = "nestor_notoriety";

    /**
     * Only resolves <Forge config dir>/aylelrpgdrops/<fileName>; it neither creates nor checks
     * anything.
     */
    public static Path getConfigFilePath(String fileName) {
        return FMLPaths.CONFIGDIR.get().resolve("aylelrpgdrops").resolve(fileName);
    }

    /**
     * Files.createDirectories also creates missing parents. The exists test only skips the call
     * when the folder is already there, and any failure surfaces as IOException to the caller.
     */
    public static void ensureDirectoryExists() throws IOException {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("aylelrpgdrops");
        if (!Files.exists(configDir)) {
            Files.createDirectories(configDir);
        }
    }

    /**
     * A cache hit returns without touching the disk. A missing file yields an empty object that is
     * cached but not written. A top-level value that is not a JSON object, such as a bare array,
     * also yields an empty object. Malformed JSON makes the parser throw before the put, so
     * nothing is cached and the next call tries the file again.
     */
    public static JsonObject readJson(String fileName) throws IOException {
        JsonObject cached = CONFIG_CACHE.get(fileName);
        if (cached != null) {
            return cached;
        }

        // The folder is created even on a read, so that a later writeJson of the same name has
        // somewhere to go; a failure here aborts the read with IOException.
        ensureDirectoryExists();
        Path filePath = getConfigFilePath(fileName);

        JsonObject loaded = new JsonObject();
        if (Files.exists(filePath)) {
            // Files.newBufferedReader decodes as UTF-8, and try-with-resources closes the reader
            // even when parsing throws.
            try (Reader reader = Files.newBufferedReader(filePath)) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (parsed != null && parsed.isJsonObject()) {
                    loaded = parsed.getAsJsonObject();
                }
            }
        }

        // The empty object is cached too, so a missing file is not probed again.
        // createDefaultItemConfigFile later fills this same instance in place.
        CONFIG_CACHE.put(fileName, loaded);
        return loaded;
    }

    /**
     * Files.newBufferedWriter creates or truncates, so the whole file is replaced by the given
     * tree.
     */
    public static void writeJson(String fileName, JsonObject jsonObject) throws IOException {
        ensureDirectoryExists();
        Path filePath = getConfigFilePath(fileName);
        try (Writer writer = Files.newBufferedWriter(filePath)) {
            GSON.toJson(jsonObject, writer);
        }
        // The put comes after the try block, so the cache changes only when serialisation and
        // close succeeded; a failed write leaves the previous cached tree in place.
        CONFIG_CACHE.put(fileName, jsonObject);
    }

    /**
     * Ajoute a l'existant, recursivement, les champs des defauts qui manquent
     * ou valent null. Une section remplacee par une simple valeur est remise
     * aux defauts ; les autres valeurs existantes restent telles quelles.
     *
     * @return vrai si quelque chose a ete ajoute ou remplace.
     */
    public static boolean mergeMissingFields(JsonObject existing, JsonObject defaults) {
        // Worked case: existing {"rock_boots":{"step_height_bonus":2.0}} merged with defaults
        // {"rock_boots":{"duration_seconds":600,"step_height_bonus":1.4}} gains duration_seconds
        // 600, keeps 2.0, and returns true. Keys present only in existing are never removed.
        boolean modified = false;
        for (String key : defaults.keySet()) {
            JsonElement defaultElement = defaults.get(key);
            // deepCopy keeps the default tree and the live tree from sharing nodes, so later edits
            // to one never show up in the other. Deleted _comment entries come back this way on
            // every run.
            if (!existing.has(key) || existing.get(key).isJsonNull()) {
                existing.add(key, defaultElement.deepCopy());
                modified = true;
            } else {
                JsonElement existingElement = existing.get(key);
                // Only object defaults are looked into. A present primitive or array is left alone
                // even when its type differs from the default, so a string where a number is
                // expected survives the merge.
                if (defaultElement.isJsonObject()) {
                    if (existingElement.isJsonObject()) {
                        // The recursion returns its own flag, and any change deep in a section
                        // marks the whole merge as modified.
                        boolean childModified = mergeMissingFields(
                                existingElement.getAsJsonObject(),
                                defaultElement.getAsJsonObject()
                        );
                        if (childModified) {
                            modified = true;
                        }
                    } else {
                        // Section remplacee par une simple valeur : on la rebatit avec les defauts.
                        existing.add(key, defaultElement.deepCopy());
                        modified = true;
                    }
                }
            }
        }
        return modified;
    }

    /**
     * Reads root[itemId][key]. A missing section, a section that is not an object, or a missing
     * key gives defaultValue. So does any exception, such as a text or object value where a number
     * is expected or an I/O failure, which is printed first. No clamping is done here; callers
     * apply their own bounds.
     */
    private static int getItemConfigInt(String itemId, String key, int defaultValue) {
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(itemId) || !root.get(itemId).isJsonObject()) return defaultValue;
            JsonObject itemData = root.getAsJsonObject(itemId);
            return itemData.has(key) ? itemData.get(key).getAsInt() : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same two-level lookup and fallback rules as getItemConfigInt, reading the value as a double.
     */
    private static double getItemConfigDouble(String itemId, String key, double defaultValue) {
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(itemId) || !root.get(itemId).isJsonObject()) return defaultValue;
            JsonObject itemData = root.getAsJsonObject(itemId);
            return itemData.has(key) ? itemData.get(key).getAsDouble() : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Same two-level lookup and fallback rules, reading the value as a boolean.
     */
    private static boolean getItemConfigBoolean(String itemId, String key, boolean defaultValue) {
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(itemId) || !root.get(itemId).isJsonObject()) return defaultValue;
            JsonObject itemData = root.getAsJsonObject(itemId);
            return itemData.has(key) ? itemData.get(key).getAsBoolean() : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Steps must run in this order: build defaults, load the cached tree, merge, migrate, write.
     * Because readJson hands back the cached instance, the merged values are visible to getters
     * even if the final write fails. A malformed file makes readJson throw, so nothing is merged
     * or written and the file on disk is left as it is.
     */
    public static void createDefaultItemConfigFile() {
        try {
            JsonObject defaultRoot = buildDefaultItemConfig();
            // An absent file gives an empty object here, so the merge below copies every default
            // and reports a change.
            JsonObject existingRoot = readJson(ITEM_CONFIG_FILE);

            // Les migrations ne remplacent une ancienne valeur par defaut que si
            // elle est restee exactement telle quelle dans le fichier.
            boolean modified = mergeMissingFields(existingRoot, defaultRoot);
            // The merge runs first and inserts today's defaults for absent keys, so the migrations
            // below only ever see values that were already in the file. Example: michael_feather
            // cooldown_seconds 25200 becomes 21600. A missing key is added as 21600 by the merge,
            // and the migration then finds no 25200 and returns false.
            modified |= migrateExactInt(existingRoot, "michael_feather", "cooldown_seconds", 25200, 21600);
            modified |= migrateExactInt(existingRoot, "leviathan_scale", "cooldown_seconds", 25200, 21600);
            modified |= migrateExactDouble(existingRoot, "rock_boots", "step_height_bonus", 0.4, 1.4);
            modified |= migrateExactInt(existingRoot, "ember_boots", "duration_seconds", 30, 600);
            modified |= migrateExactInt(existingRoot, "ember_boots", "cooldown_seconds", 60, 1200);
            modified |= migrateExactInt(existingRoot, "ember_boots", "hud_warning_seconds", 5, 10);
            // These two lines form a chain and must stay in this order. A file holding 1.0 becomes
            // 5.0 and then 2.0 in the same run, a file holding 5.0 becomes 2.0, and any other
            // value is kept.
            modified |= migrateExactDouble(existingRoot, "brann_hammer", "repair_percent", 1.0, 5.0);
            modified |= migrateExactDouble(existingRoot, "brann_hammer", "repair_percent", 5.0, 2.0);
            modified |= migrateExactInt(
                    existingRoot, "brann_hammer", "interval_seconds", 600, 120);
            modified |= migrateExactDouble(
                    existingRoot, "speed_boots", "walk_bonus_percent", 10.0, 15.0);

            Path filePath = getConfigFilePath(ITEM_CONFIG_FILE);
            // The file is written when it did not exist yet or when the merge or a migration
            // changed something; otherwise an up-to-date file is not rewritten.
            if (!Files.exists(filePath) || modified) {
                writeJson(ITEM_CONFIG_FILE, existingRoot);
            }
        } catch (Exception e) {
            // All failures, including malformed JSON and write errors, end here; startup continues
            // and getters fall back to their defaults.
            e.printStackTrace();
        }
    }

    /**
     * A fresh tree is built on each call, so the deep copies taken by the merge never alias a
     * shared template. Rarity keys in the by-rarity sections must match TooltipStyle.Rarity names
     * exactly, because readers look them up with name().
     */
    private static JsonObject buildDefaultItemConfig() {
        JsonObject root = new JsonObject();
        // Arguments to the feather builder are, in order: flight duration in seconds, consume on
        // use, max flight speed, and cooldown in seconds.
        root.add("life_soul", createLifeSoulConfigEntry("player_spawn"));

        root.add("angel_feather", createFlightFeatherConfigEntry(900, true, 0.010, 0));
        root.add("seraphin_feather", createFlightFeatherConfigEntry(1800, true, 0.020, 0));
        root.add("michael_feather", createFlightFeatherConfigEntry(3600, false, 0.030, 21600));

        // Arguments to the scale builder are: breathing duration, consume on use, swim speed
        // bonus, underwater mining, and cooldown.
        root.add("mermaid_scale", createWaterScaleConfigEntry(900, true, 0.030, true, 0));
        root.add("naga_scale", createWaterScaleConfigEntry(1800, true, 0.050, true, 0));
        root.add("leviathan_scale", createWaterScaleConfigEntry(3600, false, 0.070, true, 21600));

        // The bag defaults also serve as the lower bound in getBagSlots, so these numbers are the
        // minimum a bag can have.
        root.add(BAG_ADVENTURER, createBagConfigEntry(DEFAULT_BAG_SLOTS_ADVENTURER));
        root.add(BAG_SMALL, createBagConfigEntry(DEFAULT_BAG_SLOTS_SMALL));
        root.add(BAG_MEDIUM, createBagConfigEntry(DEFAULT_BAG_SLOTS_MEDIUM));
        root.add(BAG_LARGE, createBagConfigEntry(DEFAULT_BAG_SLOTS_LARGE));

        // Arguments to the timed boots builder are: effect duration, cooldown, and HUD warning
        // seconds. Tide, ember and snow boots share this shape.
        root.add("tide_boots", createTimedBootsConfigEntry(600, 1200, 10));
        root.add("ember_boots", createTimedBootsConfigEntry(600, 1200, 10));
        root.add("rock_boots", createRockBootsConfigEntry(1.4D));
        root.add("speed_boots", createSpeedBootsConfigEntry(15.0, 1.4));
        root.add("snow_boots", createTimedBootsConfigEntry(600, 1200, 10));

        // boots_common is built inline rather than through a helper and is read by
        // getBootsBaseWalkBonusPercent.
        JsonObject bootsCommon = new JsonObject();
        bootsCommon.addProperty("_comment",
                "Bonus de marche (% de la marche actuelle) de toute paire de bottes portee dans sa "
                        + "case d'artefact. Les Bottes de vitesse qui agissent donnent walk_bonus_percent "
                        + "de speed_boots a la place.");
        bootsCommon.addProperty("walk_bonus_percent", 5.0D);
        root.add("boots_common", bootsCommon);

        // Both items share one shape with a single pet_xp_share_bonus value; the comment text
        // reads 0.20 as +20 points.
        root.add("companion_medallion", createPetXpShareConfigEntry(0.20D));
        root.add("soul_lantern", createPetXpShareConfigEntry(0.20D));

        root.add("wisdom_elixir", createWisdomElixirConfigEntry(3600, 30.0));
        root.add("gleaner_candy", createGleanerCandyConfigEntry(3600, 30.0));

        root.add("brann_hammer", createBrannHammerConfigEntry(120, 2.0));

        // Arguments to the grimoire builder are: cast time, cooldown, movement tolerance in
        // blocks, particles, and sound.
        root.add("mark_grimoire", createGrimoireConfigEntry(5, 0, 2.0, true, true));
        root.add("recall_grimoire", createGrimoireConfigEntry(5, 60, 2.0, true, true));

        // Arguments to the fragment builder are: scan radius, fill square size, max blocks filled,
        // and consume on use.
        root.add("gaia_fragment", createGaiaFragmentConfigEntry(10, 10, 120, true));

        // Arguments to the ration builder are: max charges, recharge seconds, food, saturation,
        // heal, absorption amount, and absorption duration, in that order.
        root.add("eternal_ration", createEternalRationConfigEntry(5, 50, 5, 6.0, 2.0, 4.0, 10));

        // Arguments to the stone builder are: reach in blocks, then the sneak fallback distance in
        // blocks.
        root.add("infinite_water_stone", createInfiniteFluidStoneConfigEntry(4.5, 1.0));
        root.add("infinite_lava_stone", createInfiniteFluidStoneConfigEntry(4.5, 1.0));

        // Familiers ramasseurs : rayon de ramassage et vitesse propres a chacun.
        // Seul le phenix est hybride marche + vol.
        root.add("pouly_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        root.add("panda_collector_pet", createCollectorPetConfigEntry(18.0D, 0.34D));
        root.add("bat_collector_pet", createCollectorPetConfigEntry(18.0D, 0.34D));
        root.add("mooshroom_collector_pet", createCollectorPetConfigEntry(16.0D, 0.33D));
        root.add("ocelot_collector_pet", createCollectorPetConfigEntry(14.0D, 0.32D));
        root.add("allay_collector_pet", createCollectorPetConfigEntry(20.0D, 0.35D));
        root.add("turtle_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        root.add("sheep_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        root.add("parrot_collector_pet", createCollectorPetConfigEntry(16.0D, 0.33D));
        root.add("fox_collector_pet", createCollectorPetConfigEntry(16.0D, 0.33D));
        root.add("pig_collector_pet", createCollectorPetConfigEntry(10.0D, 0.30D));
        root.add("horse_collector_pet", createCollectorPetConfigEntry(10.0D, 0.30D));
        root.add("axolotl_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        root.add("zombie_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        // Only this entry gets the hybrid walk and perch keys on top of pickup_radius and
        // move_speed.
        root.add("phoenix_collector_pet", createHybridCollectorPetConfigEntry(22.0D, 0.36D));
        root.add("living_gift_collector_pet", createCollectorPetConfigEntry(18.0D, 0.34D));
        root.add("penguin_collector_pet", createCollectorPetConfigEntry(12.0D, 0.31D));
        root.add("christmas_tree_collector_pet", createCollectorPetConfigEntry(16.0D, 0.33D));

        // Cles de verrouillage : nombre de blocs verrouillables par rarete de cle.
        root.add("common_rare_lock_key", createLockKeyConfigEntry(3));
        root.add("rare_lock_key", createLockKeyConfigEntry(5));
        root.add("legendary_lock_key", createLockKeyConfigEntry(7));
        // lock_system is a shared section rather than an item, and holds the list returned by
        // getLockableBlocks.
        root.add("lock_system", createLockSystemConfigEntry());

        // These three sections are read only through getGiantInt and getGiantFormWeights, where
        // the caller names the section and key.
        root.add("ancient_growth", createAncientGrowthConfigEntry());
        root.add("ancient_oak", createAncientOakConfigEntry());
        root.add("ancient_mushroom", createAncientMushroomConfigEntry());

        root.add("collector_leveling", createCollectorLevelingConfigEntry());
        root.add("collector_fusion", createCollectorFusionConfigEntry());
        root.add("collector_master", createCollectorMasterConfigEntry());
        root.add("nestor_notoriety", createNestorNotorietyConfigEntry());
        return root;
    }

    /**
     * Index = artefact slot, counted from 0. Their length of seven bounds the valid slots in
     * readSlotRequirement, and file arrays override them entry by entry.
     */
    private static final int[] DEFAULT_SLOT_NOTORIETY_LEVELS = {0, 5, 10, 15, 20, 25, 30};
    private static final int[] DEFAULT_SLOT_PLAYER_LEVELS = {0, 10, 30, 60, 90, 120, 150};
    private static final int DEFAULT_BASE_DIALOGUE_COUNT = 3;
    /**
     * Returned only as a clone, so callers cannot alter the fallback used by later calls.
     */
    private static final int[] DEFAULT_DIALOGUE_UNLOCK_LEVELS = {5, 10, 15, 20, 25, 30};
    /**
     * Compared with equals in isNestorJoyRarity, so case must match the rarity names exactly.
     */
    private static final String[] DEFAULT_JOY_RARITIES = {"LEGENDAIRE", "MYTHIQUE", "DIVIN"};

    /**
     * Used by both the builder and getNestorPointsPerItem, so the written and read key names
     * cannot drift apart.
     */
    private static final String KEY_NESTOR_POINTS_BY_RARITY = "points_per_item_by_rarity";
    private static final String KEY_NESTOR_POINTS_WITHOUT_RARITY = "points_per_item_without_rarity";

    /**
     * Used both as the value written into the file and as the fallback when it cannot be read.
     */
    private static final double DEFAULT_NESTOR_POINTS_FACTOR = 500D;
    private static final double DEFAULT_NESTOR_POINTS_EXPONENT = 2D;

    /**
     * Section and key names shared by the collector builders and their readers.
     */
    private static final String COLLECTOR_LEVELING_SECTION = "collector_leveling";
    private static final String KEY_COLLECTOR_XP_BY_RARITY = "xp_per_item_by_rarity";

    private static final String COLLECTOR_FUSION_SECTION = "collector_fusion";

    private static final String COLLECTOR_MASTER_SECTION = "collector_master";

    /**
     * The _comment* entries are plain strings that no getter reads; they document the file for
     * whoever edits it. Per the formula in the text, the defaults give level 3 as 500 × 3² = 4500
     * points.
     */
    private static JsonObject createNestorNotorietyConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "SANS Calnotia RPG Leveling seulement : points pour passer le niveau n de notoriete "
                        + "= points_factor x n^points_exponent (cumules). AVEC Leveling, la barre "
                        + "et les points par objet sont ceux de tous les PNJ "
                        + "(npc_notoriety_common.json de Leveling) et points_factor, "
                        + "points_exponent et points_per_item_* ne sont pas lus. "
                        + "slot_unlock_notoriety_levels / slot_unlock_player_levels : une valeur "
                        + "par case d'artefact (case 1 a case 7). Le niveau de joueur n'est lu "
                        + "qu'avec Calnotia RPG Leveling.");
        o.addProperty("points_factor", DEFAULT_NESTOR_POINTS_FACTOR);
        o.addProperty("points_exponent", DEFAULT_NESTOR_POINTS_EXPONENT);
        o.addProperty("_comment_points",
                "Points de notoriete donnes PAR OBJET (une pile de 64 = 64 fois). Bareme propre "
                        + "a Nestor, independant de celui des ramasseurs (collector_leveling).");
        // Besides items without a rarity, this value is the answer for any rarity name missing
        // from points_per_item_by_rarity.
        o.addProperty(KEY_NESTOR_POINTS_WITHOUT_RARITY, 1);
        JsonObject byRarity = new JsonObject();
        byRarity.addProperty("BASIQUE", 100);
        byRarity.addProperty("COMMUN", 200);
        byRarity.addProperty("COMMUN_RARE", 300);
        byRarity.addProperty("RARE", 500);
        byRarity.addProperty("LEGENDAIRE", 800);
        byRarity.addProperty("MYTHIQUE", 1200);
        byRarity.addProperty("DIVIN", 2000);
        o.add(KEY_NESTOR_POINTS_BY_RARITY, byRarity);
        o.addProperty("_comment_crafted_items",
                "crafted_items_count_as_without_rarity : true = un objet fabrique a l'etabli "
                        + "(marque posee par Calnotia RPG Leveling) donne les points d'un objet sans "
                        + "rarete, meme s'il a des stats Basique. Les objets trouves (monstres, "
                        + "coffres) ne changent pas.");
        o.addProperty("crafted_items_count_as_without_rarity", true);
        // Seven entries each, one per artefact slot, taken from the DEFAULT_SLOT_* arrays.
        o.add("slot_unlock_notoriety_levels", intArray(DEFAULT_SLOT_NOTORIETY_LEVELS));
        o.add("slot_unlock_player_levels", intArray(DEFAULT_SLOT_PLAYER_LEVELS));
        o.addProperty("_comment_dialogues",
                "base_dialogue_count : textes d'accueil disponibles des le debut (tires au "
                        + "hasard). dialogue_unlock_notoriety_levels : un texte de plus a chacun "
                        + "de ces niveaux de notoriete (un niveau dont le texte n'est pas encore "
                        + "ecrit est ignore). joy_rarities : les raretes qui le font applaudir et "
                        + "sautiller.");
        o.addProperty("base_dialogue_count", DEFAULT_BASE_DIALOGUE_COUNT);
        o.add("dialogue_unlock_notoriety_levels", intArray(DEFAULT_DIALOGUE_UNLOCK_LEVELS));
        JsonArray joy = new JsonArray();
        for (String rarity : DEFAULT_JOY_RARITIES) {
            joy.add(rarity);
        }
        o.add("joy_rarities", joy);
        return o;
    }

    /**
     * Copies the ints into a JSON array in the same order.
     */
    private static JsonArray intArray(int[] values) {
        JsonArray array = new JsonArray();
        for (int value : values) {
            array.add(value);
        }
        return array;
    }

    /**
     * Checked on every call, not cached. When ModList is not available yet it answers false, and
     * the file values are used.
     */
    private static boolean nestorUsesCommonNotoriety() {
        return net.minecraftforge.fml.ModList.get() != null
                && net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling");
    }

    /** Facteur de la courbe de notoriete : celui de Leveling s'il est charge, sinon celui du fichier. */
    public static double getNestorNotorietyPointsFactor() {
        if (nestorUsesCommonNotoriety()) {
            return Math.max(0.01, com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.nestorCurveFactor());
        }
        return getNestorFileNotorietyPointsFactor();
    }

    /** Facteur propre a Nestor, lu dans ce fichier meme quand Leveling est charge. */
    public static double getNestorFileNotorietyPointsFactor() {
        // Example: a file value of 0.5 is returned as 1.0; a missing or unreadable value gives
        // 500.
        return Math.max(1.0D, getItemConfigDouble(NESTOR_NOTORIETY_SECTION, "points_factor", DEFAULT_NESTOR_POINTS_FACTOR));
    }

    /**
     * Every fallback answers true: a missing section, a missing key, or a value that cannot be
     * read as a boolean.
     */
    public static boolean isNestorCraftedItemWithoutRarity() {
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(NESTOR_NOTORIETY_SECTION) || !root.get(NESTOR_NOTORIETY_SECTION).isJsonObject()) {
                return true;
            }
            JsonObject section = root.getAsJsonObject(NESTOR_NOTORIETY_SECTION);
            if (!section.has("crafted_items_count_as_without_rarity")) {
                return true;
            }
            return section.get("crafted_items_count_as_without_rarity").getAsBoolean();
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Resolution order: Leveling when loaded; otherwise the file's by-rarity value, floored at 0;
     * otherwise the without-rarity value. With defaults, "RARE" gives 500, an unlisted name gives
     * 1, null gives 1, and a file value of -20 gives 0.
     */
    public static int getNestorPointsPerItem(String rarityName) {
        if (nestorUsesCommonNotoriety()) {
            // The value is capped at Integer.MAX_VALUE before being narrowed to int.
            return (int) Math.min(Integer.MAX_VALUE, com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.nestorPointsPerItem(rarityName));
        }
        // Computed first because every later branch, including the exception path, falls back to
        // it.
        int withoutRarity = Math.max(0, getItemConfigInt(
                NESTOR_NOTORIETY_SECTION, KEY_NESTOR_POINTS_WITHOUT_RARITY, 1));
        if (rarityName == null) {
            return withoutRarity;
        }
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(NESTOR_NOTORIETY_SECTION) || !root.get(NESTOR_NOTORIETY_SECTION).isJsonObject()) {
                return withoutRarity;
            }
            JsonObject section = root.getAsJsonObject(NESTOR_NOTORIETY_SECTION);
            if (!section.has(KEY_NESTOR_POINTS_BY_RARITY)
                    || !section.get(KEY_NESTOR_POINTS_BY_RARITY).isJsonObject()) {
                return withoutRarity;
            }
            JsonObject byRarity = section.getAsJsonObject(KEY_NESTOR_POINTS_BY_RARITY);
            if (!byRarity.has(rarityName)) {
                return withoutRarity;
            }
            return Math.max(0, byRarity.get(rarityName).getAsInt());
        } catch (Exception e) {
            e.printStackTrace();
            return withoutRarity;
        }
    }

    /**
     * Index 0 holds the without-rarity value and index i+1 the value for the rarity with ordinal
     * i, so the length is the number of rarities plus one. Each entry is a full
     * getNestorPointsPerItem call against the cached tree.
     */
    public static int[] getNestorPointsPerItemTable() {
        TooltipStyle.Rarity[] rarities = TooltipStyle.Rarity.values();
        int[] table = new int[rarities.length + 1];
        table[0] = getNestorPointsPerItem(null);
        for (int index = 0; index < rarities.length; index++) {
            table[index + 1] = getNestorPointsPerItem(rarities[index].name());
        }
        return table;
    }

    /**
     * Floored at 0 in both branches.
     */
    public static double getNestorNotorietyPointsExponent() {
        if (nestorUsesCommonNotoriety()) {
            return Math.max(0.0, com.calnotia.aylelrpgdrops.compat.leveling.LevelingArtefactCompat.nestorCurveExponent());
        }
        return Math.max(0.0, getItemConfigDouble(NESTOR_NOTORIETY_SECTION, "points_exponent", DEFAULT_NESTOR_POINTS_EXPONENT));
    }

    /**
     * At least 1, so there is always a greeting text to pick from.
     */
    public static int getNestorBaseDialogueCount() {
        return Math.max(1, getItemConfigInt(NESTOR_NOTORIETY_SECTION, "base_dialogue_count", DEFAULT_BASE_DIALOGUE_COUNT));
    }

    /**
     * A present array wins even when it is empty, which means no extra texts are unlocked. Entries
     * keep the file's order, unsorted, and negatives become 0. Only a missing section, a missing
     * array, a non-array value or an exception brings back the defaults.
     */
    public static int[] getNestorDialogueUnlockLevels() {
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (root.has(NESTOR_NOTORIETY_SECTION) && root.get(NESTOR_NOTORIETY_SECTION).isJsonObject()) {
                JsonObject section = root.getAsJsonObject(NESTOR_NOTORIETY_SECTION);
                if (section.has("dialogue_unlock_notoriety_levels")
                        && section.get("dialogue_unlock_notoriety_levels").isJsonArray()) {
                    JsonArray array = section.getAsJsonArray("dialogue_unlock_notoriety_levels");
                    int[] levels = new int[array.size()];
                    int count = 0;
                    for (JsonElement element : array) {
                        try {
                            levels[count] = Math.max(0, element.getAsInt());
                            count++;
                        } catch (Exception ignored) {
                        }
                    }
                    // copyOf trims the array to the number of entries counted.
                    return Arrays.copyOf(levels, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_DIALOGUE_UNLOCK_LEVELS.clone();
    }

    /**
     * When joy_rarities is a present array, the answer comes from it alone, so an empty array
     * means no rarity qualifies. The default list is consulted only when the section or array is
     * missing or reading fails. Matching is exact and case-sensitive; null is never a joy rarity.
     */
    public static boolean isNestorJoyRarity(String rarityName) {
        if (rarityName == null) {
            return false;
        }
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (root.has(NESTOR_NOTORIETY_SECTION) && root.get(NESTOR_NOTORIETY_SECTION).isJsonObject()) {
                JsonObject section = root.getAsJsonObject(NESTOR_NOTORIETY_SECTION);
                if (section.has("joy_rarities") && section.get("joy_rarities").isJsonArray()) {
                    for (JsonElement element : section.getAsJsonArray("joy_rarities")) {
                        if (element.isJsonPrimitive() && rarityName.equals(element.getAsString())) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (String rarity : DEFAULT_JOY_RARITIES) {
            if (rarity.equals(rarityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * slot is counted from 0. With defaults, slot 3 needs notoriety 15.
     */
    public static int getArtefactSlotRequiredNotoriety(int slot) {
        return readSlotRequirement("slot_unlock_notoriety_levels", slot, DEFAULT_SLOT_NOTORIETY_LEVELS);
    }

    /**
     * slot is counted from 0. With defaults, slot 3 needs player level 60.
     */
    public static int getArtefactSlotRequiredPlayerLevel(int slot) {
        return readSlotRequirement("slot_unlock_player_levels", slot, DEFAULT_SLOT_PLAYER_LEVELS);
    }

    /**
     * A slot outside the defaults' range always needs 0, even if the file array is longer. A file
     * array that is too short falls back per slot: with [0,5] in the file, slot 3 of the notoriety
     * levels gives 15. Values read from the file are floored at 0.
     */
    private static int readSlotRequirement(String key, int slot, int[] defaults) {
        if (slot < 0 || slot >= defaults.length) {
            return 0;
        }
        int fallback = defaults[slot];
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(NESTOR_NOTORIETY_SECTION) || !root.get(NESTOR_NOTORIETY_SECTION).isJsonObject()) {
                return fallback;
            }
            JsonObject section = root.getAsJsonObject(NESTOR_NOTORIETY_SECTION);
            if (!section.has(key) || !section.get(key).isJsonArray()) {
                return fallback;
            }
            JsonArray array = section.getAsJsonArray(key);
            if (slot >= array.size()) {
                return fallback;
            }
            return Math.max(0, array.get(slot).getAsInt());
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    /**
     * Read through getCollectorXpBase, getCollectorXpExponent, getCollectorXpPerItem,
     * getCollectorLevelsPerTier and getCollectorSortFilterUnlockTier.
     */
    private static JsonObject createCollectorLevelingConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Courbe = copie de celle de Jobs (xp_base x niveau^xp_exponent). Ne pas toucher "
                        + "a la courbe : si ca monte trop lentement, augmenter l'XP par rarete. "
                        + "XP donnee PAR OBJET ramasse (une pile de 64 = 64 fois). Un objet jete "
                        + "par un joueur ne donne jamais d'XP.");
        o.addProperty("xp_base", 40.0);
        o.addProperty("xp_exponent", 1.2);
        o.addProperty("xp_per_item_without_rarity", 2);
        o.addProperty("levels_per_tier", 50);
        JsonObject byRarity = new JsonObject();
        byRarity.addProperty("BASIQUE", 4);
        byRarity.addProperty("COMMUN", 6);
        byRarity.addProperty("COMMUN_RARE", 8);
        byRarity.addProperty("RARE", 10);
        byRarity.addProperty("LEGENDAIRE", 12);
        byRarity.addProperty("MYTHIQUE", 14);
        byRarity.addProperty("DIVIN", 16);
        o.add(KEY_COLLECTOR_XP_BY_RARITY, byRarity);
        o.addProperty("sort_filter_unlock_tier", 5);
        return o;
    }

    /** Case 0 = sans rarete, puis une case par rarete dans l'ordre de TooltipStyle.Rarity. */
    public static int[] getCollectorXpPerItemTable() {
        // Has the same layout and the same per-entry cost as getNestorPointsPerItemTable.
        com.calnotia.aylelrpgdrops.items.TooltipStyle.Rarity[] rarities =
                com.calnotia.aylelrpgdrops.items.TooltipStyle.Rarity.values();
        int[] table = new int[rarities.length + 1];
        table[0] = getCollectorXpPerItem(null);
        for (int index = 0; index < rarities.length; index++) {
            table[index + 1] = getCollectorXpPerItem(rarities[index].name());
        }
        return table;
    }

    /**
     * At least 1.
     */
    public static int getCollectorSortFilterUnlockTier() {
        return Math.max(1, getItemConfigInt(
                COLLECTOR_LEVELING_SECTION, "sort_filter_unlock_tier", 5));
    }

    /**
     * Leveling's maximum level for tier 1 is used when it is positive. Catching Throwable makes
     * linkage errors from that mod fall back as well. Otherwise the file value is used, floored at
     * 1. Example: Leveling returns 0, the file says 50, and the result is 50.
     */
    public static int getCollectorLevelsPerTier() {
        if (net.minecraftforge.fml.ModList.get() != null
                && net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            try {
                int fromLeveling = com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.getMaxLevelForTier(1);
                if (fromLeveling > 0) {
                    return fromLeveling;
                }
            } catch (Throwable ignored) {
            }
        }
        return Math.max(1, getItemConfigInt(COLLECTOR_LEVELING_SECTION, "levels_per_tier", 50));
    }

    /**
     * Returned unclamped; whatever number the file holds is passed on.
     */
    public static double getCollectorXpBase() {
        return getItemConfigDouble(COLLECTOR_LEVELING_SECTION, "xp_base", 40.0);
    }

    /**
     * Also returned unclamped.
     */
    public static double getCollectorXpExponent() {
        return getItemConfigDouble(COLLECTOR_LEVELING_SECTION, "xp_exponent", 1.2);
    }

    /**
     * Follows the same lookup and fallback order as the file branch of getNestorPointsPerItem,
     * with no Leveling step. With defaults, null or an unlisted rarity gives 2, and a negative
     * file value gives 0.
     */
    public static int getCollectorXpPerItem(String rarityName) {
        int withoutRarity = Math.max(0, getItemConfigInt(
                COLLECTOR_LEVELING_SECTION, "xp_per_item_without_rarity", 2));
        if (rarityName == null) {
            return withoutRarity;
        }
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(COLLECTOR_LEVELING_SECTION) || !root.get(COLLECTOR_LEVELING_SECTION).isJsonObject()) {
                return withoutRarity;
            }
            JsonObject section = root.getAsJsonObject(COLLECTOR_LEVELING_SECTION);
            if (!section.has(KEY_COLLECTOR_XP_BY_RARITY)
                    || !section.get(KEY_COLLECTOR_XP_BY_RARITY).isJsonObject()) {
                return withoutRarity;
            }
            JsonObject byRarity = section.getAsJsonObject(KEY_COLLECTOR_XP_BY_RARITY);
            if (!byRarity.has(rarityName)) {
                return withoutRarity;
            }
            return Math.max(0, byRarity.get(rarityName).getAsInt());
        } catch (Exception e) {
            e.printStackTrace();
            return withoutRarity;
        }
    }

    /**
     * Sous Leveling, le fichier de Leveling (fusion_config.json) fait foi et
     * cette section n'est pas lue.
     */
    private static JsonObject createCollectorFusionConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Chances d'ECHEC de fusion par rarete et par tier (tier_1 = deux cartes +1). "
                        + "Utilise SEULEMENT sans Calnotia RPG Leveling : avec lui, son fusion_config.json "
                        + "fait foi. Au-dela du tier 20, la valeur du tier 20 s'applique.");
        // Each rarity takes twenty values, written as tier_1 to tier_20 by fusionTiers; that count
        // has to stay equal to COLLECTOR_FUSION_MAX_TIER.
        o.add("BASIQUE", fusionTiers(0.20, 0.28, 0.36, 0.44, 0.51, 0.57, 0.62, 0.66, 0.70, 0.73,
                0.75, 0.77, 0.79, 0.81, 0.82, 0.84, 0.86, 0.88, 0.90, 0.92));
        o.add("COMMUN", fusionTiers(0.27, 0.35, 0.43, 0.50, 0.56, 0.62, 0.66, 0.70, 0.73, 0.76,
                0.78, 0.79, 0.81, 0.82, 0.84, 0.86, 0.87, 0.89, 0.90, 0.92));
        o.add("COMMUN_RARE", fusionTiers(0.34, 0.42, 0.50, 0.56, 0.62, 0.66, 0.70, 0.74, 0.77,
                0.79, 0.80, 0.82, 0.83, 0.84, 0.85, 0.87, 0.88, 0.89, 0.91, 0.92));
        o.add("RARE", fusionTiers(0.41, 0.49, 0.56, 0.62, 0.67, 0.71, 0.75, 0.78, 0.80, 0.82,
                0.83, 0.84, 0.85, 0.86, 0.87, 0.88, 0.89, 0.90, 0.91, 0.92));
        o.add("LEGENDAIRE", fusionTiers(0.48, 0.56, 0.62, 0.68, 0.72, 0.76, 0.79, 0.81, 0.84,
                0.86, 0.87, 0.87, 0.88, 0.88, 0.89, 0.90, 0.90, 0.91, 0.91, 0.92));
        o.add("MYTHIQUE", fusionTiers(0.55, 0.63, 0.69, 0.74, 0.77, 0.80, 0.83, 0.85, 0.87,
                0.89, 0.89, 0.90, 0.90, 0.90, 0.91, 0.91, 0.91, 0.91, 0.92, 0.92));
        o.add("DIVIN", fusionTiers(0.62, 0.70, 0.75, 0.79, 0.82, 0.85, 0.87, 0.89, 0.91,
                0.92, 0.92, 0.92, 0.92, 0.92, 0.92, 0.92, 0.92, 0.92, 0.92, 0.92));
        return o;
    }

    /**
     * Keys start at 1, so the value at array index 0 is stored under tier_1.
     */
    private static JsonObject fusionTiers(double... failureByTier) {
        JsonObject o = new JsonObject();
        for (int index = 0; index < failureByTier.length; index++) {
            o.addProperty("tier_" + (index + 1), failureByTier[index]);
        }
        return o;
    }

    /**
     * Read through getCollectorMasterGreetingRadius and getCollectorMasterGreetingCooldownSeconds.
     */
    private static JsonObject createCollectorMasterConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("_comment",
                "Mee-Reesa salue de la main un joueur qui arrive pres d'elle : rayon en blocs, "
                        + "et delai minimum en secondes entre deux saluts (un seul salut a la fois).");
        o.addProperty("greeting_radius", 6.0);
        o.addProperty("greeting_cooldown_seconds", 30);
        return o;
    }

    /** Taux d'echec d'une fusion ramasseur : Leveling d'abord, sinon le fichier. */
    public static double getCollectorFusionFailureChance(String rarityName, int tier) {
        // A null rarity gives 0.5 before Leveling is even asked.
        if (rarityName == null) {
            return 0.5D;
        }
        if (net.minecraftforge.fml.ModList.get() != null
                && net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling")) {
            // Leveling's answer is returned as is, without clamping. If the call throws anything,
            // the file is used instead.
            try {
                return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.getFusionFailureChance(rarityName, tier);
            } catch (Throwable ignored) {
            }
        }
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(COLLECTOR_FUSION_SECTION)
                    || !root.get(COLLECTOR_FUSION_SECTION).isJsonObject()) {
                return 0.5D;
            }
            JsonObject section = root.getAsJsonObject(COLLECTOR_FUSION_SECTION);
            if (!section.has(rarityName) || !section.get(rarityName).isJsonObject()) {
                return 0.5D;
            }
            JsonObject byTier = section.getAsJsonObject(rarityName);
            // The tier is clamped to 1..20, so tier 0 reads tier_1 and tier 25 reads tier_20. A
            // missing rarity object or tier key gives 0.5.
            String key = "tier_" + Math.max(1, Math.min(tier, COLLECTOR_FUSION_MAX_TIER));
            return byTier.has(key) ? byTier.get(key).getAsDouble() : 0.5D;
        } catch (Exception e) {
            e.printStackTrace();
            return 0.5D;
        }
    }

    /** Dernier tier lu dans le fichier ; au-dela, sa valeur s'applique. */
    public static final int COLLECTOR_FUSION_MAX_TIER = 20;

    public static double getCollectorMasterGreetingRadius() {
        // At least 1 block.
        return Math.max(1.0D, getItemConfigDouble(COLLECTOR_MASTER_SECTION, "greeting_radius", 6.0));
    }

    public static int getCollectorMasterGreetingCooldownSeconds() {
        // At least 3 seconds between greetings.
        return Math.max(3, getItemConfigInt(COLLECTOR_MASTER_SECTION, "greeting_cooldown_seconds", 30));
    }

    /**
     * Plain numbers read through getGiantInt with section "ancient_growth".
     */
    private static JsonObject createAncientGrowthConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("blocks_placed_per_tick", 400);
        o.addProperty("check_interval_seconds", 30);
        o.addProperty("max_started_per_check", 3);
        return o;
    }

    private static JsonObject createAncientOakConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("growth_delay_ticks", 24000);
        o.addProperty("neighbor_seed_refund_radius", 24);
        o.addProperty("blessing_radius", 200);
        o.addProperty("descendant_growth_seconds", 300);
        o.addProperty("spontaneous_descendants", 6);
        o.addProperty("spontaneous_min_distance", 52);
        o.addProperty("spontaneous_max_distance", 78);
        // Every form starts with weight 1, which gives equal odds until someone edits the file.
        o.add("ancestral_form_weights", weights("ancien", "patriarche", "colosse"));
        o.add("descendant_form_weights",
                weights("jeune", "trapu", "tortueux", "elance", "fourchu", "pleureur"));
        return o;
    }

    private static JsonObject createAncientMushroomConfigEntry() {
        JsonObject o = new JsonObject();
        o.addProperty("growth_delay_ticks", 24000);
        o.addProperty("red_chance_percent", 33);
        o.addProperty("neighbor_spore_refund_radius", 24);
        o.addProperty("blessing_radius", 200);
        o.addProperty("house_growth_seconds", 300);
        o.addProperty("spontaneous_houses", 6);
        o.addProperty("house_min_distance", 24);
        o.addProperty("house_max_distance", 40);
        o.add("main_form_weights", weights("tour", "chapeau", "bouquet", "candelabre", "arbre"));
        o.add("house_form_weights", weights("hutte", "bulbe", "fine", "jumeaux", "etages"));
        return o;
    }

    /**
     * The keys must match the ids later passed to getGiantFormWeights, because weights are looked
     * up by id.
     */
    private static JsonObject weights(String... ids) {
        JsonObject w = new JsonObject();
        for (String id : ids) {
            w.addProperty(id, 1);
        }
        return w;
    }

    /**
     * A public pass-through to the private int reader for any section and key, with no clamping.
     */
    public static int getGiantInt(String section, String key, int defaultValue) {
        return getItemConfigInt(section, key, defaultValue);
    }

    /**
     * The result follows the order of ids. Each weight starts at 1, and ids missing from the file
     * keep 1. A file value is floored at 0, so every weight can end up 0. If reading fails part
     * way, weights already read are kept.
     */
    public static int[] getGiantFormWeights(String section, String key, String[] ids) {
        int[] weights = new int[ids.length];
        java.util.Arrays.fill(weights, 1);
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (root.has(section) && root.get(section).isJsonObject()) {
                JsonObject sec = root.getAsJsonObject(section);
                if (sec.has(key) && sec.get(key).isJsonObject()) {
                    JsonObject w = sec.getAsJsonObject(key);
                    for (int i = 0; i < ids.length; i++) {
                        if (w.has(ids[i])) {
                            weights[i] = Math.max(0, w.get(ids[i]).getAsInt());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weights;
    }

    /**
     * One entry per key item; the value is read through getLockKeyMaxLocks with a floor of 1.
     */
    private static JsonObject createLockKeyConfigEntry(int maxLocks) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "max_locks : nombre de blocs que cette cl\u00e9 peut verrouiller en m\u00eame temps. "
                        + "Un coffre double ou une porte comptent pour un.");
        itemRoot.addProperty("max_locks", maxLocks);
        return itemRoot;
    }

    private static JsonObject createLockSystemConfigEntry() {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "lockable_blocks : blocs que les cl\u00e9s peuvent verrouiller. \"#namespace:tag\" pour "
                        + "un tag de blocs, \"namespace:bloc\" pour un bloc pr\u00e9cis (ex. un coffre "
                        + "d'un autre mod). Red\u00e9marrage requis apr\u00e8s modification.");
        // The default list is copied into a new JSON array, so the written file never shares the
        // immutable list.
        JsonArray blocks = new JsonArray();
        for (String entry : DEFAULT_LOCKABLE_BLOCKS) {
            blocks.add(entry);
        }
        itemRoot.add("lockable_blocks", blocks);
        return itemRoot;
    }

    /**
     * List.of is immutable. getLockableBlocks returns this list itself on fallback, so a caller
     * that tries to modify it gets UnsupportedOperationException.
     */
    private static final List<String> DEFAULT_LOCKABLE_BLOCKS = List.of(
            "#forge:chests",
            "#forge:barrels",
            "#minecraft:shulker_boxes",
            "#minecraft:doors",
            "#minecraft:trapdoors",
            "#minecraft:fence_gates"
    );

    /**
     * These ids double as top-level keys in the file and as the bagId argument to getBagSlots.
     */
    public static final String BAG_ADVENTURER = "adventurer_bag";
    public static final String BAG_SMALL = "small_magic_bag";
    public static final String BAG_MEDIUM = "medium_magic_bag";
    public static final String BAG_LARGE = "large_magic_bag";

    /**
     * Used both as the written defaults and as the floors in getBagSlots.
     */
    public static final int DEFAULT_BAG_SLOTS_ADVENTURER = 56;
    public static final int DEFAULT_BAG_SLOTS_SMALL = 98;
    public static final int DEFAULT_BAG_SLOTS_MEDIUM = 154;
    public static final int DEFAULT_BAG_SLOTS_LARGE = 210;
    /**
     * The upper bound applied by getBagSlots to any configured slot count.
     */
    public static final int MAX_BAG_SLOTS = 256;

    private static JsonObject createLifeSoulConfigEntry(String respawnMode) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty(
                "_comment",
                "Respawn mode for Life Soul: player_spawn = player's bed/personal respawn point (fallback to world spawn if unavailable), world_spawn = shared world spawn chosen by admins."
        );
        // Only "world_spawn", compared ignoring case, changes behaviour in getLifeSoulRespawnMode.
        itemRoot.addProperty("respawn_mode", respawnMode);
        return itemRoot;
    }

    /**
     * Each argument is written under the key of the same meaning, and the matching getters read
     * those keys back.
     */
    private static JsonObject createFlightFeatherConfigEntry(int durationSeconds, boolean consumeOnUse, double maxFlightSpeed, int cooldownSeconds) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("flight_duration_seconds", durationSeconds);
        itemRoot.addProperty("consume_on_use", consumeOnUse);
        itemRoot.addProperty("max_flight_speed", maxFlightSpeed);
        itemRoot.addProperty("cooldown_seconds", cooldownSeconds);
        return itemRoot;
    }

    /**
     * Read back by the getWaterScale* getters and getItemCooldownSeconds.
     */
    private static JsonObject createWaterScaleConfigEntry(int durationSeconds, boolean consumeOnUse, double swimSpeedBonus, boolean underwaterMiningEnabled, int cooldownSeconds) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("water_breathing_duration_seconds", durationSeconds);
        itemRoot.addProperty("consume_on_use", consumeOnUse);
        itemRoot.addProperty("swim_speed_bonus", swimSpeedBonus);
        itemRoot.addProperty("underwater_mining_enabled", underwaterMiningEnabled);
        itemRoot.addProperty("cooldown_seconds", cooldownSeconds);
        return itemRoot;
    }

    /**
     * Read back by the getGrimoire* getters.
     */
    private static JsonObject createGrimoireConfigEntry(int castTimeSeconds, int cooldownSeconds, double movementToleranceBlocks, boolean castParticlesEnabled, boolean castSoundEnabled) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("cast_time_seconds", castTimeSeconds);
        itemRoot.addProperty("cooldown_seconds", cooldownSeconds);
        itemRoot.addProperty("movement_tolerance_blocks", movementToleranceBlocks);
        itemRoot.addProperty("cast_particles_enabled", castParticlesEnabled);
        itemRoot.addProperty("cast_sound_enabled", castSoundEnabled);
        return itemRoot;
    }

    /**
     * Read back by the getGaiaFragment* getters.
     */
    private static JsonObject createGaiaFragmentConfigEntry(int scanRadius, int fillSquareSize, int maxBlocksFilled, boolean consumeOnUse) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("scan_radius", scanRadius);
        itemRoot.addProperty("fill_square_size", fillSquareSize);
        itemRoot.addProperty("max_blocks_filled", maxBlocksFilled);
        itemRoot.addProperty("consume_on_use", consumeOnUse);
        return itemRoot;
    }

    private static JsonObject createEternalRationConfigEntry(
            int maxCharges,
            int rechargeSeconds,
            int foodRestored,
            double saturationRestored,
            double healAmount,
            double absorptionAmount,
            int absorptionDurationSeconds
    ) {
        // Read back by the getEternalRation* getters, one per key.
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("max_charges", maxCharges);
        itemRoot.addProperty("recharge_seconds", rechargeSeconds);
        itemRoot.addProperty("food_restored", foodRestored);
        itemRoot.addProperty("saturation_restored", saturationRestored);
        itemRoot.addProperty("heal_amount", healAmount);
        itemRoot.addProperty("absorption_amount", absorptionAmount);
        itemRoot.addProperty("absorption_duration_seconds", absorptionDurationSeconds);
        return itemRoot;
    }

    private static JsonObject createInfiniteFluidStoneConfigEntry(double reachBlocks, double sneakFallbackDistanceBlocks) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("reach_blocks", reachBlocks);
        itemRoot.addProperty("sneak_fallback_distance_blocks", sneakFallbackDistanceBlocks);
        return itemRoot;
    }

    /**
     * Read back by getCollectorPetPickupRadius and getCollectorPetMoveSpeed, each with a
     * caller-supplied fallback.
     */
    private static JsonObject createCollectorPetConfigEntry(double pickupRadius, double moveSpeed) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("pickup_radius", pickupRadius);
        itemRoot.addProperty("move_speed", moveSpeed);
        return itemRoot;
    }

    /**
     * Hybride marche + vol : le familier rejoint a pied un objet proche, en vol
     * un objet plus loin.
     */
    private static JsonObject createHybridCollectorPetConfigEntry(double pickupRadius, double moveSpeed) {
        // Starts from the plain pet entry so that pickup_radius and move_speed stay in the same
        // shape for every pet.
        JsonObject itemRoot = createCollectorPetConfigEntry(pickupRadius, moveSpeed);
        itemRoot.addProperty("_comment",
                "walk_range_blocks : un objet plus proche (et a la meme hauteur) est rejoint a "
                        + "pied, sinon en vol. perch_after_idle_seconds : sans rien a ramasser "
                        + "pendant ce temps (ou des que le maitre sprinte), il se pose sur son "
                        + "epaule ou sa tete ; perch_max_seconds : il en redescend ensuite (sauf "
                        + "si le maitre sprinte). "
                        + "perch_unmeasured_armor_extra_px : hauteur ajoutee (en pixels du "
                        + "joueur) quand une armure ne peut pas etre mesuree (armures GeckoLib) ; "
                        + "perch_armor_extra_px : hauteur ajoutee pour une armure precise, "
                        + "ex. {\"modid:casque\": 3.0}. Ces deux reglages d'armure sont lus par "
                        + "chaque joueur dans SON fichier.");
        itemRoot.addProperty("walk_range_blocks", 10.0);
        itemRoot.addProperty("perch_after_idle_seconds", 10);
        itemRoot.addProperty("perch_max_seconds", 60);
        itemRoot.addProperty("perch_unmeasured_armor_extra_px", 4.0D);
        // The empty object is where per-armor overrides go. getCollectorHybridPerchArmorExtraPx
        // looks armor ids up in it.
        itemRoot.add("perch_armor_extra_px", new JsonObject());
        return itemRoot;
    }

    /**
     * Read back through getBagSlots.
     */
    private static JsonObject createBagConfigEntry(int slots) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("slots", slots);
        return itemRoot;
    }

    /**
     * Shared by tide, ember and snow boots; the rock and speed builders reuse it as their base.
     */
    private static JsonObject createTimedBootsConfigEntry(int durationSeconds, int cooldownSeconds, int warningSeconds) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "Paire Commune : duration_seconds d'effet en temps reel (s'ecoule meme eteintes et "
                        + "deconnecte), puis cooldown_seconds de recharge comptee a la FIN de l'effet ; "
                        + "le temps restant clignote au HUD les hud_warning_seconds dernieres secondes. "
                        + "La paire Rare du meme effet est sans limite et reprend la force de l'effet "
                        + "de cette section.");
        itemRoot.addProperty("duration_seconds", durationSeconds);
        itemRoot.addProperty("cooldown_seconds", cooldownSeconds);
        itemRoot.addProperty("hud_warning_seconds", warningSeconds);
        return itemRoot;
    }

    private static JsonObject createRockBootsConfigEntry(double stepHeightBonus) {
        // The same timed fields as the other boots, plus step_height_bonus.
        JsonObject itemRoot = createTimedBootsConfigEntry(600, 1200, 10);
        itemRoot.addProperty("step_height_bonus", stepHeightBonus);
        return itemRoot;
    }

    /**
     * Medaillon du Compagnon / Lanterne des Ames : part de l'XP du maitre
     * ajoutee au familier.
     */
    private static JsonObject createPetXpShareConfigEntry(double bonus) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "Part de l'XP du maitre AJOUTEE au familier (0.2 = +20 points : 100 % -> 120 %). "
                        + "Lue par Calnotia RPG Pets via Leveling.");
        // Read back through getPetXpShareBonus, floored at 0.
        itemRoot.addProperty("pet_xp_share_bonus", bonus);
        return itemRoot;
    }

    private static JsonObject createWisdomElixirConfigEntry(int durationSeconds, double xpBonusPercent) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "Duree en secondes, en temps reel (s'ecoule meme deconnecte, comme les plumes), "
                        + "et bonus d'XP de monstre en %. En groupe, seul le buveur en profite.");
        // Read back through the getWisdomElixir* getters.
        itemRoot.addProperty("duration_seconds", durationSeconds);
        itemRoot.addProperty("xp_bonus_percent", xpBonusPercent);
        return itemRoot;
    }

    private static JsonObject createGleanerCandyConfigEntry(int durationSeconds, double xpBonusPercent) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "Duree en secondes, en temps reel (s'ecoule meme deconnecte), et bonus d'XP du "
                        + "ramasseur equipe en %. Un petit gain (1 XP par objet) est arrondi au "
                        + "hasard : le bonus est respecte en moyenne.");
        // Read back through the getGleanerCandy* getters.
        itemRoot.addProperty("duration_seconds", durationSeconds);
        itemRoot.addProperty("xp_bonus_percent", xpBonusPercent);
        return itemRoot;
    }

    private static JsonObject createBrannHammerConfigEntry(int intervalSeconds, double repairPercent) {
        JsonObject itemRoot = new JsonObject();
        itemRoot.addProperty("_comment",
                "Toutes les interval_seconds, chaque piece abimee portee (armure, deux mains, et "
                        + "equipement des familiers) regagne repair_percent % de sa durabilite "
                        + "maximale (au moins 1 point).");
        itemRoot.addProperty("interval_seconds", intervalSeconds);
        itemRoot.addProperty("repair_percent", repairPercent);
        // Always true in the defaults; read through isBrannHammerRepairAnnounced.
        itemRoot.addProperty("announce_repair", true);
        return itemRoot;
    }

    private static JsonObject createSpeedBootsConfigEntry(
            double walkBonusPercent,
            double maxWalkMultiplierWithoutLeveling
    ) {
        // The timed base fields plus the two walk settings, read back by the getSpeedBoots*
        // getters.
        JsonObject itemRoot = createTimedBootsConfigEntry(600, 1200, 10);
        itemRoot.addProperty("walk_bonus_percent", walkBonusPercent);
        itemRoot.addProperty(
                "max_walk_multiplier_without_leveling",
                maxWalkMultiplierWithoutLeveling
        );
        return itemRoot;
    }

    private static boolean migrateExactInt(
            JsonObject root,
            String section,
            String key,
            int oldValue,
            int newValue
    ) {
        // Changes a value only when the section is an object, the key holds a primitive, and its
        // number equals oldValue. It returns true only when it wrote. Example: ember_boots
        // duration_seconds 30 becomes 600, while 45 is left alone.
        if (!root.has(section) || !root.get(section).isJsonObject()) return false;
        JsonObject entry = root.getAsJsonObject(section);
        if (!entry.has(key) || !entry.get(key).isJsonPrimitive()) return false;
        try {
            // A primitive that is not a number throws here and is treated as no match.
            if (entry.get(key).getAsInt() != oldValue) return false;
        } catch (RuntimeException notANumber) {
            return false;
        }
        entry.addProperty(key, newValue);
        return true;
    }

    private static boolean migrateExactDouble(
            JsonObject root,
            String section,
            String key,
            double oldValue,
            double newValue
    ) {
        // Same rules as migrateExactInt, but a match allows 0.001 of difference. For old value
        // 0.4, a stored 0.4000001 matches and 0.41 does not.
        if (!root.has(section) || !root.get(section).isJsonObject()) return false;
        JsonObject entry = root.getAsJsonObject(section);
        if (!entry.has(key) || !entry.get(key).isJsonPrimitive()) return false;
        try {
            if (Math.abs(entry.get(key).getAsDouble() - oldValue) > 0.001d) return false;
        } catch (RuntimeException notANumber) {
            return false;
        }
        entry.addProperty(key, newValue);
        return true;
    }

    public static int getBagSlots(String bagId, int defaultSlots) {
        // The result always lies between defaultSlots and MAX_BAG_SLOTS. For the small bag (98): a
        // file value of 40 gives 98, 120 gives 120, and 300 gives 256.
        int configured = getItemConfigInt(bagId, "slots", defaultSlots);
        return Math.min(MAX_BAG_SLOTS, Math.max(defaultSlots, configured));
    }

    public static int getBootsDurationSeconds(String bootsId) {
        // At least 1 second, so a 0 or negative value cannot give an effect with no duration.
        return Math.max(1, getItemConfigInt(bootsId, "duration_seconds", 600));
    }

    public static int getBootsWarningSeconds(String bootsId) {
        // Floored at 0; 0 means no warning window.
        return Math.max(0, getItemConfigInt(bootsId, "hud_warning_seconds", 10));
    }

    public static double getRockBootsStepHeightBonus() {
        // Floored at 0; the same floor applies to the other bonus and percent getters below.
        return Math.max(0.0D, getItemConfigDouble("rock_boots", "step_height_bonus", 1.4D));
    }

    public static double getPetXpShareBonus(String itemId) {
        return Math.max(0.0D, getItemConfigDouble(itemId, "pet_xp_share_bonus", 0.2D));
    }

    public static int getWisdomElixirDurationSeconds() {
        return Math.max(1, getItemConfigInt("wisdom_elixir", "duration_seconds", 3600));
    }

    public static int getGleanerCandyDurationSeconds() {
        return Math.max(1, getItemConfigInt("gleaner_candy", "duration_seconds", 3600));
    }

    public static double getGleanerCandyXpBonusPercent() {
        return Math.max(0.0D, getItemConfigDouble("gleaner_candy", "xp_bonus_percent", 30.0D));
    }

    public static double getWisdomElixirXpBonusPercent() {
        return Math.max(0.0D, getItemConfigDouble("wisdom_elixir", "xp_bonus_percent", 30.0D));
    }

    public static int getBrannHammerIntervalSeconds() {
        // At least 10 seconds between repair passes.
        return Math.max(10, getItemConfigInt("brann_hammer", "interval_seconds", 120));
    }

    public static boolean isBrannHammerRepairAnnounced() {
        // Returned as read, with no bound applied.
        return getItemConfigBoolean("brann_hammer", "announce_repair", true);
    }

    public static double getBrannHammerRepairPercent() {
        return Math.max(0.0D, getItemConfigDouble("brann_hammer", "repair_percent", 2.0D));
    }

    public static double getSpeedBootsWalkBonusPercent() {
        return Math.max(0.0D, getItemConfigDouble("speed_boots", "walk_bonus_percent", 15.0D));
    }

    public static double getBootsBaseWalkBonusPercent() {
        // Reads the shared boots_common section rather than a per-item one.
        return Math.max(0.0D, getItemConfigDouble("boots_common", "walk_bonus_percent", 5.0D));
    }

    public static double getSpeedBootsMaxWalkMultiplierWithoutLeveling() {
        // At least 1.0; the fallback is 1.4.
        return Math.max(
                1.0D,
                getItemConfigDouble(
                        "speed_boots",
                        "max_walk_multiplier_without_leveling",
                        1.4D
                )
        );
    }

    public static int getItemCooldownSeconds(String itemId) {
        // The shared cooldown_seconds key used by feathers, scales and boots; a missing value
        // means 0.
        return getItemConfigInt(itemId, "cooldown_seconds", 0);
    }

    public static int getFlightDurationSeconds(String itemId) {
        // 0 when the key is absent; no clamping.
        return getItemConfigInt(itemId, "flight_duration_seconds", 0);
    }

    /**
     * Reads the same consume_on_use key as getWaterScaleConsumeOnUse; both fall back to false.
     */
    public static boolean getConsumeOnUse(String itemId) {
        return getItemConfigBoolean(itemId, "consume_on_use", false);
    }

    public static double getMaxFlightSpeed(String itemId) {
        // The fallback applies only when the item's entry or key is absent or unreadable.
        return getItemConfigDouble(itemId, "max_flight_speed", 0.05D);
    }

    public static int getWaterScaleDurationSeconds(String itemId) {
        return getItemConfigInt(itemId, "water_breathing_duration_seconds", 0);
    }

    public static boolean getWaterScaleConsumeOnUse(String itemId) {
        return getItemConfigBoolean(itemId, "consume_on_use", false);
    }

    public static double getWaterScaleSwimSpeedBonus(String itemId) {
        return getItemConfigDouble(itemId, "swim_speed_bonus", 0.0D);
    }

    public static boolean isWaterScaleUnderwaterMiningEnabled(String itemId) {
        return getItemConfigBoolean(itemId, "underwater_mining_enabled", false);
    }

    /**
     * From here to the Gaia getters, values pass through unclamped. The hard-coded fallbacks apply
     * only when the entry or key is absent or unreadable; otherwise the merged file decides.
     */
    public static int getEternalRationMaxCharges(String itemId) {
        return getItemConfigInt(itemId, "max_charges", 5);
    }

    public static int getEternalRationRechargeSeconds(String itemId) {
        return getItemConfigInt(itemId, "recharge_seconds", 25);
    }

    public static int getEternalRationFoodRestored(String itemId) {
        return getItemConfigInt(itemId, "food_restored", 5);
    }

    public static double getEternalRationSaturationRestored(String itemId) {
        return getItemConfigDouble(itemId, "saturation_restored", 6.0D);
    }

    public static double getEternalRationHealAmount(String itemId) {
        return getItemConfigDouble(itemId, "heal_amount", 2.0D);
    }

    public static double getEternalRationAbsorptionAmount(String itemId) {
        return getItemConfigDouble(itemId, "absorption_amount", 4.0D);
    }

    public static int getEternalRationAbsorptionDurationSeconds(String itemId) {
        return getItemConfigInt(itemId, "absorption_duration_seconds", 10);
    }

    public static int getGrimoireCastTimeSeconds(String itemId) {
        return getItemConfigInt(itemId, "cast_time_seconds", 5);
    }

    public static int getGrimoireCooldownSeconds(String itemId) {
        return getItemConfigInt(itemId, "cooldown_seconds", 0);
    }

    public static double getGrimoireMovementToleranceBlocks(String itemId) {
        return getItemConfigDouble(itemId, "movement_tolerance_blocks", 1.0D);
    }

    public static boolean isGrimoireCastParticlesEnabled(String itemId) {
        return getItemConfigBoolean(itemId, "cast_particles_enabled", true);
    }

    public static boolean isGrimoireCastSoundEnabled(String itemId) {
        return getItemConfigBoolean(itemId, "cast_sound_enabled", true);
    }

    /**
     * The fragment getters are also unclamped; getGaiaFragmentConsumeOnUse falls back to true,
     * unlike the feather and scale versions.
     */
    public static int getGaiaFragmentScanRadius(String itemId) {
        return getItemConfigInt(itemId, "scan_radius", 10);
    }

    public static int getGaiaFragmentMaxBlocksFilled(String itemId) {
        return getItemConfigInt(itemId, "max_blocks_filled", 120);
    }

    public static int getGaiaFragmentFillSquareSize(String itemId) {
        return getItemConfigInt(itemId, "fill_square_size", 10);
    }

    public static boolean getGaiaFragmentConsumeOnUse(String itemId) {
        return getItemConfigBoolean(itemId, "consume_on_use", true);
    }

    public static double getCollectorPetPickupRadius(String itemId, double defaultValue) {
        // The caller supplies the fallback, so each pet can keep its own default without a lookup
        // table here.
        return getItemConfigDouble(itemId, "pickup_radius", defaultValue);
    }

    public static double getCollectorPetMoveSpeed(String itemId, double defaultValue) {
        return getItemConfigDouble(itemId, "move_speed", defaultValue);
    }

    public static double getCollectorHybridWalkRange(String itemId) {
        // The int 2 is widened to a double, so the result is at least 2.0 blocks.
        return Math.max(2, getItemConfigDouble(itemId, "walk_range_blocks", 10.0));
    }

    public static int getCollectorHybridPerchAfterIdleSeconds(String itemId) {
        // At least 1 second.
        return Math.max(1, getItemConfigInt(itemId, "perch_after_idle_seconds", 10));
    }

    public static int getCollectorHybridPerchMaxSeconds(String itemId) {
        // At least 5 seconds.
        return Math.max(5, getItemConfigInt(itemId, "perch_max_seconds", 60));
    }

    /** Hauteur d'assise ajoutee pour une armure donnee (NaN si non reglee pour cet ID). */
    public static double getCollectorHybridPerchArmorExtraPx(String itemId, String armorItemId) {
        // NaN signals "not set for this armor id", so callers must test it with Double.isNaN,
        // since NaN never equals itself. A value found in the file is returned unclamped.
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has(itemId) || !root.get(itemId).isJsonObject()) {
                return Double.NaN;
            }
            JsonObject itemData = root.getAsJsonObject(itemId);
            if (!itemData.has("perch_armor_extra_px")
                    || !itemData.get("perch_armor_extra_px").isJsonObject()) {
                return Double.NaN;
            }
            JsonObject byArmor = itemData.getAsJsonObject("perch_armor_extra_px");
            if (!byArmor.has(armorItemId)) {
                return Double.NaN;
            }
            return byArmor.get(armorItemId).getAsDouble();
        } catch (Exception e) {
            e.printStackTrace();
            return Double.NaN;
        }
    }

    /** Hauteur ajoutee pour une armure qui ne peut pas etre mesuree. */
    public static double getCollectorHybridPerchUnmeasuredArmorExtraPx(String itemId) {
        // Floored at 0; the fallback is 4.0.
        return Math.max(0.0, getItemConfigDouble(itemId, "perch_unmeasured_armor_extra_px", 4.0));
    }

    public static double getInfiniteFluidStoneReachBlocks(String itemId) {
        // Both stone getters return unclamped values.
        return getItemConfigDouble(itemId, "reach_blocks", 4.5D);
    }

    public static double getInfiniteFluidStoneSneakFallbackDistanceBlocks(String itemId) {
        return getItemConfigDouble(itemId, "sneak_fallback_distance_blocks", 1.0D);
    }

    public static int getLockKeyMaxLocks(String itemId, int defaultValue) {
        // At least 1, even when the caller's default or the file says less.
        return Math.max(1, getItemConfigInt(itemId, "max_locks", defaultValue));
    }

    public static List<String> getLockableBlocks() {
        // A present array wins even when it is empty, giving an empty list. Primitive entries are
        // trimmed and anything else is skipped. The result is a new, modifiable list. Otherwise
        // the shared immutable default list is returned.
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (root.has("lock_system") && root.get("lock_system").isJsonObject()) {
                JsonObject section = root.getAsJsonObject("lock_system");
                if (section.has("lockable_blocks") && section.get("lockable_blocks").isJsonArray()) {
                    List<String> result = new java.util.ArrayList<>();
                    for (JsonElement element : section.getAsJsonArray("lockable_blocks")) {
                        if (element.isJsonPrimitive()) {
                            result.add(element.getAsString().trim());
                        }
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_LOCKABLE_BLOCKS;
    }

    public static String getLifeSoulRespawnMode() {
        // Returns one of two canonical lower-case strings. Any value other than "world_spawn"
        // (ignoring case), including a typo, a missing key or a read error, gives "player_spawn".
        // Example: "World_Spawn" gives "world_spawn", and "world" gives "player_spawn".
        try {
            JsonObject root = readJson(ITEM_CONFIG_FILE);
            if (!root.has("life_soul") || !root.get("life_soul").isJsonObject()) {
                return "player_spawn";
            }

            JsonObject itemData = root.getAsJsonObject("life_soul");
            if (!itemData.has("respawn_mode")) {
                return "player_spawn";
            }

            String value = itemData.get("respawn_mode").getAsString();
            if (!"world_spawn".equalsIgnoreCase(value)) {
                return "player_spawn";
            }

            return "world_spawn";
        } catch (Exception e) {
            e.printStackTrace();
            return "player_spawn";
        }
    }
}
