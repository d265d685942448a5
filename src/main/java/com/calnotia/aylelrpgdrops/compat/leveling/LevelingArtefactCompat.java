/*
 * Connects the artefact-master NPC ("artefact_master", Nestor) and several artefact features to
 * the CalnotiaRPG leveling API. Nestor's reputation is kept in NestorNotorietyData; this class turns
 * raw point totals into snapshots, tie-aware rankings and a page spec whose unlocks add the
 * artefact slots that require reputation. register() hooks the death XP-loss event, the
 * item-source lister, the collector-card filter and the XP bonus providers. Calls that may fail on
 * an older API are wrapped in try/catch, and volatile flags stop later calls once a failure is
 * seen. A client-only nested class wraps one lazily built shared panel for opening, drawing and
 * clicking Nestor's page.
 */
package com.calnotia.aylelrpgdrops.compat.leveling;

import com.calnotia.aylelrpgdrops.capability.PlayerArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectArtefactSlots;
import com.calnotia.aylelrpgdrops.effectsitems.EffectProgressArtefacts;
import com.calnotia.aylelrpgdrops.items.AbstractCollectorPetItem;
import com.calnotia.aylelrpgdrops.items.ModItems;
import com.calnotia.aylelrpgdrops.utility.JsonConfigManager;
import com.calnotia.aylelrpgdrops.utility.PlayerItemSources;
import com.calnotia.aylelrpgdrops.world.NestorNotorietyData;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.IPlayerItemSource;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageProvider;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.api.NpcNotorietySnapshot;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;
import com.calnotia.aylelrpgleveling.api.client.NpcNotorietyPagePanel;
import com.calnotia.aylelrpgleveling.api.client.PlayerItemSourceSnapshotClientCache;
import com.calnotia.aylelrpgleveling.api.event.CalnotiaPlayerClassXPLossOnDeathEvent;
import com.calnotia.aylelrpgleveling.api.type.MobRarity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

public final class LevelingArtefactCompat {

    /** NPC Master d'Artefact (PNJ Nestor). */
    public static final String NESTOR_NPC_TYPE = "artefact_master";

    private LevelingArtefactCompat() {}

    /** Facteur de la courbe de réputation. */
    public static double nestorCurveFactor() {
        return CalnotiaRPGAPI.getNotorietyCurveFactor();
    }

    /** Exposant de la courbe de réputation. */
    public static double nestorCurveExponent() {
        return CalnotiaRPGAPI.getNotorietyCurveExponent();
    }

    /** Points de réputation accordés par Nestor pour un artefact de cette rareté. */
    public static long nestorPointsPerItem(String rarityName) {
        // Passes a count of 1, so the result is the API's points for a single item of this rarity
        // under the Nestor NPC type.
        return CalnotiaRPGAPI.notorietyPointsForItems(NESTOR_NPC_TYPE, rarityName, 1);
    }

    /**
     * Prefix for translation keys; the page code appends "earn", "earn_crafted", "slot",
     * "slot_no_level", "slot_level_ok" and "slot_level_missing".
     */
    private static final String PAGE_KEY = "gui.aylelrpgdrops.notoriety_page.artefact_master.";

    /**
     * Enregistre la page « réputation » de Nestor auprès de LevelingRPG : snapshot,
     * classement et spec de la page (versements par rareté + déblocages = dialogues
     * paliers + emplacements d'artefact).
     */
    public static void registerNestorNotorietyPage() {
        // Registered under NESTOR_NPC_TYPE, so the snapshot, page and ranking below all read from
        // NestorNotorietyData rather than from the API's own notoriety store.
        CalnotiaRPGAPI.registerNpcNotorietyPage(NESTOR_NPC_TYPE, new NpcNotorietyPageProvider() {
            @Override
            public NpcNotorietySnapshot snapshot(ServerPlayer player) {
                // If player.m_20194_() returns null, the snapshot is built from 0 points instead
                // of failing.
                return nestorSnapshot(player.m_20194_() == null ? 0
                        : NestorNotorietyData.get(player.m_20194_()).getPoints(player.m_20148_()));
            }

            @Override
            public NpcNotorietyPageSpec page(ServerPlayer player) {
                return nestorPage(player);
            }

            @Override
            public List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> ranking(MinecraftServer server) {
                List<NestorNotorietyData.RankedPoints> all =
                        NestorNotorietyData.get(server).pointsRanking(server);
                List<CalnotiaRPGAPI.NpcNotorietyRankingEntry> out = new ArrayList<>(all.size());
                // rank and previous carry state across iterations, so that equal point totals
                // share one rank.
                int rank = 0;
                long previous = -1L;
                for (int i = 0; i < all.size(); i++) {
                    NestorNotorietyData.RankedPoints r = all.get(i);
                    // Standard competition ranking: totals 50, 50, 30 give ranks 1, 1, 3. Because
                    // previous starts at -1, the first entry always takes rank 1 for any
                    // non-negative total.
                    if (r.points() != previous) {
                        rank = i + 1;
                        previous = r.points();
                    }
                    out.add(new CalnotiaRPGAPI.NpcNotorietyRankingEntry(
                            rank, r.playerId(), r.name(), nestorSnapshot(r.points())));
                }
                return out;
            }
        });
    }

