/*
 * Sends collector pet settings from server to client. These are the per-item pickup radius and
 * move speed, plus the shared XP base, exponent, per-item XP table, Sort/Filter unlock tier and
 * levels per tier. The no-arg constructor gathers them on the server, taking the stats map from a
 * registry scan that runs once. toBytes writes the values and the buffer constructor reads them
 * back with bounds checks. handle stores them in volatile statics on the client only, where the
 * getters serve them, and some getters fall back to local config until a sync arrives.
 */
package com.calnotia.aylelrpgdrops.network;

import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sync parametrów pupili-kolektorów z serwera na klienta.
 *
 * Zawiera per itemConfigId promień zbierania i prędkość ruchu z configu
 * serwera oraz globalny config XP kolektora (bazę, wykładnik, tabelę XP per
 * item, tier odblokowania Sortuj/Filtruj i liczbę poziomów na tier),
 * żeby tooltip pokazywał wartości serwera zamiast lokalnego configu.
 */
public class PacketServerToClientSyncCollectorPetStats {

    /** Per-pet snapshot wykorzystanych w tooltipie wartosci. */
    public record CollectorPetStats(
            double pickupRadius,
            double moveSpeed) {
    }

    /** itemConfigId -> stats. */
    private static volatile Map<String, CollectorPetStats> clientStats = Map.of();

    /** Globalny XP config - te same wsporczynniki dla wszystkich collector pets. */
    private static volatile double clientXpBase = Double.NaN;
    private static volatile double clientXpExponent = Double.NaN;
    /** Tabela XP per item. null = brak syncu. */
    private static volatile int[] clientXpPerItem = null;
    /** Tier (collector level), od ktorego odblokowywany wiersz Sortuj/Filtruj. -1 = brak syncu. */
    private static volatile int clientSortFilterUnlockTier = -1;
    /** Liczba poziomow na tier kolektora. -1 = brak syncu. */
    private static volatile int clientLevelsPerTier = -1;

    /** Server-side cache, budowane raz (immutable). */
    private static volatile Map<String, CollectorPetStats> serverStats = null;

    /** Limit liczby wpisow czytanych z packetu. */
    private static final int MAX_ENTRIES = 256;

    private final Map<String, CollectorPetStats> stats;
    private final double xpBase;
    private final double xpExponent;
    private final int[] xpPerItem;
    private final int sortFilterUnlockTier;
    private final int levelsPerTier;

    /**
     * Server side: the per-item stats keep the values from their first build, while the XP values
     * are read from config each time a packet is made.
     */
    public PacketServerToClientSyncCollectorPetStats() {
        this.stats = buildOrGetServerStats();
        this.xpBase = JsonConfigManager.getCollectorXpBase();
        this.xpExponent = JsonConfigManager.getCollectorXpExponent();
        this.xpPerItem = JsonConfigManager.getCollectorXpPerItemTable();
        this.sortFilterUnlockTier = JsonConfigManager.getCollectorSortFilterUnlockTier();
        this.levelsPerTier = JsonConfigManager.getCollectorLevelsPerTier();
    }

