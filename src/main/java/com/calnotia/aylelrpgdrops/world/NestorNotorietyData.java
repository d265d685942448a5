/*
 * Keeps Nestor's per-player notoriety in world saved data, keyed by UUID: points, the cumulative
 * quantity given per rarity column, and the highest dialogue step seen. addDonation is the only
 * method that creates entries, while markDialoguesSeen only updates existing ones. getPage and
 * pointsRanking sort the same map into descending rankings, and levelForPoints turns points into a
 * level using the config-driven step cost. get obtains the instance through load or the
 * constructor and runs a one-time rescale of points while the stored version is below 2; load and
 * m_7176_ share the same tag keys.
 */
package com.calnotia.aylelrpgdrops.world;

import com.calnotia.aylelrpgdrops.CalnotiaRPGDrops;
import com.calnotia.aylelrpgdrops.items.TooltipStyle;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.fml.ModList;

/**
 * Notoriété de Nestor par joueur : points de notoriété, quantités données par rareté
 * et étapes de dialogue déjà vues. Tout est sauvegardé avec le monde.
 */
public class NestorNotorietyData extends SavedData {

    /**
     * Key passed to m_164861_ in get, so load and the constructor are tied to this one name.
     */
    private static final String DATA_NAME = "aylelrpgdrops_nestor_notoriety";
    /**
     * A new instance starts at this version, so only data read by load without a newer version
     * triggers convertToCommonCurve.
     */
    private static final int DATA_VERSION = 2; // v1 = barème du fichier ; v2 = barre commune
    /** Version de la donnée (absente = 1, migrée à 2 au chargement si CalnotiaRPGLeveling est présent). */
    private int version = DATA_VERSION;

    /**
     * Colonnes de compteur par rareté : 0 = rareté absente ou inconnue,
     * puis une colonne par {@link TooltipStyle.Rarity} (ordinal + 1).
     */
    public static final int RARITY_COLUMNS = TooltipStyle.Rarity.values().length + 1;

    /** Un joueur : pseudo mémorisé (pour le classement même hors-ligne) + ses compteurs. */
    private static final class Entry {
        /**
         * Stays empty until a non-empty name arrives in addDonation; it is the last fallback in
         * resolveName and the tie-break key in getPage.
         */
        String name = "";
        long points = 0L;                            // notoriété accumulée
        /**
         * Fixed length RARITY_COLUMNS; load fits stored arrays of any length into it.
         */
        final long[] givenByRarity = new long[RARITY_COLUMNS]; // quantité cumulée donnée par rareté
        int seenDialogues = 0;                              // étapes de dialogue déjà vues
    }

    /**
     * HashMap iteration order is unspecified, so both rankings sort explicitly.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /** Points de notoriété du joueur. 0 si inconnu. */
    public long getPoints(UUID playerId) {
        Entry e = playerId == null ? null : entries.get(playerId);
        return e == null ? 0L : e.points;
    }

    /** Quantité cumulée donnée d'une rareté (clé = {@link #rarityColumn}). 0 si inconnue. */
    public long getGivenCount(UUID playerId, int rarityColumn) {
        Entry e = playerId == null ? null : entries.get(playerId);
        // An out-of-range column yields 0 instead of throwing, even for a known player.
        return (e == null || rarityColumn < 0 || rarityColumn >= RARITY_COLUMNS) ? 0L : e.givenByRarity[rarityColumn];
    }

    /** Colonne de compteur d'une rareté (0 si null ou inconnue). */
    public static int rarityColumn(@Nullable String rarityName) {
        if (rarityName == null) return 0;
        for (TooltipStyle.Rarity r : TooltipStyle.Rarity.values()) {
            // Exact, case-sensitive match on the constant name: the second constant maps to column
            // 2, and a name differing only in case falls through to 0.
            if (r.name().equals(rarityName)) return r.ordinal() + 1;
        }
        return 0;
    }

    /** Étapes de dialogue déjà vues. */
    public int getSeenDialogues(UUID playerId) {
        Entry e = playerId == null ? null : entries.get(playerId);
        return e == null ? 0 : e.seenDialogues;
    }