    /**
     * Derives level, progress within that level, the size of the next step, and the total, all
     * from one point count.
     */
    private static NpcNotorietySnapshot nestorSnapshot(long points) {
        // Negative totals are clamped to 0, so a total of -5 is shown as level 0 with no progress.
        long safe = Math.max(0L, points);
        int level = NestorNotorietyData.levelForPoints(safe);
        long start = NestorNotorietyData.totalPointsForLevel(level);
        // Progress is the points earned past the start of the current level; the second value is
        // the step needed to reach level + 1.
        return new NpcNotorietySnapshot(level, Math.max(0L, safe - start),
                NestorNotorietyData.pointsForLevelStep(level + 1), safe);
    }

    private static NpcNotorietyPageSpec nestorPage(ServerPlayer player) {
        List<NpcNotorietyPageSpec.Line> earn = new ArrayList<>();
        earn.add(NpcNotorietyPageSpec.Line.of(PAGE_KEY + "earn",
                JsonConfigManager.getNestorPointsPerItem(null)));
        // The crafted-item line appears only when the config allows crafted items without a
        // rarity, and it has no arguments.
        if (JsonConfigManager.isNestorCraftedItemWithoutRarity()) earn.add(
                NpcNotorietyPageSpec.Line.of(PAGE_KEY + "earn_crafted", new Object[0]));
        // Weights follow the declaration order of MobRarity, one entry per constant, so the page
        // can match them to rarities by index.
        MobRarity[] rarities = MobRarity.values();
        int[] weights = new int[rarities.length];
        for (int i = 0; i < rarities.length; i++) {
            weights[i] = JsonConfigManager.getNestorPointsPerItem(rarities[i].name());
        }
        NpcNotorietyPageSpec spec = NpcNotorietyPageSpec.withGreetingMilestones(
                earn, weights, JsonConfigManager.getNestorDialogueUnlockLevels());

        // Ajoute aux déblocages les emplacements d'artefact qui demandent de la réputation.
        List<NpcNotorietyPageSpec.Unlock> unlocks = new ArrayList<>(spec.unlocks());
        // Read once before the loop; each slot's condition line compares against this value.
        int playerLevel = EffectArtefactSlots.readPlayerLevel(player);
        // Slot indices 0 to 6 are checked; a slot appears only when its required notoriety is
        // positive.
        for (int i = 0; i < PlayerArtefactSlots.SLOT_COUNT; i++) {
            int notoriety = JsonConfigManager.getArtefactSlotRequiredNotoriety(i);
            if (notoriety <= 0) continue;
            int levelReq = EffectArtefactSlots.requiredPlayerLevelShown(i);
            NpcNotorietyPageSpec.Line condition;
            // A level requirement of zero or less means the slot needs only reputation; otherwise
            // the line states whether the player's level already meets it.
            if (levelReq <= 0) {
                condition = NpcNotorietyPageSpec.Line.of(PAGE_KEY + "slot_no_level");
            } else if (playerLevel >= levelReq) {
                condition = NpcNotorietyPageSpec.Line.of(PAGE_KEY + "slot_level_ok", levelReq);
            } else {
                // The current level shown is clamped at 0, so a negative reading is never
                // displayed.
                condition = NpcNotorietyPageSpec.Line.of(PAGE_KEY + "slot_level_missing",
                        levelReq, Math.max(0, playerLevel));
            }
            // The label is one-based, so slot index 0 appears as slot 1. The notoriety value is
            // the reputation level at which this unlock is reached.
            unlocks.add(new NpcNotorietyPageSpec.Unlock(
                    NpcNotorietyPageSpec.Line.of(PAGE_KEY + "slot", i + 1),
                    condition,
                    notoriety));
        }
        // Rebuilds the spec with the same earn lines, weights and title, but with the dialogue
        // milestones followed by the slot unlocks, wrapped in an unmodifiable list.
        return new NpcNotorietyPageSpec(spec.earnLines(), spec.rarityWeights(), spec.unlocksTitleKey(),
                List.copyOf(unlocks));
    }