    public PacketServerToClientSyncCollectorPetStats(FriendlyByteBuf buf) {
        // A count of 0 or above 256 marks the whole packet as unsynced. No further bytes are read,
        // and every field takes its unsynced marker: empty map, NaN, null or -1. So with no
        // collector items, the XP values are dropped as well.
        int n = buf.m_130242_();
        if (n <= 0 || n > MAX_ENTRIES) {
            this.stats = Map.of();
            this.xpBase = Double.NaN;
            this.xpExponent = Double.NaN;
            this.xpPerItem = null;
            this.sortFilterUnlockTier = -1;
            this.levelsPerTier = -1;
            return;
        }
        Map<String, CollectorPetStats> staged = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130277_();
            double pickup = buf.readDouble();
            double speed = buf.readDouble();
            staged.put(id, new CollectorPetStats(pickup, speed));
        }
        // Map.copyOf makes the published map unmodifiable, so the client statics can share it
        // directly.
        this.stats = Map.copyOf(staged);
        this.xpBase = buf.readDouble();
        this.xpExponent = buf.readDouble();
        int tableSize = buf.m_130242_();
        // The XP table is accepted only with 1 to 16 entries. Otherwise the table, unlock tier and
        // levels per tier all stay unsynced, and the last two are not read.
        if (tableSize <= 0 || tableSize > 16) {
            this.xpPerItem = null;
            this.sortFilterUnlockTier = -1;
            this.levelsPerTier = -1;
        } else {
            int[] table = new int[tableSize];
            for (int i = 0; i < tableSize; i++) {
                table[i] = buf.m_130242_();
            }
            this.xpPerItem = table;
            this.sortFilterUnlockTier = buf.m_130242_();
            this.levelsPerTier = buf.m_130242_();
        }
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(stats.size());
        for (Map.Entry<String, CollectorPetStats> e : stats.entrySet()) {
            buf.m_130070_(e.getKey());
            buf.writeDouble(e.getValue().pickupRadius());
            buf.writeDouble(e.getValue().moveSpeed());
        }
        buf.writeDouble(xpBase);
        buf.writeDouble(xpExponent);
        buf.m_130130_(xpPerItem.length);
        for (int v : xpPerItem) {
            buf.m_130130_(v);
        }
        buf.m_130130_(sortFilterUnlockTier);
        buf.m_130130_(levelsPerTier);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs applyOnClient only on the client distribution, so handling this packet
        // elsewhere changes nothing.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                        () -> applyOnClient(stats, xpBase, xpExponent, xpPerItem, sortFilterUnlockTier, levelsPerTier)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Overwrites every client static with the packet's values, including the unsynced markers when
     * the decoder rejected the data.
     */
    private static void applyOnClient(Map<String, CollectorPetStats> staged,
                                      double xpBase, double xpExponent, int[] xpPerItem,
                                      int sortFilterUnlockTier, int levelsPerTier) {
        clientStats = staged;
        clientXpBase = xpBase;
        clientXpExponent = xpExponent;
        clientXpPerItem = xpPerItem;
        clientSortFilterUnlockTier = sortFilterUnlockTier;
        clientLevelsPerTier = levelsPerTier;
    }

    /**
     * Wartosc z zsynchronizowanej tabeli XP per item dla danego indeksu.
     * Fallback = lokalny config, gdyby sync jeszcze nie przyszedl; 0 poza zakresem.
     */
    public static int getDisplayXpPerItem(int index) {
        // Example: with a synced table of length 5, index 2 returns table[2]. Index 5 or -1 falls
        // through to the local table, and gives 0 only if it is out of range there too.
        int[] table = clientXpPerItem;
        if (table != null && index >= 0 && index < table.length) {
            return table[index];
        }
        // Fallback: lokalny config klienta.
        int[] local = JsonConfigManager.getCollectorXpPerItemTable();
        return (index >= 0 && index < local.length) ? local[index] : 0;
    }

    /** Liczba poziomow na tier z syncu, -1 gdy brak. */
    public static int getClientLevelsPerTier() {
        return clientLevelsPerTier;
    }

    /**
     * Tier odblokowania Sortuj/Filtruj do tooltipa: wartosc z serwera,
     * lokalny config gdy brak syncu.
     */
    public static int getDisplaySortFilterUnlockTier() {
        // Only a positive synced value is used, so a synced 0 falls back to local config just as
        // the -1 marker does.
        int fromServer = clientSortFilterUnlockTier;
        return fromServer > 0 ? fromServer : JsonConfigManager.getCollectorSortFilterUnlockTier();
    }

    public static double getClientXpBase() { return clientXpBase; }
    public static double getClientXpExponent() { return clientXpExponent; }

    /** Stats dla zadanego itemu, null gdy brak syncu / brak itemu w mapie. */
    @Nullable
    public static CollectorPetStats getClientStats(String itemConfigId) {
        // Before any sync clientStats is the empty Map.of(), so any id gives null.
        return clientStats.get(itemConfigId);
    }

    private static Map<String, CollectorPetStats> buildOrGetServerStats() {
        // On first use the map is built from every AbstractCollectorPetItem in the item registry,
        // and later calls return the cached map. Items sharing a config id keep the last one seen.
        Map<String, CollectorPetStats> cached = serverStats;
        if (cached != null) return cached;
        Map<String, CollectorPetStats> staged = new HashMap<>();
        for (Item it : ForgeRegistries.ITEMS) {
            if (!(it instanceof AbstractCollectorPetItem collector)) continue;
            staged.put(collector.getItemConfigId(),
                    new CollectorPetStats(
                            collector.getConfiguredPickupRadius(),
                            collector.getConfiguredMoveSpeed()));
        }
        Map<String, CollectorPetStats> published = Map.copyOf(staged);
        serverStats = published;
        return published;
    }
}