    /** Mémorise l'étape de dialogue vue la plus haute d'un joueur connu — sans jamais baisser. */
    public void markDialoguesSeen(UUID playerId, int seen) {
        Entry e = playerId == null ? null : entries.get(playerId);
        // Unknown players are ignored, so progress is recorded only after a donation has created
        // the entry; equal or lower values return before m_77762_ is called.
        if (e == null || seen <= e.seenDialogues) return;
        e.seenDialogues = seen;
        m_77762_();
    }

    /**
     * Enregistre un don : cumul de la quantité ({@code count}, par rareté) et des
     * points de notoriété ({@code points}, jamais négatifs).
     */
    public void addDonation(UUID playerId, String playerName, int rarityColumn, long count, long points) {
        // Zero or negative counts are dropped entirely, points included, and create no entry.
        if (playerId == null || count <= 0L) return;
        Entry e = entries.computeIfAbsent(playerId, id -> new Entry());
        if (playerName != null && !playerName.isEmpty()) e.name = playerName;
        // With an out-of-range column the points are still added but no quantity is counted.
        if (rarityColumn >= 0 && rarityColumn < RARITY_COLUMNS) e.givenByRarity[rarityColumn] += count;
        // Negative points are clamped to 0, so points never decrease through this path.
        e.points += Math.max(0L, points);
        m_77762_();
    }

    // ===================== onglets du classement =====================

    /** Onglet 0 = notoriété (en points) ; onglets suivants = raretés (colonne = onglet - 1). */
    public static final int VIEW_NOTORIETY = 0;
    /**
     * One notoriety tab plus one tab per counter column, so valid views run from 0 to
     * RARITY_COLUMNS.
     */
    public static final int VIEW_COUNT = RARITY_COLUMNS + 1;

    /** Une ligne de classement : entrée + son rang. {@code level} = niveau atteint pour la vue
     *  de notoriété ; 0 pour les vues de rareté. */
    public record RankingLine(String name, long value, int level, int rank) {}

    /**
     * Page d'une vue de classement. Les lignes sont triées par valeur décroissante (puis pseudo).
     * {@code own} = la ligne du joueur demandeur, ou {@code null} s'il n'a rien pour cette vue.
     */
    public record RankingPage(List<RankingLine> lines, @Nullable RankingLine own, int page, int totalPages, int totalEntries) {}

    /**
     * Page {@code page} (0-based) d'une vue. Seules les valeurs strictement positives apparaissent.
     * Le {@code page} demandé est borné aux pages existantes. {@code own} = la ligne du {@code viewer}
     * (prise sur toute la liste), {@code null} s'il n'a rien pour cette vue.
     * Le nom vient du joueur en ligne, sinon du cache des profils, sinon du pseudo mémorisé.
     */
    public RankingPage getPage(int view, int page, int pageSize, ServerPlayer viewer) {
        boolean notoriety = (view == VIEW_NOTORIETY);
        // -1 is never used as an index, because every read in the notoriety case takes points
        // instead.
        int column = notoriety ? -1 : (view - 1);

        // Les entrées à 0 pour cette vue sont hors classement
        List<Map.Entry<UUID, Entry>> sorted = new ArrayList<>();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            long value = notoriety ? e.getValue().points : e.getValue().givenByRarity[column];
            if (value > 0L) sorted.add(e);
        }
        // Décroissant par valeur, puis pseudo (déterministe à égalité)
        Comparator<Map.Entry<UUID, Entry>> byValue = Comparator.comparingLong(e -> -(notoriety ? e.getValue().points : e.getValue().givenByRarity[column]));
        // Ties are ordered by the stored name, case-insensitively, not by the resolved display
        // name.
        sorted.sort(byValue.thenComparing(e -> e.getValue().name, String.CASE_INSENSITIVE_ORDER));

        int total = sorted.size();
        int size = Math.max(1, pageSize);
        // Ceiling division: 25 entries at size 10 give 3 pages; 0 entries still give 1 empty page.
        int totalPages = Math.max(1, (total + size - 1) / size);
        // Clamps the request: page 7 of 3 becomes 2, and -1 becomes 0.
        int safePage = Math.max(0, Math.min(page, totalPages - 1));
        int from = safePage * size;
        // The last page may be short: page 2 of 25 entries covers indices 20 to 24.
        int to = Math.min(from + size, total);