    /**
     * Only on the client. Open, render and click all go through the one panel instance, so its
     * state persists between calls.
     */
    @OnlyIn(Dist.CLIENT)
    public static final class NestorPageClient {
        private static NpcNotorietyPagePanel panel;

        private NestorPageClient() {}

        private static NpcNotorietyPagePanel panel() {
            // Created on first use and then reused for the rest of the class's lifetime.
            if (panel == null) {
                panel = new NpcNotorietyPagePanel(NESTOR_NPC_TYPE,
                        Component.m_237115_("gui.aylelrpgdrops.notoriety_page.artefact_master"));
            }
            return panel;
        }

        /** Ouvre la page de Nestor. */
        public static void openPage() {
            panel().open();
        }

        /** Délègue le rendu au panneau commun de LevelingRPG. */
        public static void renderPage(GuiGraphics g, Font font, int x, int y,
                                      int w, int h, int mouseX, int mouseY) {
            panel().render(g, font, x, y, w, h, mouseX, mouseY);
        }

        /** Délègue le clic au panneau commun ; renvoie {@code true} si consommé. */
        public static boolean clickPage(double mouseX, double mouseY) {
            return panel().mouseClicked(mouseX, mouseY);
        }
    }

    public static void register() {
        // With receiveCanceled set to false, the handler is skipped if an earlier listener has
        // already canceled the event.
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.NORMAL, false,
                CalnotiaPlayerClassXPLossOnDeathEvent.class,
                LevelingArtefactCompat::onClassXpLossOnDeath);

        // Each time the API collects a player's item sources, it calls collectSources to add this
        // mod's storage sources.
        CalnotiaRPGAPI.registerPlayerItemSourceLister(LevelingArtefactCompat::collectSources);

        // Filtre partagé des cartes de collection ; l'appel est isolé pour ne
        // jamais bloquer register() si l'API est absente.
        try {
            // Marks every stack whose item is an AbstractCollectorPetItem as a collector card; the
            // snapshot methods below use the same id.
            CalnotiaRPGAPI.registerPlayerItemSourceFilter(
                    COLLECTOR_CARD_FILTER_ID,
                    stack -> stack.m_41720_() instanceof AbstractCollectorPetItem);
        } catch (Throwable ignored) {
            // API indisponible : filtre simplement non enregistré.
        }

