/*
 * Reads drops_rarity_rates.json through JsonConfigManager, writes back the file when it is absent
 * or the merge with the built-in defaults reports a change, and keeps the result in static state.
 * That state covers an on/off flag, per-rarity drop rates for mobs and containers, a blacklist of
 * registry names and a Christmas season window. load() must run before the getters return
 * configured values; until then the rate maps are empty (every rate reads 0.0) and the default
 * window applies. Blacklisting combines three fixed sets, the configured list and the season.
 * Christmas loot items count as blacklisted whenever the current day in the configured zone falls
 * outside the window, and that check is cached for one minute.
 */
package com.calnotia.aylelrpgdrops.utility;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loader pour la configuration des taux de drop par rareté.
 * Fichier : drops_rarity_rates.json
 */
public class DropsRarityConfigLoader {
    private static final String FILE_NAME = "drops_rarity_rates.json";

	private static final String KEY_ENABLED = "enabled";
	private static final String KEY_RARITY_RULES = "rarity_drop_rules";
	private static final String KEY_MOB = "mob";
	private static final String KEY_CONTAINER = "container";

	private static final String KEY_BLACKLIST = "drop_blacklist";
	
	/**
	 * Fenêtre "saison" pour le loot spécial de Noël.
	 * Résolue dans la time zone configurée (Europe/Brussels par défaut).
	 */
	private static final String KEY_CHRISTMAS = "christmas_loot_season";
	private static final String KEY_TIME_ZONE = "time_zone";
	private static final String KEY_START_MONTH = "start_month";
	private static final String KEY_START_DAY = "start_day";
	private static final String KEY_END_MONTH = "end_month";
	private static final String KEY_END_DAY = "end_day";
	private static final String DEFAULT_TIME_ZONE = "Europe/Brussels";
	/**
	 * Month times 100 plus day, so plain int comparison matches calendar order within a year: 1130
	 * < 1201 < 1224.
	 */
	private static final int DEFAULT_START = 1201; // 1er décembre (MMDD)
	private static final int DEFAULT_END = 1224; // 24 décembre (MMDD)
	/** Réévaluation de la saison au plus une fois par minute. */
	private static final long SEASON_RECHECK_MS = 60_000L;

	private static final boolean DEFAULT_ENABLED = true;

	// Valeur runtime
	private static boolean enabled = DEFAULT_ENABLED;
	/**
	 * Only strictly positive rates are stored, so a missing rarity and a configured zero both read
	 * back as 0.0.
	 */
	private static final Map<String, Double> mobRates = new HashMap<>();
	private static final Map<String, Double> containerRates = new HashMap<>();
	private static final Set<String> blacklist = new HashSet<>();

	// Fenêtre Noël runtime (rechargée par load(), l'état courant est réévalué périodiquement).
	private static volatile ZoneId christmasZone = ZoneId.of(DEFAULT_TIME_ZONE);
	/**
	 * Written only by loadChristmasSeason and read by isChristmasSeasonNow; volatile so a reload
	 * is visible to other threads.
	 */
	private static volatile int christmasStart = DEFAULT_START; // MMDD, inclus
	private static volatile int christmasEnd = DEFAULT_END; // MMDD, inclus (fenêtre croisant le nouvel an autorisée)
	/**
	 * Cached answer, valid until christmasCheckedUntilMs; setting that bound to 0 forces the next
	 * query to recompute.
	 */
	private static volatile boolean christmasNow;
	private static volatile long christmasCheckedUntilMs;

    /**
     * Serves both as the content written on first run and as the source merged into an existing
     * file; rates fall as rarity rises, and containers get higher rates than mobs at every rarity.
     */
    private static JsonObject buildDefaults() {
		JsonObject root = new JsonObject();
		root.addProperty(KEY_ENABLED, DEFAULT_ENABLED);

		JsonObject rarityRules = new JsonObject();

        // Mob drops
        JsonObject mob = new JsonObject();
		mob.addProperty("BASIQUE", 0.04);
		mob.addProperty("COMMUN", 0.02);
		mob.addProperty("COMMUN_RARE", 0.01);
		mob.addProperty("RARE", 0.005);
		mob.addProperty("LEGENDAIRE", 0.002);
		mob.addProperty("MYTHIQUE", 0.001);
		mob.addProperty("DIVIN", 0.0005);

        // Container drops
        JsonObject container = new JsonObject();
		container.addProperty("BASIQUE", 0.06);
		container.addProperty("COMMUN", 0.03);
		container.addProperty("COMMUN_RARE", 0.015);
		container.addProperty("RARE", 0.008);
		container.addProperty("LEGENDAIRE", 0.004);
		container.addProperty("MYTHIQUE", 0.002);
		container.addProperty("DIVIN", 0.001);

		rarityRules.add(KEY_MOB, mob);
		rarityRules.add(KEY_CONTAINER, container);
		root.add(KEY_RARITY_RULES, rarityRules);

        // Blacklist vide par défaut (les NPC placers sont protégés hard-codés ci-dessous)
        root.add(KEY_BLACKLIST, new JsonArray());

        // Fenêtre Noël par défaut : du 1er au 24 décembre
        JsonObject christmas = new JsonObject();
		christmas.addProperty(KEY_TIME_ZONE, DEFAULT_TIME_ZONE);
		christmas.addProperty(KEY_START_MONTH, 12);
		christmas.addProperty(KEY_START_DAY, 1);
		christmas.addProperty(KEY_END_MONTH, 12);
		christmas.addProperty(KEY_END_DAY, 24);
		root.add(KEY_CHRISTMAS, christmas);

        return root;
	}