        MinecraftServer server = viewer.m_20194_();
        List<RankingLine> lines = new ArrayList<>(Math.max(0, to - from));
        RankingLine own = null;
        // Walks the whole list so the viewer's rank is found even off the page; ranks are i + 1,
        // so tied values still get distinct consecutive ranks.
        for (int i = 0; i < total; i++) {
            Map.Entry<UUID, Entry> e = sorted.get(i);
            boolean isViewer = e.getKey().equals(viewer.m_20148_());
            // && binds tighter than ||, so a line is built if it is on the page or belongs to the
            // viewer.
            if (i >= from && i < to || isViewer) { // nom résolu seulement pour la page et le demandeur
                long value = notoriety ? e.getValue().points : e.getValue().givenByRarity[column];
                // Levels are computed only for the notoriety view; rarity lines carry 0.
                int level = notoriety ? levelForPoints(value) : 0;
                RankingLine line = new RankingLine(resolveName(server, e.getKey(), e.getValue().name), value, level, i + 1);
                if (i >= from && i < to) lines.add(line);
                if (isViewer) own = line;
            }
        }
        return new RankingPage(lines, own, safePage, totalPages, total);
    }

    /** Pseudo à afficher : nom en ligne > cache des profils > pseudo mémorisé. */
    private static String resolveName(@Nullable MinecraftServer server, UUID playerId, String fallback) {
        String safeFallback = fallback == null ? "" : fallback;
        // Without a server only the stored name is available.
        if (server == null) return safeFallback;
        ServerPlayer online = server.m_6846_().m_11259_(playerId);
        // A connected player's current name takes precedence over the cache and the stored name.
        if (online != null) return online.m_36316_().getName();
        GameProfileCache cache = server.m_129927_();
        if (cache != null) {
            Optional<GameProfile> profile = cache.m_11002_(playerId);
            // A cached profile with a null name falls through to the stored name.
            if (profile.isPresent() && profile.get().getName() != null) return profile.get().getName();
        }
        return safeFallback;
    }

    // ===================== classement des points =====================

    /** Entrée du classement : pseudo et points de notoriété bruts. */
    public record RankedPoints(UUID playerId, String name, long points) {}

    /**
     * Classement de notoriété : joueurs à 0 point exclus, trié par points décroissants puis pseudo.
     */
    public List<RankedPoints> pointsRanking(@Nullable MinecraftServer server) {
        // Unlike getPage there is no paging, every ranked player's name is resolved, and ties are
        // broken on the resolved name.
        List<RankedPoints> out = new ArrayList<>();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            if (e.getValue().points <= 0L) continue;
            out.add(new RankedPoints(e.getKey(), resolveName(server, e.getKey(), e.getValue().name), e.getValue().points));
        }
        out.sort(Comparator.comparingLong((RankedPoints r) -> -r.points()).thenComparing(RankedPoints::name, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    // ===================== niveau de notoriété =====================

    /** Plafond de sûreté du calcul de niveau. */
    private static final int MAX_COMPUTED_LEVEL = 100_000;

    /** Points que coûte la montée vers {@code level} : facteur × level^exposant, au moins 1. */
    public static long pointsForLevelStep(int level) {
        // Level 0 or below costs nothing, so totalPointsForLevel(0) is 0.
        if (level <= 0) return 0L;
        double factor = JsonConfigManager.getNestorNotorietyPointsFactor();
        double exponent = JsonConfigManager.getNestorNotorietyPointsExponent();
        // With factor 10 and exponent 2, level 3 costs round(10 × 9) = 90; the floor of 1
        // guarantees each step advances the running total in levelForPoints.
        return Math.max(1L, Math.round(factor * Math.pow(level, exponent)));
    }

    /** Points cumulés pour atteindre {@code level}. */
    public static long totalPointsForLevel(int level) {
        long total = 0L;
        // Sums every step from 1; with factor 10 and exponent 2, level 3 totals 10 + 40 + 90 =
        // 140.
        for (int step = 1; step <= level; step++) total += pointsForLevelStep(step);
        return total;
    }

    /** Niveau atteint avec un total de points ({@code totalPointsForLevel(level) <= points}), borné à {@link #MAX_COMPUTED_LEVEL}. */
    public static int levelForPoints(long points) {
        int level = 0;
        long total = 0L;
        // The cap bounds the loop when steps cost as little as 1 point each.
        while (level < MAX_COMPUTED_LEVEL) {
            long next = total + pointsForLevelStep(level + 1);
            // With factor 10 and exponent 2, 139 points pass the thresholds 10 and 50 but stop
            // below 140, giving level 2; 140 points reach level 3.
            if (points < next) break;
            total = next;
            level++;
        }
        return level;
    }

    // ===================== sauvegarde =====================

    public static NestorNotorietyData get(MinecraftServer server) {
        // Uses load when data is stored under DATA_NAME, otherwise the constructor, which is
        // already at version 2.
        NestorNotorietyData data = server.m_129783_().m_8895_()
                .m_164861_(NestorNotorietyData::load, NestorNotorietyData::new, DATA_NAME);
        // Checked on every call; while the conversion returns early, the version stays below 2 and
        // the check repeats.
        if (data.version < DATA_VERSION) data.convertToCommonCurve();
        return data;
    }

    /**
     * Migration v1 → v2 : si CalnotiaRPGLeveling est chargé, rééchelonne les points acquis du ratio
     * entre le facteur commun et le facteur du fichier, puis passe la version de la donnée à 2.
     */
    private void convertToCommonCurve() {
        ModList mods = ModList.get();
        // Returning here leaves the version unchanged, so m_7176_ writes it back as is and a later
        // get retries.
        if (mods == null || !mods.isLoaded("aylelrpgleveling")) return; // sans CalnotiaRPGLeveling : pas de conversion
        double ratio = JsonConfigManager.getNestorNotorietyPointsFactor()
                / JsonConfigManager.getNestorFileNotorietyPointsFactor();
        // A non-positive ratio or one within 1e-9 of 1 leaves points untouched but still moves the
        // version to 2; e.g. common factor 5 over file factor 10 gives 0.5, turning 300 points
        // into 150.
        if (ratio > 0d && Math.abs(ratio - 1d) > 1e-9) {
            for (Entry e : entries.values()) {
                e.points = Math.max(0L, Math.round(e.points * ratio));
            }
        }
        this.version = DATA_VERSION;
        m_77762_(); // sauvegarde la donnée convertie
        CalnotiaRPGDrops.LOGGER.info("[CalnotiaRPGDrops] Notoriété de Nestor passée sur la barre commune ({} joueurs, x{}).",
                entries.size(), String.format(Locale.ROOT, "%.4f", ratio));
    }

    public static NestorNotorietyData load(CompoundTag tag) {
        NestorNotorietyData data = new NestorNotorietyData();
        // A missing version reads as 1, which makes get run the conversion.
        data.version = tag.m_128441_("version") ? tag.m_128451_("version") : 1; // absente → v1
        // Reads the players list as compound elements (NBT type 10).
        ListTag list = tag.m_128437_("players", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // Elements failing the m_128403_ check on "id" are skipped rather than stored under
            // some other key.
            if (!c.m_128403_("id")) continue;
            Entry entry = new Entry();
            entry.name = c.m_128461_("name");
            // Negative stored values are clamped the same way addDonation clamps new points.
            entry.points = Math.max(0L, c.m_128454_("points"));
            entry.seenDialogues = Math.max(0, c.m_128451_("seen_dialogues"));
            long[] given = c.m_128467_("given");
            // Copies at most RARITY_COLUMNS values: a shorter stored array leaves trailing columns
            // at 0 and extra values are dropped.
            System.arraycopy(given, 0, entry.givenByRarity, 0, Math.min(given.length, RARITY_COLUMNS));
            // If two elements share an id, the later one replaces the earlier.
            data.entries.put(c.m_128342_("id"), entry);
        }
        return data;
    }

    /**
     * Writes the version and one compound per player under the same keys load reads back,
     * including an empty name.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("version", version);
        ListTag list = new ListTag();
        for (Map.Entry<UUID, Entry> e : entries.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", e.getKey());
            c.m_128359_("name", e.getValue().name);
            c.m_128356_("points", e.getValue().points);
            c.m_128388_("given", e.getValue().givenByRarity);
            c.m_128405_("seen_dialogues", e.getValue().seenDialogues);
            list.add(c);
        }
        tag.m_128365_("players", list);
        return tag;
    }
}