        // If either provider cannot be registered, gearRepairPulseMissing is set, and every later
        // announceGearRepairPulse call returns at once.
        try {
            CalnotiaRPGAPI.registerPlayerXpBonusProvider(EffectProgressArtefacts::playerXpBonusFraction);
            CalnotiaRPGAPI.registerPetXpShareBonusProvider(EffectProgressArtefacts::petXpShareBonus);
        } catch (Throwable tooOld) {
            gearRepairPulseMissing = true;
        }
    }

    /**
     * Once set to true, whether by register() or by a failed announce, it is never cleared again
     * for the session.
     */
    private static volatile boolean gearRepairPulseMissing = false;

    /**
     * Signale à LevelingRPG une réparation d'équipement du joueur ; sans effet si
     * l'API est absente.
     */
    public static void announceGearRepairPulse(ServerPlayer player, double fraction) {
        // Checked first, so a failing API call is tried at most once.
        if (gearRepairPulseMissing) return;
        try {
            CalnotiaRPGAPI.announcePlayerGearRepairPulse(player, fraction);
        } catch (Throwable tooOld) {
            // API indisponible : les appels suivants sont ignorés.
            gearRepairPulseMissing = true;
        }
    }

    /**
     * Indique si le vol est interdit dans la dimension ; faux si l'API est absente.
     */
    private static volatile boolean dimensionRulesMissing = false;

    /**
     * After the first failure, the flag makes every later call return false without calling the
     * API.
     */
    public static boolean isFlightForbiddenIn(Level level) {
        if (dimensionRulesMissing) return false;
        try {
            return CalnotiaRPGAPI.isFlightForbiddenInDimension(level);
        } catch (Throwable tooOld) {
            // API indisponible : pas de vol interdit, silencieux ensuite.
            dimensionRulesMissing = true;
            return false;
        }
    }

    /** Id du filtre partagé des cartes de collection. */
    public static final String COLLECTOR_CARD_FILTER_ID = "aylelrpgdrops:collector_cards";

    // ================================================================
    //  Cartes de collection : snapshot via les API Leveling
    // ================================================================

    /** Envoie au joueur le snapshot de ses cartes de collection. */
    public static void sendCollectorCardSnapshot(ServerPlayer player) {
        // On the server, sends the player the snapshot of all item sources, filtered by the
        // collector-card filter registered in register().
        CalnotiaRPGAPI.sendPlayerItemSourceSnapshot(player, COLLECTOR_CARD_FILTER_ID);
    }

    /** Demande au serveur le snapshot des cartes. */
    public static void requestCollectorCardSnapshot() {
        // On the client, asks the server for the snapshot; the reply goes into the client cache
        // under the same filter id.
        PlayerItemSourceSnapshotClientCache.request(COLLECTOR_CARD_FILTER_ID);
    }

    public static int collectorCardSnapshotRevision() {
        // Callers can compare this value with one they stored earlier, to tell when a newer
        // snapshot has arrived.
        return PlayerItemSourceSnapshotClientCache.getRevision(COLLECTOR_CARD_FILTER_ID);
    }

    /** Cartes rangées hors de l'inventaire, d'après le snapshot reçu (côté client). */
    public static List<PlayerItemSources.StoredCard> storedCollectorCards() {
        // Builds a fresh list from the cached entries each call, so it is empty until a snapshot
        // has been received.
        List<PlayerItemSources.StoredCard> out = new ArrayList<>();
        for (PlayerItemSourceSnapshotEntry e : PlayerItemSourceSnapshotClientCache.getEntries(COLLECTOR_CARD_FILTER_ID)) {
            // Cards in the inventory are skipped; only cards in other sources are returned, along
            // with their source id, label and slot.
            if (e.isInInventory()) continue;
            out.add(new PlayerItemSources.StoredCard(e.sourceId(), e.sourceLabel(), e.slot(), e.stack()));
        }
        return out;
    }

    // ================================================================
    //  Âme de vie : annule la perte d'XP de classe à la mort
    // ================================================================

    /**
     * Annule la perte d'XP de classe à la mort si l'Âme de vie est équipée, et
     * prévient le joueur.
     */
    private static void onClassXpLossOnDeath(CalnotiaPlayerClassXPLossOnDeathEvent event) {
        ServerPlayer player = event.getPlayer();
        // With no player, the event is left untouched and the XP loss goes ahead.
        if (player == null) return;
        // Protection applies only while LIFE_SOUL sits in one of the artefact slots.
        if (!EffectArtefactSlots.hasEquipped(player, ModItems.LIFE_SOUL.get())) return;

        // Annule l'événement : pas de perte d'XP de classe.
        event.setCanceled(true);

        // The message is sent only after the cancel, so it always matches an XP loss that was
        // actually prevented.
        player.m_213846_(Component.m_237115_(
                "message.aylelrpgdrops.life_soul.class_xp_protected")
                .m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Collects this mod's drop sources into a scratch list, then adds an adapter for each one to
     * the API's list.
     */
    private static void collectSources(ServerPlayer player, List<IPlayerItemSource> out) {
        List<PlayerItemSources.Source> dropsSources = new ArrayList<>();
        PlayerItemSources.collectDropsSources(player, dropsSources);
        for (PlayerItemSources.Source source : dropsSources) {
            out.add(new LevelingSourceView(source));
        }
    }

    /**
     * Adapter that passes every IPlayerItemSource call straight to the wrapped source, with no
     * checks or changes of its own.
     */
    private record LevelingSourceView(PlayerItemSources.Source source) implements IPlayerItemSource {
        @Override public String getId() { return source.getId(); }
        @Override public Component getLabel() { return source.getLabel(); }
        @Override public int getSlotCount() { return source.getSlotCount(); }
        @Override public ItemStack getItem(int slot) { return source.getItem(slot); }
        @Override public ItemStack removeItem(int slot, int count) { return source.removeItem(slot, count); }
        @Override public boolean setItem(int slot, ItemStack stack) { return source.setItem(slot, stack); }
    }
}