	public static void load() {
		try {
			JsonObject defaults = buildDefaults();
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            Path filePath = JsonConfigManager.getConfigFilePath(FILE_NAME);
            // The file is rewritten only when it is absent or the merge reports a change, so an
            // unchanged file is not written back.
            if (!Files.exists(filePath) || modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
			}

			// A missing flag falls back to true. A present value that is not a boolean throws
			// here, before the rates, blacklist and season are reloaded, so those keep their
			// previous values.
			enabled = existing.has(KEY_ENABLED) ? existing.get(KEY_ENABLED).getAsBoolean() : DEFAULT_ENABLED;

			loadRarityRates(existing);
			loadBlacklist(existing);
			loadChristmasSeason(existing);

        } catch (Exception e) {
            // Failures are only printed: fields already assigned in this call keep their new
            // values and the rest keep their old ones.
            e.printStackTrace();
		}
    }
    
	private static void loadRarityRates(JsonObject root) {
		// Cleared first so a reload drops rarities removed from the file; without a rules object
		// both maps stay empty and every rate reads 0.0.
		mobRates.clear();
		containerRates.clear();
		
		if (!root.has(KEY_RARITY_RULES) || !root.get(KEY_RARITY_RULES).isJsonObject()) {
			return;
		}
		
		JsonObject rules = root.getAsJsonObject(KEY_RARITY_RULES);

		// Mob drops
		fillRateMap(rules, KEY_MOB, mobRates);

		// Container drops
		fillRateMap(rules, KEY_CONTAINER, containerRates);
	}

	private static void fillRateMap(JsonObject rules, String sectionKey, Map<String, Double> target) {
		if (!rules.has(sectionKey) || !rules.get(sectionKey).isJsonObject()) return;

		JsonObject section = rules.getAsJsonObject(sectionKey);
		for (Map.Entry<String, JsonElement> entry : section.entrySet()) {
			try {
				// A non-numeric value throws and only that entry is skipped, so one bad rarity
				// does not discard the section.
				double value = entry.getValue().getAsDouble();
				if (value > 0.0) {
					target.put(entry.getKey(), value);
				}
            } catch (Exception ignored) {
				// ignore invalid entries
			}
		}
	}

	private static void loadBlacklist(JsonObject root) {
		blacklist.clear();
		if (!root.has(KEY_BLACKLIST) || !root.get(KEY_BLACKLIST).isJsonArray()) return;
		for (JsonElement element : root.getAsJsonArray(KEY_BLACKLIST)) {
			try {
				// Elements that cannot be read as a string are skipped one by one, and the rest of
				// the list still loads.
				blacklist.add(element.getAsString());
            } catch (Exception ignored) {
			}
        }
	}

	/**
	 * Charge la fenêtre de saison Noël depuis le JSON (avec les valeurs par défaut
	 * si absente) et force une re-détermination immédiate.
	 */
	private static void loadChristmasSeason(JsonObject root) {
		ZoneId zone = ZoneId.of(DEFAULT_TIME_ZONE);
		int start = DEFAULT_START;
		int end = DEFAULT_END;
		if (root.has(KEY_CHRISTMAS) && root.get(KEY_CHRISTMAS).isJsonObject()) {
			JsonObject c = root.getAsJsonObject(KEY_CHRISTMAS);
			try {
				if (c.has(KEY_TIME_ZONE)) {
					// An unknown zone id keeps the default zone, but the month and day values
					// below are still read.
					zone = ZoneId.of(c.get(KEY_TIME_ZONE).getAsString());
				}
			} catch (DateTimeException | UnsupportedOperationException | IllegalStateException ignored) {
				// fuseau invalide -> conserver le défaut
			}
			// Start and end fall back independently, so a broken end value still keeps a valid
			// configured start.
			start = monthDay(c, KEY_START_MONTH, KEY_START_DAY, DEFAULT_START);
			end = monthDay(c, KEY_END_MONTH, KEY_END_DAY, DEFAULT_END);
		}
		christmasZone = zone;
		christmasStart = start;
		christmasEnd = end;
		// Resetting the cache bound makes the next isChristmasSeasonNow recompute at once, instead
		// of serving a result from the old window for up to a minute.
		christmasCheckedUntilMs = 0L;
	}

	/** Encode MMDD (inclus) ; retourne {@code fallback} si absent/invalide. */
	private static int monthDay(JsonObject c, String monthKey, String dayKey, int fallback) {
		int month;
		int day;
		try {
			// A missing key makes Gson's get return null and the call throw, which leads to the
			// fallback.
			month = c.get(monthKey).getAsInt();
			day = c.get(dayKey).getAsInt();
		} catch (Exception ignored) {
			return fallback;
		}
		// Each part is range-checked on its own, e.g. month 12 day 24 gives 1224, while month 13
		// or day 0 returns fallback.
		if (month < 1 || month > 12 || day < 1 || day > 31) return fallback;
		return month * 100 + day;
	}

    public static boolean isEnabled() {
		return enabled;
	}

	public static double getMobDropRateForRarity(String rarityName) {
		return mobRates.getOrDefault(rarityName, 0.0);
	}

	public static double getContainerDropRateForRarity(String rarityName) {
		return containerRates.getOrDefault(rarityName, 0.0);
	}

	public static boolean isBlacklisted(String itemRegistryName) {
		// && binds tighter than ||, so this reads permanent OR (Christmas item AND out of season),
		// and the season is only looked up for Christmas items that passed the permanent check.
		return isPermanentlyBlacklisted(itemRegistryName) || isChristmasLootItem(itemRegistryName) && !isChristmasSeasonNow();
	}

	public static boolean isPermanentlyBlacklisted(String itemRegistryName) {
		// The fixed sets apply regardless of the file, so the configured list can add names but
		// never remove these.
		return NPC_PLACER_ITEMS.contains(itemRegistryName) || CALENDAR_ONLY_ITEMS.contains(itemRegistryName) || blacklist.contains(itemRegistryName);
	}

	/**
	 * Items de loot de Noël, disponibles uniquement pendant la saison.
	 */
	public static boolean isChristmasLootItem(String itemRegistryName) {
		return CHRISTMAS_LOOT_ITEMS.contains(itemRegistryName);
	}

	/**
	 * Poids du loot de Noël : 1.0 pendant la saison, 0.0 sinon.
	 */
	public static double getChristmasLootWeightNow() {
		return isChristmasSeasonNow() ? 1.0 : 0.0;
	}

	/**
	 * Période Noël **courante**, dans la time zone configurée
	 * (résultat mis en cache pendant une minute).
	 */
	public static boolean isChristmasSeasonNow() {
		long nowMs = java.lang.System.currentTimeMillis();
		// Within a minute of the last check the cached answer is returned, so a change of day can
		// be noticed up to a minute late.
		if (nowMs < christmasCheckedUntilMs) {
			return christmasNow;
		}
		LocalDate today = LocalDate.now(christmasZone);
		// Same MMDD encoding as the window bounds, computed from the date in the configured zone.
		int md = today.getMonthValue() * 100 + today.getDayOfMonth();
		int start = christmasStart;
		int end = christmasEnd;
		// When start is not after end the window is a plain range; otherwise it wraps the new
		// year, e.g. start 1220 and end 110: md 1225 passes md >= start, md 105 passes md <= end,
		// md 600 fails both.
		christmasNow = (start <= end) ? (md >= start && md <= end) : (md >= start || md <= end);
		christmasCheckedUntilMs = nowMs + SEASON_RECHECK_MS;
		return christmasNow;
	}

	/**
	 * Always blacklisted for drops, whatever the file says.
	 */
	private static final Set<String> NPC_PLACER_ITEMS = Set.of(
			"aylelrpgdrops:collector_master",
			"aylelrpgdrops:artefact_master"
	);

	/**
	 * Also always blacklisted for drops, independent of the season.
	 */
	private static final Set<String> CALENDAR_ONLY_ITEMS = Set.of(
			"aylelrpgdrops:living_gift_collector_pet"
	);

	/**
	 * Cadeaux de collection Noël : blacklistés hors saison.
	 */
	private static final Set<String> CHRISTMAS_LOOT_ITEMS = Set.of(
			"aylelrpgdrops:penguin_collector_pet",
			"aylelrpgdrops:christmas_tree_collector_pet"
	);
}
